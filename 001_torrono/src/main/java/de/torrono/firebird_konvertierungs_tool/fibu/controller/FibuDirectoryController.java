/*
 * Finds the Fibu.GDI file under a product directory's Fibu folder and parses it with
 * FibuGdiMapper. A null return means the Fibu/Fibu.GDI layout is missing.
 */
package de.torrono.firebird_konvertierungs_tool.fibu.controller;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.fibu.FibuGdi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Objects;

public class FibuDirectoryController {
    public File<FibuGdi> getByPath(Path productPath) {
        // Each check passes NOFOLLOW_LINKS, so a symbolic link in place of the directory or file
        // counts as missing and yields null.
        if (Objects.isNull(productPath) || !Files.isDirectory(productPath, LinkOption.NOFOLLOW_LINKS)) {
            // path is null or not a directory
            return null;
        }

        Path fibuPath = productPath.resolve("Fibu");
        if (!Files.isDirectory(fibuPath, LinkOption.NOFOLLOW_LINKS)) {
            // invalid structure
            return null;
        }

        Path fibuGdiPath = fibuPath.resolve("Fibu.GDI");
        if (!Files.isRegularFile(fibuGdiPath, LinkOption.NOFOLLOW_LINKS)) {
            // file not found
            return null;
        }

        File<FibuGdi> file = new File<>();
        file.setPath(fibuGdiPath);

        try {
            System.out.println(fibuGdiPath);
            file.setFile(FibuGdiMapper.readFromFile(fibuGdiPath));
        } catch (IOException e) {
            // A read failure still returns the wrapper with its path set, so callers tell failure
            // apart by the throwable, not by null.
            file.setThrowable(e);
        }

        return file;
    }
}
