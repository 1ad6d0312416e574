/*
 * Locates the Lexikon folder and its Lexikon.txt and Lexikon.fdb files below a given product
 * folder, and moves the product's recorded Lexikon.txt into the ZIP archive. The two public
 * lookups share one private step that checks the folder, then each checks its own file, so they
 * return either an existing regular file or null. Removal does not use these lookups; it works
 * from the file stored on the product and the archive path held by Data.
 */
package de.torrono.firebird_konvertierungs_tool.lexikon.controller;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.utils.ZipUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Objects;

import lombok.AllArgsConstructor;

/**
 * Verwaltet alle Operationen an einer Lexikon.txt-Datei.
 */
@AllArgsConstructor
public class LexikonController {

    /**
     * Only deleteLexikonTxt reads this; the path methods take their folder as an argument instead.
     */
    private final Product product;

    /**
     * Bildet den Pfad zum Lexikon-Ordner.
     *
     * @param productPath Pfad zum Product-Ordner
     * @return Pfad zum Lexikon-Ordner
     */
    private Path getLexikonPath(Path productPath) {
        // NOFOLLOW_LINKS makes a symbolic link count as missing, so a null argument, a plain file
        // or a link all yield null.
        if (Objects.isNull(productPath) || !Files.isDirectory(productPath, LinkOption.NOFOLLOW_LINKS))
            return null;

        Path lexikonPath = productPath.resolve("Lexikon");
        if (!Files.isDirectory(lexikonPath, LinkOption.NOFOLLOW_LINKS))
            return null;

        return lexikonPath;
    }

    /**
     * Bildet den Pfad zur Lexikon.txt-Datei.
     *
     * @param productPath Pfad zum Product-Ordner
     * @return Pfad zur Lexikon.txt-Datei
     */
    public Path getLexikonTxtPath(Path productPath) {
        Path lexikonPath = getLexikonPath(productPath);
        if (Objects.isNull(lexikonPath))
            return null;

        Path lexikonTxtPath = lexikonPath.resolve("Lexikon.txt");
        // A missing Lexikon.txt, or one that is a folder or link, gives null just like a missing
        // Lexikon folder, so callers cannot tell the two cases apart.
        if (!Files.isRegularFile(lexikonTxtPath, LinkOption.NOFOLLOW_LINKS))
            return null;

        return lexikonTxtPath;
    }

    /**
     * Bildet den Pfad zur Lexikon.fdb-Datei.
     *
     * @param productPath Pfad zum Product-Ordner
     * @return Pfad zur Lexikon.fdb-Datei
     */
    public Path getLexikonDBPath(Path productPath) {
        Path lexikonPath = getLexikonPath(productPath);
        if (Objects.isNull(lexikonPath))
            return null;

        Path lexikonDBPath = lexikonPath.resolve("Lexikon.fdb");
        if (!Files.isRegularFile(lexikonDBPath, LinkOption.NOFOLLOW_LINKS))
            return null;

        return lexikonDBPath;
    }

    /**
     * Löscht die Lexikon.txt. Sie wird lediglich in den ZIP-Ordner verschoben.
     *
     * @throws IOException fehlerhafte Operationen
     */
    public void deleteLexikonTxt() throws IOException {
        // Nothing happens when the product has no recorded Lexikon.txt; otherwise the file goes
        // into the archive, and an IOException from that move reaches the caller.
        if (Objects.nonNull(product.getLexikonTxt()))
            ZipUtils.moveFileIntoZip(product.getLexikonTxt(), Data.getZipPath());
    }

}
