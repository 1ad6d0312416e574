package de.torrono.firebird_konvertierungs_tool.ui.log;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Polls the log file once per second and passes only the text appended since the previous poll to
 * the callback.
 */
public class LogTask extends Task<Void> {

	private static final Logger LOG = LogManager.getLogger(LogTask.class);
	private final Path path = Path.of("gdi-firebird-konverter.log");
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 16;

	private final Consumer<String> updateCallback;

	public LogTask(Consumer<String> updateCallback) {
		this.updateCallback = updateCallback;
	}

	@Override
	protected Void call() throws Exception {
		try {

			long fileSize = 0;
			try (var file = new RandomAccessFile("gdi-firebird-konverter.log", "r")) {
				while (!isCancelled()) {
					long newFileSize = file.length();

					// Only the part appended since the last poll is read and passed on
					if (fileSize != newFileSize) {
						file.seek(fileSize);

						var bytes = new java.io.ByteArrayOutputStream();
						long transferred = 0;
						byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
						int read;
						// Reads until end of file (-1), so one poll takes everything appended so
						// far, in 16 KiB chunks; decoded as a whole, so no character is split.
						while ((read = file.read(buffer, 0, DEFAULT_BUFFER_SIZE)) >= 0) {
							bytes.write(buffer, 0, read);
							transferred += read;
						}
						// The next poll resumes exactly where this one stopped.
						fileSize += transferred;

						String text = bytes.toString(StandardCharsets.UTF_8);
						// The callback runs on the JavaFX application thread because it updates UI
						// nodes.
						Platform.runLater(() -> updateCallback.accept(text));
					}

					TimeUnit.SECONDS.sleep(1);
				}
			}
			return null;
		} catch (Exception e) {
			LOG.error("Fehler beim Lesen des Protokolls", e);
			throw e;
		}
	}

}
