/*
 * Runs the converter inside a child JVM and prints one line for the parent test to check. It
 * starts the application, presses the welcome button whose text is args[0], waits for WelcomeTask,
 * adds a Firebird target server and runs FBServerValidateTask directly. It then prints a RESULT
 * line and ends the JVM, because JavaFX would otherwise keep it running.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.welcome;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.InitSelection;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.components.WelcomeQuestionDialog;
import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FBServerValidateTask;
import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FBServerValidateTaskTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.*;

/**
 * Started by {@link InProductTaskTest} in its own JVM whose working folder is a {@code <product>/Java} folder: starts the
 * converter, gives the welcome question the answer named by args[0] (the button text) and prints the products found
 * and their Mandanten's selection.
 */
public final class InProductRun {

    public static void main(String[] args) {
        startApplication();
        waitFor(() -> onFx(() -> window(WelcomeQuestionDialog.class).isPresent()), Duration.ofSeconds(30));
        // orElseThrow fails the run when args[0] matches no button text.
        onFx(() -> find(window(WelcomeQuestionDialog.class).orElseThrow().getScene().getRoot(), Button.class,
                b -> args[0].equals(b.getText())).orElseThrow().fire());
        waitFor(WelcomeTask.INSTANCE::isDone, Duration.ofSeconds(60));
        // The server screen's "Weiter" with a Firebird 5 target chosen sets up the databases and selects the Mandanten.
        List<ServerInfo> servers = new ArrayList<>(Data.getServers());
        // A new list is built from the known servers plus the target and then set, so
        // Data.getServers() is not changed in place.
        servers.add(FBServerValidateTaskTest.target(23056, 3));
        Data.setServers(servers);
        // run() is called on this thread, so the selection is final once it returns.
        new FBServerValidateTask().run();
        // The product entries are sorted, so the line does not depend on discovery order.
        System.out.println("RESULT " + InitSelection.INIT_SELECTION + " " + Data.getLastDirectory() + " " + Data.getProducts().stream()
                .map(p -> p.getType() + ":" + p.getPath() + p.getMandanten().stream().map(Mandant::isSelected).toList()).sorted().toList());
        System.exit(0);
    }
}
