/*
 * Restores files from a backup ZIP archive to the absolute paths that form its entry names.
 * tryRevert is the interactive path: it looks for exactly one ZIP file on the system clipboard and
 * asks the user for confirmation. It then calls revertFromZipPath without a filter and reports
 * success or failure in an alert. revertFromZipPath can also be called directly with a filter that
 * selects which target paths are restored.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.input.Clipboard;

import lombok.experimental.UtilityClass;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hilfeklasse, um ZIP-Sicherungsarchive wiederherzustellen.
 */
@UtilityClass
public class RevertUtils {

	private static final Logger LOG = LogManager.getLogger(RevertUtils.class);

	/**
	 * Gibt den Pfad eines Sicherungsarchives zurück, falls nur ein Archiv in der Zwischenablage hinterlegt wurde.
	 *
	 * @return Pfad als Optional
	 */
	private Optional<Path> getZipPathFromClipboard() {
		var clipboard = Clipboard.getSystemClipboard();
		var files = clipboard.getFiles();

		// Only a clipboard holding exactly one file qualifies, and the extension check ignores
		// case, so Backup.ZIP is accepted; two files or a non-ZIP file give an empty result.
		if (Objects.nonNull(files) && files.size() == 1)
			return Optional.ofNullable(files.get(0)).map(File::toPath).filter(path -> {
				var s = path.toString().toLowerCase();
				return s.endsWith(".zip");
			});

		return Optional.empty();
	}

	/**
	 * Stellt die Dateien aus dem ZIP-Archiv an der persistierten Stelle wieder her
	 *
	 * @param zipPath Pfad des ZIP-Archiv
	 * @param filter  Filter um einzelne Dateien auszuschließen
	 */
	@SuppressWarnings("resource")
	public void revertFromZipPath(Path zipPath, Predicate<Path> filter) throws URISyntaxException, IOException {
		LOG.info("Dateien aus ZIP-Archiv {} werden wiederhergestellt", zipPath);

		// The jar: scheme makes the ZIP file system provider open the archive itself as a file
		// system.
		var zipPathUri = new URI("jar:" + zipPath.toUri());
		var failedFiles = new ArrayList<Path>();

		// The walk starts at the empty path, the archive's top level, and only regular files are
		// copied, so directory entries are skipped; both the file system and the stream are closed
		// afterwards.
		try (var fs = FileSystems.newFileSystem(zipPathUri, Map.of()); var stream = Files.walk(fs.getPath(""))) {
			stream.filter(Files::isRegularFile).forEach(source -> {
				// Die Namen im Archiv sind die Originalpfade; ein absoluter Unix-Pfad verliert dort sein führendes "/",
				// daher wird der Name gegen das Wurzelverzeichnis aufgelöst (ein Windows-Pfad "C:/..." bleibt, wie er ist)
				var target = Path.of(File.separator).resolve(source.toString());
				// The filter sees the resolved target path, not the entry name; a null filter
				// restores every file.
				if (Objects.isNull(filter) || filter.test(target)) {
					LOG.info("Datei {} wird wiederhergestellt", source);

					try {
						// Existing files are overwritten; a copy that throws, for example because
						// the target's parent directory does not exist, is logged and recorded so
						// the remaining files are still tried.
						Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException e) {
						LOG.error("Datei " + source + " konnte nicht wiederhergestellt werden", e);
						failedFiles.add(target);
					}
				}
			});
		}
		// Failures surface only after all entries were processed, as one IOException listing every
		// target that could not be written.
		if (!failedFiles.isEmpty()) {
			throw new IOException("Dateien konnten nicht wiederhergestellt werden: " + failedFiles);
		}
	}

	/**
	 * Versucht die Dateien aus dem ZIP-Archiv an der persistierten Stelle wieder her
	 * zustellen, nachdem möglicherweise ein Sicherungsverzeichnis in der Zwischenablage liegt
	 */
	public void tryRevert() {
		try {
			var pathOpt = getZipPathFromClipboard();

			// The alert yields an optional button; only OK leads to the restore, while cancelling
			// or closing the dialog does nothing.
			if (pathOpt.isPresent())
				// Wenn möglicherweise Sicherungsarchiv vorliegen könnte, frage...
				UIUtils.alert(Alert.AlertType.CONFIRMATION, "Konvertierung zurücksetzen", """
						    Es wurde ein ZIP-Archiv in Ihrer Zwischenablage gefunden. \
						    Möchten Sie die Dateien daraus wiederherstellen?
						""".stripIndent()).showAndWait().filter(ButtonType.OK::equals).ifPresent(buttonType -> {
					try {
						// Stelle Dateien wieder her...
						revertFromZipPath(pathOpt.get(), null);
						UIUtils.alert(Alert.AlertType.INFORMATION, "Konvertierung zurücksetzen", "Dateien wurden wiederhergestellt").showAndWait();
					} catch (Exception e) {
						LOG.error("Dateien aus ZIP-Archiv konnten nicht vollständig wiederhergestellt werden", e);
						UIUtils.alert(Alert.AlertType.ERROR, "Konvertierung zurücksetzen", "Dateien aus ZIP-Archiv konnten nicht vollständig wiederhergestellt werden, bitte prüfen Sie das Protokoll!").showAndWait();
					}
				});
		} catch (Exception e) {
			// This outer catch covers clipboard access and the confirmation dialog; errors inside
			// the restore are already handled above and shown to the user.
			LOG.error("Zwischenablage konnte nicht nach ZIP-Archiven durchsucht werden", e);
		}
	}
}
