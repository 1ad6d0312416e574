/*
 * Runs the Firebird conversion of every configured database on a background daemon thread and
 * shows the progress. The left list has one row per config from Data.getDbConfigs, each starting
 * as WAITING. The right column holds a ConvertLoadingPane whose status line follows the task's
 * messages. For each database the task opens an OpenConnectionsStage and waits on a shared
 * one-permit semaphore until the stage is done with it. It then drives the
 * DatabaseConfigController through shutdown, the optional backup, restore and rebuild, UDF
 * conversion and the GDIDEF update, and marks the row LOADING and then SUCCESS on the FX thread.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_converter;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.controller.DatabaseConfigController;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.BaseScene;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.page.open_connections.OpenConnectionsStage;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ListView;
import javafx.scene.layout.Priority;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DBConverterScene extends BaseScene {
    /**
     * Creating this instance starts the conversion thread right away because the constructor
     * launches the task, so the first access to this class begins converting.
     */
    public static final DBConverterScene INSTANCE = new DBConverterScene();

    private final static Logger LOG = LogManager.getLogger(DBConverterScene.class);

    /*
    |getLeft  ||TopPane             |
            ||-                  |
            ||-                  |
     */
    private final ExtendedVBox vBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10, UIConstants.SPACING_10, Pos.TOP_LEFT);
    private final ExtendedHBox hBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER);
    private final ExtendedVBox listColumn = new ExtendedVBox(Insets.EMPTY, 0.0, Pos.TOP_LEFT);
    private final ExtendedVBox statusColumn = new ExtendedVBox(Insets.EMPTY, 0.0, Pos.CENTER);
    private final ListView<GlyphStatusable<CustomDatabaseConfig>> listView = new ListView<>();

    /**
     * This pane belongs to the scene and is separate from ConvertLoadingPane.INSTANCE. Only this
     * one is wired to the task's messages.
     */
    private final ConvertLoadingPane convertLoadingPane = new ConvertLoadingPane();

    DBConverterScene() {
        // The back button stays disabled for the whole run. The next button becomes "Beenden" and
        // is enabled only after every database has succeeded.
        this.prevButton.getButton().setDisable(true);
        this.nextButton.getButton().setDisable(true);
        this.nextButton.getButton().setText("Beenden");
        // Platform.exit ends the JavaFX application. The worker thread does not hold the JVM open
        // because it is a daemon.
        this.nextButton.getButton().setOnAction(e -> Platform.exit());

        listView.autosize();
        // The list only shows progress. Code moves the selection, not the user.
        listView.setMouseTransparent(true);
        listView.setFocusTraversable(false);

        statusColumn.add(convertLoadingPane, Priority.ALWAYS);

        // Each config starts as WAITING. The same wrapper objects go into the list view, so status
        // changes made on cfgList show up after a refresh.
        final ObservableList<GlyphStatusable<CustomDatabaseConfig>> cfgList = FXCollections.observableArrayList(Data.getDbConfigs().stream()
                .map(cfg -> new GlyphStatusable<>(cfg, EDBConverterGlyphStatus.WAITING)).toList());
        this.listView.setCellFactory(listView -> new DBConverterListCell());
        this.listView.getItems().addAll(cfgList);
        // The orange selection marks the database being converted. Each success moves it forward
        // with selectNext.
        this.listView.getSelectionModel().selectFirst();

        this.mainLayout.setCenter(this.vBox);
        this.vBox.add(this.hBox, Priority.ALWAYS);

        this.listColumn.add(this.listView, Priority.ALWAYS);

        // 50% width
        this.hBox.add(this.listColumn, Priority.ALWAYS);
        this.hBox.add(this.statusColumn, Priority.ALWAYS);

        // Show Loading Screen
        this.convertLoadingPane.setStatus(EDBConverterGlyphStatus.LOADING);

        // Index of the row being converted. It is read and advanced only inside Platform.runLater
        // blocks, so only the FX thread touches it.
        final AtomicInteger itemIndex = new AtomicInteger();

        // One permit, shared with each OpenConnectionsStage. The task uses it to wait until that
        // dialog has finished with the database.
        final Semaphore semaphore = new Semaphore(1);

        Task<Void> task = new Task<>() {
            @Override
            protected Void call() {
                LOG.info("Starte Konvertierung");

                // Create Folder for .fbk backups
                if(!Data.isFbkBesideFdb() && Objects.nonNull(Data.getFbkRootPath())) {
                    // The backup folder is created only when backups do not sit beside the
                    // database files and a root path is set. If creation fails, the error is shown
                    // and logged and the conversion still goes on.
                    try {
                        this.updateMessage("Erstelle Ordner \"" + Data.getFbkRootPath() + "\"");

                        Files.createDirectories(Data.getFbkRootPath());
                    } catch (IOException e) {
                        this.updateMessage(e.getLocalizedMessage());

                        LOG.error("Ordner \"" + Data.getFbkRootPath() + "\" konnte nicht erstellt werden", e);
                    }
                }

               // Databases are converted one after another on the task thread, in list order. An
               // exception from any of them ends this loop and the whole task.
               cfgList.forEach(cfg -> {
                   LOG.info("Konvertiere Datenbank {}", cfg.getValue().getSourceDatabaseConnectionInfo().getConnectionString());
                   // The FX thread runs runLater blocks in the order they were submitted. The
                   // LOADING block for the second database therefore runs after the first
                   // database's SUCCESS block has moved itemIndex from 0 to 1.
                   Platform.runLater(() -> {
                       convertLoadingPane.setStatus(EDBConverterGlyphStatus.LOADING);
                       cfgList.get(itemIndex.get()).setGlyphStatus(EDBConverterGlyphStatus.LOADING);
                   });
                   // Redraws the cells so the new LOADING glyph becomes visible.
                   Platform.runLater(listView::refresh);

                   // Open Dialog
                   Platform.runLater(() -> {
                        // The stage is built on the FX thread because JavaFX windows must be
                        // created there. It receives the semaphore and the config of this
                        // database.
                        OpenConnectionsStage openConnectionsStage = new OpenConnectionsStage(semaphore, cfg.getValue());
                        openConnectionsStage.show();
                   });

                   // Wait until semaphore can be acquired
                   while(semaphore.tryAcquire()) {
                       semaphore.release();
                       Thread.onSpinWait();
                   }

                   try {
                       // If the thread is interrupted, only a warning is logged and the conversion
                       // of this database continues.
                       semaphore.acquire();
                   } catch (InterruptedException e) {
                       LOG.warn(e.getLocalizedMessage());
                   }

                   // The permit is given back straight away so the next database's dialog can take
                   // it.
                   semaphore.release();

                   final CustomDatabaseConfig databaseConfig = cfg.getValue();
                   LOG.info("Konvertiere {}", databaseConfig.getDatabasePath());
                   // Database disconnect
                   try {
                       // Close all open connections to the database
                       final String databasePath = databaseConfig.getDatabasePath().toString();
                       final DatabaseConfigController databaseConfigController = databaseConfig.getController();
                       this.updateMessage(databasePath + " - Datenbankverbindungen trennen");

                       // Open connections are closed first. For a backup the source then runs in
                       // single mode, and it is restarted normally before zipping. Without a backup
                       // the database stays at its path and is converted in place.
                       databaseConfigController.shutdownSource();

                       // Backup if needed
                       if(databaseConfig.isBackupRestore()) {
                           // Runs only for configs with backup/restore. Without it, the source is
                           // shut down and then just restarted.
                           databaseConfigController.startSourceInSingleMode();
                           this.updateMessage(databasePath + " - Datenbank Backup");
                           databaseConfigController.backup();
                       }

                       // Start Server
                       databaseConfigController.startSource();

                       // Restore and Rebuild if needed
                       if(databaseConfig.isBackupRestore()) {
                           // Zip Old Database
                           databaseConfigController.zipOldDatabase();

                           // Old Rebuild
                           if(databaseConfig.isRebuildOld()) {
                               LOG.info("[{}] Neuaufbau", databasePath);
                               this.updateMessage(databasePath + " - Datenbank Restore");
                               // For rebuildOld the order is: restore into the old server, shut
                               // down, switch to single mode, take a fresh backup, restart, and
                               // only then restoreNewFB.
                               databaseConfigController.restoreOldFB();

                               // Close connection
                               databaseConfigController.shutdownSource();

                               // Open Server in Single Mode
                               databaseConfigController.startSourceInSingleMode();

                               // Backup to .fbk
                               this.updateMessage(databasePath + " - Datenbank Backup");

                               databaseConfigController.backup();

                               // Start Server
                               databaseConfigController.startSource();
                           }

                           // New Restore
                           this.updateMessage(databasePath + " - Datenbank Restore");
                           // Runs for every backup/restore config, whether or not the old rebuild
                           // ran before it.
                           databaseConfigController.restoreNewFB();
                       }

                       // Convert UDF Functions to UDR
                       if(databaseConfig.isUdfConvert()) {
                           // UDF conversion does not depend on backup/restore, so it also runs
                           // after an in-place conversion.
                           this.updateMessage(databasePath + " - UDF Funktion zu UDR konvertieren");
                           databaseConfigController.convertUDFFunctions();
                       }

                       // Update GDIDef Table/Row
                       if(databaseConfig.isMainDatabase() && databaseConfigController.hasGDIDEF()) {
                           // The GDIDEF version entry is changed only for the main database and
                           // only when the controller reports that GDIDEF exists.
                           this.updateMessage(databasePath + " - Versionseintrag in der GDIDEF wird aktualisiert");
                           databaseConfigController.modifyGDIDEF();
                       }
                   } catch (Exception e) {
                       // On failure the message appears in the status line and the exception is
                       // rethrown, which stops the loop and fails the task. Later databases,
                       // deleting the backup folder and enabling "Beenden" are all skipped, and
                       // the current row stays LOADING.
                       this.updateMessage(e.getLocalizedMessage());

                       LOG.error("Fehler bei der Konvertierung", e);

                       // Stop this Task
                       throw new RuntimeException(e);
                   }

                   // The row is marked first, then itemIndex and the selection both move one step,
                   // so the next LOADING block targets the next row.
                   Platform.runLater(() -> {
                       convertLoadingPane.setStatusText("Fertig");
                       convertLoadingPane.setStatus(EDBConverterGlyphStatus.SUCCESS);

                       cfgList.get(itemIndex.get()).setGlyphStatus(EDBConverterGlyphStatus.SUCCESS);
                       listView.refresh();
                       itemIndex.getAndIncrement();

                       listView.getSelectionModel().selectNext();
                   });
               });

               // Delete Firebird Backup Archive
               if(!Data.isFbkBesideFdb() && Objects.nonNull(Data.getFbkRootPath())) {
                   // Deletes the backup root folder and everything in it, under the same condition
                   // that created it. A failure is only shown and logged.
                   try {
                       this.updateMessage("Lösche Ordner \"" + Data.getFbkRootPath() + "\"");

                       LOG.info("Lösche Ordner \"" + Data.getFbkRootPath() + "\"");

                       FileUtils.deleteDirectory(Data.getFbkRootPath().toFile());
                    } catch (IOException e) {
                        this.updateMessage(e.getLocalizedMessage());

                        LOG.error("Ordner \"" + Data.getFbkRootPath() + "\" konnte nicht gelöscht werden", e);
                    }
               }

               this.updateMessage("Konvertierung abgeschlossen");
               LOG.info("Konvertierung abgeschlossen");

               // When Completed
               Platform.runLater(() -> {
                   convertLoadingPane.setStatusText("Fertig");
                   convertLoadingPane.setStatus(EDBConverterGlyphStatus.SUCCESS);
                   // Only reached when every database was converted without an exception, so
                   // "Beenden" is enabled only after a complete run.
                   DBConverterScene.this.nextButton.getButton().setDisable(false);
               });

               return null;
            }
        };

        // Task.updateMessage may be called from the worker thread because the property itself
        // changes on the FX thread, so the listener can set the label directly. Quick successive
        // messages may be merged, and some may never be shown.
        task.messageProperty().addListener((observable, oldValue, newValue) -> convertLoadingPane.setStatusText(newValue));

        Thread thread = new Thread(task);
        // The thread is a daemon, so it does not keep the JVM alive after Platform.exit or after
        // the window is closed.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void update() {
        // Redraws the rows so status changes made on their wrappers become visible.
        this.listView.refresh();
    }
}
