/*
 * Moves files into a ZIP archive: each file is stored uncompressed under its full path string and
 * deleted from disk once it has been added. An existing entry of the same name is replaced, so
 * repeated calls for one file keep only its latest copy. RevertUtils resolves these entry names
 * back to their original locations.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import lombok.experimental.UtilityClass;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hilfeklasse zum ZIP-Archiv-Zugriff
 *
 */
@UtilityClass
public class ZipUtils {

    private static final Logger LOG = LogManager.getLogger(ZipUtils.class);

    /**
     * Bewegt eine Datei in ein ZIP-Archiv hinein und löscht das Original
     * wenn es erfolgreich hinzugefügt wurde
     *
     * @param file Datei, welche verpackt werden soll
     * @param zipFile ZIP-Datei in welche Datei aufgenommen werden soll
     * @throws IOException Falls Operation nicht erfolgreich war
     */
    public void moveFileIntoZip(final Path file, final Path zipFile) throws IOException {
        try (var zip = new ZipFile(zipFile.toFile())) {
            var params = new ZipParameters();

            // Konfiguriere, dass die Datei unkomprimiert hinzugefügt wird
            params.setCompressionLevel(CompressionLevel.NO_COMPRESSION);
            params.setCompressionMethod(CompressionMethod.STORE);
            params.setOverrideExistingFilesInZip(true);
            // The entry name is the whole path as given, not just the file name, which is what
            // lets a restore find the original location.
            params.setFileNameInZip(file.toString());

            // The original is deleted only after addFile returns; if adding throws, the file stays
            // where it was.
            zip.addFile(file.toFile(), params);

            // Wenn das erfolgreich war, lösche Ursprungsdatei
            Files.deleteIfExists(file);
        } catch (IOException e) {
            LOG.error("Datei \"%s\" konnte nicht gesichert werden".formatted(file), e);
            // Errors from adding, deleting or closing the archive are logged and rethrown wrapped,
            // with the original exception as cause.
            throw new IOException(e);
        }
    }

    /**
     * Test-Methode, um Geschwindigkeit dieser Verfahrensweise in Erfahrung
     * zu bringen
     * @throws IOException Falls eine Datei nicht gesichert werden konnte
     */
    public static void main(String[] args) throws IOException {
        moveFileIntoZip(Path.of("D:/Test1.big"), Path.of("D:/Test.zip"));

        // Only the second move is timed; the first call lies outside the measured span, and the
        // elapsed nanoseconds are printed as milliseconds.
        long s = System.nanoTime();
        moveFileIntoZip(Path.of("D:/Test1.xml"), Path.of("D:/Test.zip"));
        long d = System.nanoTime();

        System.out.println(TimeUnit.NANOSECONDS.toMillis(d-s)+"ms");
    }

}
