/*
 * Drives the database selection page end to end. It starts the application, creates a Firebird
 * database, fills Data with the scanned local servers plus one Firebird 5.0.3 target, and shows
 * the page. Through the link's dialog it first enters a blank path and expects the warning label,
 * then enters the real path and expects the dialog to close with exactly one config in Data and in
 * the table. Clicking the row's delete graphic must empty both. Last, it checks that
 * Data.setDbConfigs reorders incomplete configs ahead of complete ones.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.FirebirdTestSupport;
import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FBServerValidateTaskTest;
import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FirebirdSelectionScene2Test;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeTask;
import de.torrono.firebird_konvertierungs_tool.utils.FBUtils;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** A single database added through the dialog, listed in the table and deleted with its row's delete cell. */
class DBSelectionSceneTest {

    @Test
    void addsDatabaseThroughDialogListsAndDeletesIt() throws Exception {
        startApplication();
        // Everything below runs against the started application, so the welcome task must be done
        // first; the wait is bounded at 60 seconds.
        waitFor(WelcomeTask.INSTANCE::isDone, Duration.ofSeconds(60));
        Path fdb = FirebirdTestSupport.folder("h5-dbselection").resolve("kunde.fdb");
        FirebirdTestSupport.createDatabase(fdb);
        // The state the server page leaves: the servers found and a Firebird 5 target on this host.
        List<ServerInfo> servers = new ArrayList<>(FBUtils.scanPorts(
                Set.of(new ServerConnectionInfo("localhost", 3050, "SYSDBA", FirebirdTestSupport.password()))));
        // The scan must find the server on localhost:3050, or get(0) throws. This exact instance
        // is later expected as the config's source via assertSame, so the order of the scan result
        // matters.
        ServerInfo source = servers.get(0);
        // Port 23056 with patch 3 gives version 5.0.3 through target().
        ServerInfo target = FBServerValidateTaskTest.target(23056, 3);
        servers.add(target);
        Data.setServers(servers);
        onFx(() -> UIUtils.changeScene(DBSelectionScene.INSTANCE));

        // The link opens the dialog with showAndWait, so it is not waited for here.
        Platform.runLater(() -> find(DBSelectionScene.INSTANCE.getRoot(), Hyperlink.class, h -> true).orElseThrow().fire());
        // Polls on the FX thread for up to 10 seconds until an AddDBDialog window exists; its
        // controls can only be looked up after that.
        waitFor(() -> onFx(() -> window(AddDBDialog.class).isPresent()), Duration.ofSeconds(10));
        AddDBDialog dialog = onFx(() -> window(AddDBDialog.class).orElseThrow());
        Parent root = dialog.getScene().getRoot();
        onFx(() -> {
            // The UDF box is unchecked, so the resulting config must report isUdfConvert false
            // further down.
            find(root, CheckBox.class, c -> c.getText().equals("UDF Konvertieren")).orElseThrow().setSelected(false);
            // Two spaces go in first; the visible label checked below shows that a blank path
            // counts as no database at all.
            FirebirdSelectionScene2Test.fields(root).get(0).setText("  ");
            FirebirdSelectionScene2Test.button(root, "Hinzufügen").fire();
        });
        // After the rejected input the dialog stays open, so the same root and fields are reused
        // for the second attempt.
        assertTrue(onFx(() -> find(root, Label.class, l -> l.isVisible() && "Bitte geben Sie eine Datenbank an!".equals(l.getText())).isPresent()));
        onFx(() -> {
            FirebirdSelectionScene2Test.fields(root).get(0).setText(fdb.toString());
            FirebirdSelectionScene2Test.button(root, "Hinzufügen").fire();
        });
        // The dialog closing is the only signal that the path was accepted; it may take up to 20
        // seconds.
        waitFor(() -> onFx(() -> !dialog.isShowing()), Duration.ofSeconds(20));

        // Data holds exactly this one config, as the table comparison below confirms.
        CustomDatabaseConfig config = Data.getDbConfigs().get(0);
        assertSame(source, config.getSourceServer());
        assertSame(target, config.getTargetServer());
        assertEquals(fdb, config.getDatabasePath());
        // Backup/restore was never touched in the dialog, so true is its default; UDF conversion
        // is false only because of the unchecked box.
        assertTrue(config.isBackupRestore());
        assertFalse(config.isUdfConvert());
        assertEquals(3, config.getSqlDialect());
        TableView<?> table = onFx(() -> find(DBSelectionScene.INSTANCE.getRoot(), DBTable.class, t -> true).orElseThrow());
        // The table fills asynchronously, so its items are polled until they equal the single
        // config.
        waitFor(() -> onFx(() -> table.getItems().equals(List.of(config))), Duration.ofSeconds(5));

        onFx(() -> {
            // Spare table rows have empty delete cells, so the first non-empty one belongs to the
            // only config.
            DeleteCell cell = find(table, DeleteCell.class, c -> !c.isEmpty()).orElseThrow();
            Parent graphic = (Parent) cell.getGraphic();
            // A synthetic primary single click (click count 1, the still-since-press flag true) is
            // fired at the first child of the cell's graphic. The following asserts show that this
            // removes the config from both Data and the table without any wait.
            Event.fireEvent(graphic.getChildrenUnmodifiable().get(0), new MouseEvent(MouseEvent.MOUSE_CLICKED,
                    0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null));
        });
        assertTrue(Data.getDbConfigs().isEmpty());
        assertTrue(onFx(() -> table.getItems().isEmpty()));

        // configs without a source server or a database path sort first
        CustomDatabaseConfig noServer = new CustomDatabaseConfig();
        // noServer has a path but no source server, and noPath has a source but no path.
        noServer.setDatabasePath(fdb);
        CustomDatabaseConfig noPath = new CustomDatabaseConfig();
        noPath.setSourceServer(source);
        // The input order is config, noPath, noServer, and the getter returns noServer, noPath,
        // config. So configs without a server come before those without a path, and those come
        // before complete ones.
        Data.setDbConfigs(List.of(config, noPath, noServer));
        assertEquals(List.of(noServer, noPath, config), Data.getDbConfigs());
    }
}
