/*
 * Drives the start-up clipboard check end to end. A temporary ZIP is put on the system clipboard
 * as a file list before launch, and the revert question must appear as the first extra window.
 * Cancelling it has to leave the welcome scene on the primary stage. The same ZIP then gets a
 * single entry under a folder that never exists, the check is rerun on the FX thread, and
 * answering OK must end in the incomplete-restore message.
 */
package de.torrono.firebird_konvertierungs_tool;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeScene;
import de.torrono.firebird_konvertierungs_tool.utils.RevertUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** A ZIP file on the clipboard at start offers to revert from it (RevertUtils.tryRevert). */
class ApplicationStartRevertTest {

    @Test
    void zipOnClipboardOffersRevert() throws Exception {
        Path zip = Files.createTempFile("sicherung", ".zip");
        // The toolkit has to run before the clipboard can be used, so it is started ahead of the
        // application.
        startToolkit();
        onFx(() -> Clipboard.getSystemClipboard().setContent(Map.of(DataFormat.FILES, List.of(zip.toFile()))));

        // startApplication waits for the primary stage to show, which here only happens after the
        // dialog is answered, so it runs on its own thread while the test waits for the dialog
        // window.
        new Thread(FxTestSupport::startApplication).start();
        waitFor(() -> onFx(() -> window(Stage.class).isPresent()), Duration.ofSeconds(30));
        DialogPane pane = onFx(() -> (DialogPane) window(Stage.class).orElseThrow().getScene().getRoot());
        assertEquals("Konvertierung zurücksetzen", onFx(pane::getHeaderText));

        onFx(() -> ((Button) pane.lookupButton(ButtonType.CANCEL)).fire());
        Stage stage = FirebirdKonvertierungsToolApplication.PRIMARY_STAGE;
        waitFor(() -> onFx(stage::isShowing), Duration.ofSeconds(30));
        assertSame(WelcomeScene.INSTANCE, onFx(stage::getScene));

        // OK with an archive whose file cannot be put back (its folder is gone) ends in an error, not in "wiederhergestellt"
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("tmp/" + zip.getFileName() + "-weg/A.FDB"));
        }
        onFx(() -> Clipboard.getSystemClipboard().setContent(Map.of(DataFormat.FILES, List.of(zip.toFile()))));
        // Runs the same check as at start directly on the FX thread, without restarting the
        // application.
        Platform.runLater(RevertUtils::tryRevert);
        waitFor(() -> onFx(() -> window(Stage.class).isPresent()), Duration.ofSeconds(10));
        onFx(() -> ((Button) ((DialogPane) window(Stage.class).orElseThrow().getScene().getRoot()).lookupButton(ButtonType.OK)).fire());
        waitFor(() -> onFx(() -> window(Stage.class).map(w -> ((DialogPane) w.getScene().getRoot()).getContentText())
                .filter(text -> text.contains("nicht vollständig wiederhergestellt")).isPresent()), Duration.ofSeconds(10));
    }
}
