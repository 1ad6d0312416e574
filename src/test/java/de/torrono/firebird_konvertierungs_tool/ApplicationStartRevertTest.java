package de.torrono.firebird_konvertierungs_tool;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeScene;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** C1: a ZIP file on the clipboard at start offers to revert from it (RevertUtils.tryRevert). */
class ApplicationStartRevertTest {

    @Test
    void zipOnClipboardOffersRevert() throws Exception {
        Path zip = Files.createTempFile("sicherung", ".zip");
        startToolkit();
        onFx(() -> Clipboard.getSystemClipboard().setContent(Map.of(DataFormat.FILES, List.of(zip.toFile()))));

        new Thread(FxTestSupport::startApplication).start();
        waitFor(() -> onFx(() -> window(Stage.class).isPresent()), Duration.ofSeconds(30));
        DialogPane pane = onFx(() -> (DialogPane) window(Stage.class).orElseThrow().getScene().getRoot());
        assertEquals("Konvertierung zurücksetzen", onFx(pane::getHeaderText));

        onFx(() -> ((Button) pane.lookupButton(ButtonType.CANCEL)).fire());
        Stage stage = FirebirdKonvertierungsToolApplication.PRIMARY_STAGE;
        waitFor(() -> onFx(stage::isShowing), Duration.ofSeconds(30));
        assertSame(WelcomeScene.INSTANCE, onFx(stage::getScene));
    }
}
