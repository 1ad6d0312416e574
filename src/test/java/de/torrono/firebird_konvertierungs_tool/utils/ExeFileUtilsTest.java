/*
 * Checks that ExeFileUtils reads the file version and the version-resource strings of an exe, and
 * that both methods throw a RuntimeException when the file has no version resource.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import de.torrono.firebird_konvertierungs_tool.FileMetaInfo;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ExeFileUtilsTest {

    /**
     * The resource must lie on disk, because a jar URI cannot be turned into a Path this way.
     */
    private static Path resource(final String name) throws Exception {
        return Path.of(ExeFileUtilsTest.class.getResource(name).toURI());
    }

    @Test
    void readsVersionAndMetaInfoOfFirstTranslationWithStrings() throws Exception {
        // The first translation of this exe holds only OriginalFilename, so the second one is taken.
        final Path exe = resource("/products/Zeit/Zeiterfassung.exe");

        assertEquals("2.4.1.0", ExeFileUtils.getFileVersion(exe).toString());
        // FileMetaInfo equality compares all six strings, so any field read from the wrong
        // translation fails the test.
        assertEquals(new FileMetaInfo("Zeiterfassung", "Zeiterfassung", "Testfirma", "Zeiterfassung", "Testdaten", "Zeiterfassung.exe"),
                ExeFileUtils.getFileMetaInfo(exe));
    }

    @Test
    void failsWithoutVersionResource() throws Exception {
        final Path exe = resource("/exe/NoVersion.exe");

        // Both methods must throw a RuntimeException or a subclass of it.
        assertThrows(RuntimeException.class, () -> ExeFileUtils.getFileVersion(exe));
        assertThrows(RuntimeException.class, () -> ExeFileUtils.getFileMetaInfo(exe));
    }
}
