/*
 * Starts the application and fills its log file until a multi-byte character crosses a 16 KiB
 * boundary. It then opens the log viewer through its button. After one more line is logged, it
 * waits until the viewer's text and line count equal the file. The boundary case makes the
 * block-wise reader prove that a character split between two blocks comes out whole.
 */
package de.torrono.firebird_konvertierungs_tool.ui.log;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.find;
import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.onFx;
import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.waitFor;

import de.torrono.firebird_konvertierungs_tool.FxTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

/** "Protokoll" shows the log file of the working folder and follows what is appended. */
class LogViewerStageTest {

    private static boolean straddlesBlockBorder(byte[] bytes) {
        for (int i = 16 * 1024; i < bytes.length; i += 16 * 1024) {
            // A byte of the form 10xxxxxx is a UTF-8 continuation byte, so its character began in
            // the previous block; offsets 16384, 32768 and onward are checked.
            if ((bytes[i] & 0xC0) == 0x80) return true;
        }
        return false;
    }

    @Test
    void showsTheLogFileAndFollowsNewLines() throws Exception {
        Stage stage = FxTestSupport.startApplication();
        Path log = Path.of("gdi-firebird-konverter.log");
        // the viewer reads the file in 16 KiB blocks: log "ü"s until one lies across a block border
        // (each line spans a border; a leading "x" on every other line shifts the "ü"s by one byte)
        int line = 0;
        do {
            LogManager.getLogger(LogViewerStageTest.class).info("x".repeat(line++ % 2) + "ü".repeat(9000));
        } while (!straddlesBlockBorder(Files.readAllBytes(log)));
        onFx(() -> find(stage.getScene().getRoot(), Button.class, b -> "Protokoll".equals(b.getText())).orElseThrow().fire());
        WebView webView = onFx(() -> find(LogViewerStage.INSTANCE.getScene().getRoot(), WebView.class, w -> true).orElseThrow());
        Label label = onFx(() -> find(LogViewerStage.INSTANCE.getScene().getRoot(), Label.class, l -> true).orElseThrow());

        LogManager.getLogger(LogViewerStageTest.class).info("Neue Zeile für das Protokoll");
        // the window catches up with the file (other threads keep logging): all its text, its line count
        waitFor(() -> onFx(() -> {
            // The file is read again on each poll, so the expected text includes whatever was
            // appended meanwhile; the label uses the grouped %,d count, e.g. "1,234 Zeilen" in an
            // English default locale.
            String file = Files.readString(log);
            return file.contains("Neue Zeile für das Protokoll")
                    && file.equals(webView.getEngine().executeScript("document.getElementById('text').textContent"))
                    && label.getText().equals("%,d Zeilen".formatted(file.lines().count()));
        }), Duration.ofSeconds(20));
    }
}
