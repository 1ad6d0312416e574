/*
 * Checks the three close actions by sending the main window the close request a window manager
 * would send. closeAndAnswer posts the request, waits for a DialogPane in any window, presses the
 * given button and waits until the dialog is gone. After WARNING is answered with NO and
 * NOT_ALLOWED with OK, the window stays open; with ALLOWED it closes and no dialog is answered.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.find;
import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.onFx;
import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrono.firebird_konvertierungs_tool.FxTestSupport;

import java.time.Duration;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

/** Closing the main window asks (WARNING), is refused (NOT_ALLOWED) or closes (ALLOWED). */
class ApplicationCloseUtilsTest {

    /**
     * Searches the scene graph of every window that has a scene and returns the first DialogPane
     * it finds.
     */
    private static Optional<DialogPane> dialog() {
        return Window.getWindows().stream().filter(w -> w.getScene() != null)
                .flatMap(w -> find(w.getScene().getRoot(), DialogPane.class, p -> true).stream()).findFirst();
    }

    /** Asks to close the window, as the window manager does, and answers the alert with the button. */
    private static void closeAndAnswer(Stage stage, ButtonType answer) {
        Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        waitFor(() -> onFx(() -> dialog().isPresent()), Duration.ofSeconds(10));
        // lookupButton returns a Node, so it is cast to Button in order to fire it.
        onFx(() -> ((Button) dialog().orElseThrow().lookupButton(answer)).fire());
        // Waiting until the dialog is gone keeps the next step from finding the old one.
        waitFor(() -> onFx(() -> dialog().isEmpty()), Duration.ofSeconds(10));
    }

    @Test
    void closeActionDecidesWhetherTheMainWindowCloses() {
        Stage stage = FxTestSupport.startApplication();

        closeAndAnswer(stage, ButtonType.NO); // WARNING, set at start
        assertTrue(onFx(stage::isShowing));

        // With NOT_ALLOWED a dialog is still shown; after OK the window must stay open.
        onFx(() -> ApplicationCloseUtils.setOnCloseAction(ApplicationCloseUtils.ECloseAction.NOT_ALLOWED));
        closeAndAnswer(stage, ButtonType.OK);
        assertTrue(onFx(stage::isShowing));

        onFx(() -> ApplicationCloseUtils.setOnCloseAction(ApplicationCloseUtils.ECloseAction.ALLOWED));
        // the window closes, and with the last window the JavaFX thread ends: read it from here
        Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        // No dialog appears with ALLOWED, so the test only polls until the stage stops showing.
        waitFor(() -> !stage.isShowing(), Duration.ofSeconds(10));
    }
}
