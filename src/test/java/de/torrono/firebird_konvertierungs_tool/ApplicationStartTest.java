/*
 * Launches the full application and walks its first step. The welcome scene must be on the stage
 * at once, and its "Weiter" button is looked up before the background discovery ends. After
 * WelcomeTask succeeds, that same button must become enabled and lead to FirebirdSelectionScene2.
 */
package de.torrono.firebird_konvertierungs_tool;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FirebirdSelectionScene2;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.InProductTask;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeTask;

import java.time.Duration;

import javafx.concurrent.Worker;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** The start command opens the welcome screen; after the discovery "Weiter" leads to the server screen. */
class ApplicationStartTest {

    @Test
    void welcomeScreenLeadsToServerScreen() {
        Stage stage = startApplication();
        assertSame(WelcomeScene.INSTANCE, onFx(stage::getScene));
        // Found while still disabled; the same node is reused after the task, so the test proves
        // it was enabled in place.
        Button next = onFx(() -> find(stage.getScene().getRoot(), Button.class, b -> "Weiter".equals(b.getText())).orElseThrow());

        waitFor(WelcomeTask.INSTANCE::isDone, Duration.ofSeconds(60));
        assertNull(onFx(InProductTask.INSTANCE::getValue)); // the working folder is no <product>/Java folder
        assertEquals(Worker.State.SUCCEEDED, onFx(WelcomeTask.INSTANCE::getState));
        waitFor(() -> !onFx(next::isDisabled), Duration.ofSeconds(10));

        onFx(next::fire);
        // Both the scene switch and the stage still showing are required before the test ends.
        waitFor(() -> onFx(stage::getScene) == FirebirdSelectionScene2.INSTANCE && onFx(stage::isShowing), Duration.ofSeconds(10));
    }
}
