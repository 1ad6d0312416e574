/*
 * Turns a client directory into a BLineMandant with three database configs. The first is taken
 * from the parent controller's result for the same path. The second and third are read from
 * Mandant_DB01.txt and Mandant_DB02.txt in that directory. Null is returned when the parent yields
 * null, or when either text file is missing or is a symbolic link, so getByPath leaves such
 * directories out.
 */
package de.torrono.firebird_konvertierungs_tool.mandant.controller;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.mandant.BLineMandant;
import de.torrono.firebird_konvertierungs_tool.mandant.MandantTxt;
import de.torrono.firebird_konvertierungs_tool.mandant.ZeitMandant;
import de.torrono.firebird_konvertierungs_tool.product.BLine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BLineMandantController extends ZeitMandantController {
    private static final Logger LOG = LogManager.getLogger(BLineMandantController.class);

    public BLineMandantController(BLine product) {
        super(product);
    }

    @Override
    protected BLineMandant getMandantByPath(Path path) {

        // A null from the parent rejects the directory before the text files are looked at.
        ZeitMandant zeitMandant = super.getMandantByPath(path);
        if (Objects.isNull(zeitMandant))
            return null;

        Path mandantDB01TxtPath = path.resolve("Mandant_DB01.txt");
        if (!Files.isRegularFile(mandantDB01TxtPath, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }

        Path mandantDB02TxtPath = path.resolve("Mandant_DB02.txt");
        if (!Files.isRegularFile(mandantDB02TxtPath, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }

        BLineMandant mandant = new BLineMandant();
        mandant.setPath(path);
        mandant.setFirstConfig(zeitMandant.getFirstConfig());

        File<MandantTxt> mandantDB01Txt = new File<>();
        mandantDB01Txt.setPath(mandantDB01TxtPath);
        try {
            // A read failure is logged and stored on the File as its throwable. It does not reject
            // the directory, so the client still appears and carries the error, with no content
            // set on its File.
            mandantDB01Txt.setFile(mandantTxtFromFile(mandantDB01TxtPath));
        } catch (IOException e) {
            LOG.error("""
                    Fehler beim Einlesen von "%s" """.formatted(mandantDB01TxtPath), e);
            mandantDB01Txt.setThrowable(e);
        }
        MandantTxtDatabaseConfig secondConfig = new MandantTxtDatabaseConfig(mandantDB01Txt);
        // A dialect of 0 or below is replaced by 3, and a null charset by UTF8, so both are set
        // after these steps whatever the file provided.
        if (secondConfig.getSqlDialect() <= 0) {
            secondConfig.setSqlDialect(3);
        }
        if (Objects.isNull(secondConfig.getCharset())) {
            secondConfig.setCharset(DatabaseConnectionInfo.GdiCharset.UTF8);
        }
        mandant.setSecondConfig(secondConfig);

        // The second text file goes through the same steps and the same defaults, and becomes the
        // third config.
        File<MandantTxt> mandantDB02Txt = new File<>();
        mandantDB02Txt.setPath(mandantDB02TxtPath);
        try {
            mandantDB02Txt.setFile(mandantTxtFromFile(mandantDB02TxtPath));
        } catch (IOException e) {
            LOG.error("""
                    Fehler beim Einlesen von "%s" """.formatted(mandantDB02TxtPath), e);
            mandantDB02Txt.setThrowable(e);
        }
        MandantTxtDatabaseConfig thirdConfig = new MandantTxtDatabaseConfig(mandantDB02Txt);
        if (thirdConfig.getSqlDialect() <= 0) {
            thirdConfig.setSqlDialect(3);
        }
        if (Objects.isNull(thirdConfig.getCharset())) {
            thirdConfig.setCharset(DatabaseConnectionInfo.GdiCharset.UTF8);
        }
        mandant.setThirdConfig(thirdConfig);


        return mandant;
    }

}
