/*
 * Locates and loads the BLine.cfg file below a product directory, and writes the product's current
 * configuration back to disk. getByPath walks productPath/BLineServer/BLine.cfg and hands the
 * parsing to BLineCfgMapper. writeBlineCfg takes both path and content from the product given to
 * the constructor, so product.getBlineCfg() must be filled before it is called.
 */
package de.torrono.firebird_konvertierungs_tool.bline_cfg.controller;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.bline_cfg.BlineCfg;
import de.torrono.firebird_konvertierungs_tool.product.BLine;
import de.torrono.firebird_konvertierungs_tool.utils.ZipUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@AllArgsConstructor
public class BLineCfgController {

    private static final Logger LOG = LogManager.getLogger(BLineCfgController.class);

    protected final BLine product;

    /**
     * Returns null when any step of the path is missing. Symbolic links are not followed, so a
     * linked directory or file also counts as missing. A read failure still returns a File that
     * holds the path and the caught exception but no content, so callers must check for both
     * cases.
     */
    public File<BlineCfg> getByPath(Path productPath) {
        if(Objects.isNull(productPath) || !Files.isDirectory(productPath, LinkOption.NOFOLLOW_LINKS))
            return null;

        Path bLineServerPath = productPath.resolve("BLineServer");
        if(!Files.isDirectory(bLineServerPath, LinkOption.NOFOLLOW_LINKS))
            return null;

        Path blineCfgPath = bLineServerPath.resolve("BLine.cfg");
        if(!Files.isRegularFile(blineCfgPath, LinkOption.NOFOLLOW_LINKS))
            return null;

        File<BlineCfg> file = new File<>();
        file.setPath(blineCfgPath);

        try {
            file.setFile(BLineCfgMapper.readFromFile(blineCfgPath));
        } catch(IOException e) {
            LOG.error("Fehler beim Einlesen von \"%s\"".formatted(blineCfgPath), e);
            file.setThrowable(e);
        }

        return file;
    }
	
	public void writeBlineCfg() throws IOException {
        // The existing file is moved into the zip archive at Data.getZipPath() before the new
        // content is written to the same path. Write errors are logged and rethrown.
        ZipUtils.moveFileIntoZip(product.getBlineCfg().getPath(), Data.getZipPath());
        try {
            BLineCfgMapper.writeToFile(product.getBlineCfg().getPath(), product.getBlineCfg().getFile());
        } catch(IOException e) {
            LOG.error("Fehler beim Aktualisieren von \"%s\"".formatted(product.getBlineCfg().getPath()), e);
            throw e;
        }
	}

}
