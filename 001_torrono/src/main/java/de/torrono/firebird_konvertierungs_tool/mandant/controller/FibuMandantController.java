/*
 * Recognizes a Fibu client directory by a GDI.GDB file directly inside it and builds a FibuMandant
 * whose only config points at that file; any other directory yields null and is skipped by
 * getByPath.
 */
package de.torrono.firebird_konvertierungs_tool.mandant.controller;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.config.FibuGdiDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.mandant.FibuMandant;
import de.torrono.firebird_konvertierungs_tool.product.Fibu;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Objects;

public class FibuMandantController extends MandantController {
    public FibuMandantController(Fibu product) {
        super(product);
    }

    @Override
    protected FibuMandant getMandantByPath(Path path) {
        // Symbolic links are not followed, so a linked directory or a linked GDI.GDB is rejected
        // just like a missing one.
        if (Objects.isNull(path) || !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }

        Path gdiGdbPath = path.resolve("GDI.GDB");
        if (!Files.isRegularFile(gdiGdbPath, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }

        FibuMandant mandant = new FibuMandant();
        mandant.setPath(path);

        // The File wrapper only carries the path here; the database file itself is not opened.
        File<?> gdiGdb = new File<>();
        gdiGdb.setPath(gdiGdbPath);

        FibuGdiDatabaseConfig firstConfig = new FibuGdiDatabaseConfig();
        firstConfig.setDatabasePath(gdiGdb.getPath());
        mandant.setFirstConfig(firstConfig);

        return mandant;
    }

}
