/*
 * Exercises ProductController.getByPath on copies of the bundled product folders in a temp
 * directory. Each test alters one thing: the executable's name, its version resource, its version
 * number or the Metadaten folder. Working on copies leaves the resources untouched, so each test
 * can break its own product.
 */
package de.torrono.firebird_konvertierungs_tool.product.controller;

import de.torrono.firebird_konvertierungs_tool.product.BLine;
import de.torrono.firebird_konvertierungs_tool.product.Fibu;
import de.torrono.firebird_konvertierungs_tool.product.Product;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Recognition rules of {@link ProductController#getByPath}. */
class ProductControllerTest {

    @TempDir
    Path dir;

    private Path copy(String name) throws Exception {
        Path source = Path.of(getClass().getResource("/products/" + name).toURI());
        Path target = dir.resolve(name);
        try (Stream<Path> walk = Files.walk(source)) {
            // Files.walk yields each folder before its contents, so target directories exist
            // before files land in them; copying a directory creates an empty one.
            for (Path path : walk.toList()) Files.copy(path, target.resolve(source.relativize(path).toString()));
        }
        return target;
    }

    @Test
    void exeWithAnotherNameIsRecognisedByItsVersionInfo() throws Exception {
        Path fibu = copy("Fibu");
        // After the rename, detection has to rely on the version info rather than the file name,
        // and getExeName reports the new name.
        Files.move(fibu.resolve("Fibu.exe"), fibu.resolve("Finanzen.exe"));

        Product product = ProductController.getByPath(fibu);

        assertInstanceOf(Fibu.class, product);
        assertEquals("Finanzen.exe", product.getExeName());
        assertEquals("5.1.0.12", product.getVersion().toString());
        assertNotNull(((Fibu) product).getFibuGdi().getFile());
    }

    @Test
    void exeWithoutProductNameOrVersionInfoIsNoProduct() throws Exception {
        Path fibu = copy("Fibu");
        Files.delete(fibu.resolve("Fibu.exe"));
        Files.copy(Path.of(getClass().getResource("/exe/NoVersion.exe").toURI()), fibu.resolve("Finanzen.exe"));

        assertNull(ProductController.getByPath(fibu));
    }

    @Test
    void versionBelowMinimumIsFoundButNotSelectable() throws Exception {
        Path bline = copy("BLine");
        copy("Zeit");
        Files.copy(dir.resolve("Zeit/Zeiterfassung.exe"), bline.resolve("BLine.exe"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        Product product = ProductController.getByPath(bline);

        assertInstanceOf(BLine.class, product);
        assertEquals("2.4.1.0", product.getVersion().toString());
        assertTrue(product.getVersionThrowable().getMessage().contains("Mindestversion 3.9"));
        assertFalse(product.isSelectable());
        assertFalse(product.isProductVersionConvertible());
        // A fresh Fibu copy is the contrast case that does pass the version check.
        assertTrue(ProductController.getByPath(copy("Fibu")).isProductVersionConvertible());
    }

    @Test
    void folderWithoutMetadatenIsNoProduct() throws Exception {
        Path zeit = copy("Zeit");
        assertNotNull(ProductController.getByPath(zeit));
        // The placeholder goes first because Files.delete refuses a non-empty directory.
        Files.delete(zeit.resolve("Metadaten/.gitkeep"));
        Files.delete(zeit.resolve("Metadaten"));

        assertNull(ProductController.getByPath(zeit));
    }
}
