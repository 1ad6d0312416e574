/*
 * Puts the backup page into the state the database page leaves behind by writing servers and
 * database configs into Data directly. It then sets the page's private path properties by
 * reflection, as its file chooser would. The test checks that the start button and rebuild box
 * stay disabled until a ZIP path is set, and that the disk usage table sums the required space per
 * file store. Returning to the page must recalculate for a second database, and starting the
 * conversion stores the choices in Data and moves to DBConverterScene.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.backupfolder_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.FirebirdTestSupport;
import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.page.db_converter.DBConverterScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FBServerValidateTaskTest;
import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FirebirdSelectionScene2Test;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeTask;
import de.torrono.firebird_konvertierungs_tool.utils.FBUtils;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** Backup ZIP, optimisation and rebuild option, disk usage per file store, start of the conversion. */
class BackupFolderSelectionSceneTest {

    @Test
    void chosenZipShowsDiskUsageAndStartsDatabaseConversion() throws Exception {
        Stage stage = startApplication();
        waitFor(WelcomeTask.INSTANCE::isDone, Duration.ofSeconds(60));
        Path folder = FirebirdTestSupport.folder("h5-backup");
        Path fdb = folder.resolve("kunde.fdb");
        FirebirdTestSupport.createDatabase(fdb);
        // The state the database page leaves: one database of the local server, a Firebird 5 target.
        ServerInfo source = FBUtils.scanPorts(
                Set.of(new ServerConnectionInfo("localhost", 3050, "SYSDBA", FirebirdTestSupport.password()))).get(0);
        CustomDatabaseConfig config = new CustomDatabaseConfig();
        config.setSourceServer(source);
        config.setTargetServer(FBServerValidateTaskTest.target(23056, 3));
        config.setDatabasePath(fdb);
        config.setBackupRestore(true);
        Data.setServers(List.of(source, config.getTargetServer()));
        Data.setDbConfigs(List.of(config));
        BackupFolderSelectionScene scene = onFx(() -> BackupFolderSelectionScene.INSTANCE);
        onFx(() -> UIUtils.changeScene(scene));

        ButtonBase start = onFx(() -> FirebirdSelectionScene2Test.button(scene.getRoot(), "Konvertierung starten"));
        CheckBox rebuild = onFx(() -> find(scene.getRoot(), CheckBox.class, c -> true).orElseThrow());
        assertTrue(start.isDisabled());
        assertTrue(rebuild.isIndeterminate() && rebuild.isDisabled());

        // What the file chooser's branch sets for the chosen file; the optimisation choice then recalculates.
        Path zip = folder.resolve("sicherung.zip");
        onFx(() -> {
            property(scene, "pathProperty").set(zip);
            // The .fbk root is a folder beside the ZIP, named like it without the extension.
            property(scene, "fbkRootPathProperty").set(folder.resolve("sicherung"));
            find(scene.getRoot(), RadioButton.class, r -> r.getText().equals("Speicherplatz")).orElseThrow().fire();
        });
        DiskUsageTable table = onFx(() -> find(scene.getRoot(), DiskUsageTable.class, t -> true).orElseThrow());
        // Database and ZIP lie on one store: the archive and the temp files beside it add the database size twice.
        assertEquals(1, table.getItems().size());
        // E.g. a database of 800 KiB gives a required size of 2400 KiB on the single store.
        assertEquals(3 * Files.size(fdb), table.getItems().get(0).requiredSpace().size());
        // The row's disk name is the FileStore's toString, so it is compared with exactly that.
        assertEquals(Files.getFileStore(folder).toString(), table.getItems().get(0).diskName());
        assertFalse(start.isDisabled());
        // the row and its size cells hold the disk usage they show
        waitFor(() -> onFx(() -> find(table, MarkedTableRow.class, r -> table.getItems().get(0) == r.getItem()).isPresent()
                && find(table, SpaceInfoTableCell.class, c -> !c.isEmpty()).isPresent()), Duration.ofSeconds(10));

        // back on the database page a second database is added: coming back recalculates the sizes
        Path fdb2 = folder.resolve("kunde2.fdb");
        FirebirdTestSupport.createDatabase(fdb2);
        CustomDatabaseConfig config2 = new CustomDatabaseConfig();
        config2.setSourceServer(source);
        config2.setTargetServer(config.getTargetServer());
        config2.setDatabasePath(fdb2);
        Data.setDbConfigs(List.of(config, config2));
        // Changing to the same scene again is what triggers the recalculation; no button is
        // pressed.
        onFx(() -> UIUtils.changeScene(scene));
        // Both databases add to the one row, e.g. 800 KiB and 400 KiB give 3 × 1200 = 3600 KiB.
        assertEquals(3 * (Files.size(fdb) + Files.size(fdb2)), onFx(() -> table.getItems().get(0).requiredSpace().size()));

        onFx(start::fire);
        waitFor(() -> onFx(() -> stage.getScene() == DBConverterScene.INSTANCE), Duration.ofSeconds(10));
        assertEquals(zip, Data.getZipPath());
        assertEquals(folder.resolve("sicherung"), Data.getFbkRootPath());
        // Choosing "Speicherplatz" with a separate .fbk root leaves fbkBesideFdb false, and
        // rebuild stays false because its box was never ticked.
        assertFalse(Data.isFbkBesideFdb());
        assertFalse(Data.isRebuildOld());
    }

    @SuppressWarnings("unchecked")
    private static ObjectProperty<Path> property(BackupFolderSelectionScene scene, String name) {
        try {
            // The field is read on the class itself, so it must be declared in
            // BackupFolderSelectionScene; a rename fails the test with IllegalStateException.
            var field = BackupFolderSelectionScene.class.getDeclaredField(name);
            field.setAccessible(true);
            return (ObjectProperty<Path>) field.get(scene);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
