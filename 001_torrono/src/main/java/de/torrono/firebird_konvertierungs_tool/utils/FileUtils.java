/*
 * File helpers: extension comparison, free disk space lookup, listing the subdirectories of
 * C:/GDI, and reading lines with a fallback character set.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@UtilityClass
public class FileUtils {

  private final Logger LOG = LogManager.getLogger(FileUtils.class);

  /**
   * Returns the lowercase text after the last dot, e.g. "DATA.FDB" gives "fdb". A name without a
   * dot is returned whole in lowercase, so an expected extension can be given as "fbk" or ".fbk".
   * A trailing dot gives null.
   */
  private String getFileExtension(@NonNull String fileName) {
    var dotPos = fileName.lastIndexOf(".");
    if (dotPos < 0) {
      return fileName.toLowerCase();
    }
    if (fileName.length() > dotPos + 1) {
      return fileName.substring(dotPos + 1).toLowerCase();
    }
    return null;
  }

  public boolean hasFileExtension(@NonNull Path path, @NonNull String expectedFileExtension) {
    var fileName = path.getFileName().toString();
    // Objects.equals treats two null results as equal, so a name ending in a dot matches an
    // expected value that ends in a dot.
    return Objects.equals(getFileExtension(fileName), getFileExtension(expectedFileExtension));
  }

  @Deprecated
  public long getFreeDiskSize(Path path) throws IOException {
    try {
      LOG.info("Ermittle freien Festplattenspeicherplatz");
      var availableDisk = Files.getFileStore(path);
      LOG.info("Festplatte: {}", availableDisk.name());
      var usableSpace = availableDisk.getUsableSpace();
      LOG.info("Freier Speicherplatz: {}",
          org.apache.commons.io.FileUtils.byteCountToDisplaySize(usableSpace));
      return usableSpace;
    } catch (IOException ex) {
      LOG.error("Freier Festplattenspeicher für Datei %s konnte nicht ermittelt werden".formatted(path), ex);
      throw ex;
    }
  }

  /**
   * Returns only the immediate subdirectories. If C:/GDI is missing or unreadable, the error is
   * logged and an empty set is returned.
   */
  public Set<Path> findGDIInstallations() {
    LOG.info("Durchsuche C:\\GDI");
    try (Stream<Path> pathStream = Files.list(Path.of("C:/GDI"))) {
      return pathStream
          .filter(Files::isDirectory)
          .collect(Collectors.toSet());
    } catch (IOException ex) {
      LOG.error("Fehler beim Durchsuchen von C:\\GDI", ex);
      return Collections.emptySet();
    }
  }

  /**
   * Decodes the file as UTF-8 and rereads it whole as Cp1252 only when UTF-8 decoding hits a
   * malformed sequence.
   */
  public List<String> readAllLines(Path path) throws IOException {
    try {
      return Files.readAllLines(path, StandardCharsets.UTF_8);
    } catch (MalformedInputException e) {
      return Files.readAllLines(path, Charset.forName("Cp1252"));
    }
  }
}
