/*
 * Runs the conversion of every configured database on a background thread and shows progress in a
 * list and a status pane. The constructor builds the layout and wraps each config from Data in a
 * status item marked WAITING. It then starts a daemon Task that handles the items in list order.
 * For each item the task opens a connections stage on the FX thread and waits on a shared
 * one-permit semaphore until that stage has taken and returned the permit. Only then does it drive
 * the config's controller through its steps, while UI changes reach the FX thread through runLater
 * or the task message.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_converter;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.controller.DatabaseConfigController;
import de.torrono.firebird_konvertierungs_tool.ui.BaseScene;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.page.open_connections.OpenConnectionsStage;

import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.control.ListView;
import javafx.scene.layout.Priority;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static de.torrono.firebird_konvertierungs_tool.Data.getFbkRootPath;
import static de.torrono.firebird_konvertierungs_tool.Data.isFbkBesideFdb;
import static de.torrono.firebird_konvertierungs_tool.constants.UIConstants.PADDING_TRBL_10;
import static de.torrono.firebird_konvertierungs_tool.constants.UIConstants.SPACING_10;
import static java.lang.Thread.onSpinWait;
import static java.util.Objects.nonNull;
import static javafx.application.Platform.runLater;
import static javafx.geometry.Insets.EMPTY;

public class DBConverterScene extends BaseScene {

    /**
     * Built in the static initializer, so loading the class already starts the conversion thread.
     */
    public static final DBConverterScene INSTANCE;

    private static final Logger LOG;

    private final ExtendedVBox vBox;
    private final ExtendedHBox hBox;
    private final ExtendedVBox listColumn;
    private final ExtendedVBox statusColumn;
    private final ListView<GlyphStatusable<CustomDatabaseConfig>> listView;

    private final ConvertLoadingPane convertLoadingPane;

    static {
        LOG = LogManager.getLogger(DBConverterScene.class);
        INSTANCE = new DBConverterScene();
    }

    DBConverterScene() {
        vBox = new ExtendedVBox(PADDING_TRBL_10, SPACING_10, Pos.TOP_LEFT);
        hBox = new ExtendedHBox(EMPTY, SPACING_10, Pos.CENTER);
        listColumn = new ExtendedVBox(EMPTY, 0, Pos.TOP_LEFT);
        statusColumn = new ExtendedVBox(EMPTY, 0, Pos.CENTER);
        listView = new ListView<>();
        convertLoadingPane = new ConvertLoadingPane();

        // The next button is relabelled to quit the application and is enabled again only after
        // the task has processed every config.
        prevButton.getButton().setDisable(true);
        nextButton.getButton().setDisable(true);

        nextButton.getButton().setText("Beenden");
        nextButton.getButton().setOnAction(e -> Platform.exit());

        listView.autosize();
        // The list only shows progress. Users cannot click or focus it, and the selection moves
        // forward only through selectNext after each success.
        listView.setMouseTransparent(true);
        listView.setFocusTraversable(false);

        statusColumn.add(convertLoadingPane, Priority.ALWAYS);

        // A snapshot of the configs taken at construction. Later changes to Data's list are not
        // picked up, and the task updates the glyph status of these items.
        final ObservableList<GlyphStatusable<CustomDatabaseConfig>> cfgList
                = FXCollections.observableArrayList(Data.getDbConfigs().stream()
                .map(cfg -> new GlyphStatusable<>(cfg, EDBConverterGlyphStatus.WAITING))
                .toList());
        listView.setCellFactory(listView -> new DBConverterListCell());
        listView.getItems().addAll(cfgList);
        listView.getSelectionModel().selectFirst();

        mainLayout.setCenter(vBox);
        vBox.add(hBox, Priority.ALWAYS);

        listColumn.add(listView, Priority.ALWAYS);

        hBox.add(listColumn, Priority.ALWAYS);
        hBox.add(statusColumn, Priority.ALWAYS);

        convertLoadingPane.setStatus(EDBConverterGlyphStatus.LOADING);

        // Index of the item being converted. It is read and incremented only inside runLater
        // blocks, so it follows the FX event queue rather than the loop. With two configs, the
        // SUCCESS block for the first item raises it to 1 before the second item's LOADING block
        // runs and reads it.
        final AtomicInteger itemIndex = new AtomicInteger();
        // One permit shared with each OpenConnectionsStage, used here only to wait for that stage.
        final Semaphore semaphore = new Semaphore(1);

        Task<Void> task = new Task<>() {

            @Override
            protected Void call() {
                LOG.info("Starte Konvertierung");

                // The folder is created only when FBK files do not sit beside the database and a
                // root path is set. A failure is shown and logged, but the conversion still runs.
                if (!isFbkBesideFdb() && nonNull(getFbkRootPath())) {
                    try {
                        updateMessage("Erstelle Ordner \"" + getFbkRootPath() + "\"");
                        Files.createDirectories(getFbkRootPath());
                    } catch (IOException e) {
                        updateMessage(e.getLocalizedMessage());
                        LOG.error("Ordner \"" + getFbkRootPath() + "\" konnte nicht erstellt werden", e);
                    }
                }

                cfgList.forEach(cfg -> {
                    LOG.info("Konvertiere Datenbank {}", cfg.getValue().getSourceDatabaseConnectionInfo().getConnectionString());

                    // Posted before the stage is shown, so the item and the pane read LOADING
                    // while the stage is open.
                    runLater(() -> {
                        convertLoadingPane.setStatus(EDBConverterGlyphStatus.LOADING);
                        cfgList.get(itemIndex.get()).setGlyphStatus(EDBConverterGlyphStatus.LOADING);
                    });
                    runLater(() -> {
                        final OpenConnectionsStage openConnectionsStage = new OpenConnectionsStage(semaphore, cfg.getValue());
                        openConnectionsStage.show();
                    });

                    // wait until the connections stage holds the semaphore, then until it gives it back
                    while (semaphore.tryAcquire()) {
                        semaphore.release();
                        onSpinWait();
                    }

                    try {
                        // Blocks until the connections stage releases the permit. An interrupt is
                        // only logged.
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        LOG.warn(e.getLocalizedMessage());
                    }
                    // Returns the permit so the wait for the next config starts from one free
                    // permit.
                    semaphore.release();

                    final CustomDatabaseConfig databaseConfig = cfg.getValue();

                    LOG.info("Konvertiere {}", databaseConfig.getDatabasePath());

                    try {
                        final String databasePath = databaseConfig.getDatabasePath().toString();
                        final DatabaseConfigController databaseConfigController = databaseConfig.getController();

                        // The steps run in a fixed order: shutdown, an optional single-mode start
                        // with backup, a normal start, zipping the old database, and then restore,
                        // UDF conversion and the GDIDEF update as the flags allow.
                        updateMessage(databasePath + " - Datenbankverbindungen trennen");
                        databaseConfigController.shutdownSource();

                        if (databaseConfig.isBackupRestore()) {
                            databaseConfigController.startSourceInSingleMode();

                            updateMessage(databasePath + " - Datenbank Backup");
                            databaseConfigController.backup();
                        }

                        databaseConfigController.startSource();

                        databaseConfigController.zipOldDatabase();

                        if (databaseConfig.isBackupRestore()) {
                            updateMessage(databasePath + " - Datenbank Restore");
                            databaseConfigController.restore();
                        }

                        if (databaseConfig.isUdfConvert()) {
                            updateMessage(databasePath + " - UDF Funktion zu UDR konvertieren");
                            databaseConfigController.convertUDFFunctions();
                        }

                        // The GDIDEF entry is changed only for the main database, and only when
                        // the controller reports it.
                        if (databaseConfig.isMainDatabase() && databaseConfigController.hasGDIDEF()) {
                            updateMessage(databasePath + " - Versionseintrag in der GDIDEF wird aktualisiert");
                            databaseConfigController.modifyGDIDEF();
                        }
                    } catch (Exception e) {
                        // The rethrow ends the forEach and the task. Later configs are not
                        // converted, the FBK folder is kept and the finish button stays disabled.
                        updateMessage(e.getLocalizedMessage());
                        LOG.error("Fehler bei der Konvertierung", e);
                        throw new RuntimeException(e);
                    }

                    runLater(() -> {
                        convertLoadingPane.setStatusText("Fertig");
                        convertLoadingPane.setStatus(EDBConverterGlyphStatus.SUCCESS);
                        cfgList.get(itemIndex.get()).setGlyphStatus(EDBConverterGlyphStatus.SUCCESS);
                        itemIndex.getAndIncrement();
                        listView.getSelectionModel().selectNext();
                    });
                });

                // The same condition as at creation decides whether the FBK root folder and its
                // contents are deleted.
                if (!isFbkBesideFdb() && nonNull(getFbkRootPath())) {
                    try {
                        updateMessage("Lösche Ordner \"" + getFbkRootPath() + "\"");
                        FileUtils.deleteDirectory(getFbkRootPath().toFile());
                    } catch (IOException e) {
                        updateMessage(e.getLocalizedMessage());
                        LOG.error("Ordner \"" + getFbkRootPath() + "\" konnte nicht gelöscht werden", e);
                    }
                }

                runLater(() -> nextButton.getButton().setDisable(false));

                return null;
            }

        };

        // Task messages change on the FX thread, so the pane can be set directly. Rapid updates
        // may be coalesced, so only the latest message shows.
        task.messageProperty().addListener((observable, oldValue, newValue) -> convertLoadingPane.setStatusText(newValue));
        final Thread thread = new Thread(task);
        // Daemon, so the thread does not keep the JVM alive after Platform.exit.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void update() {
        // Redraws the cells so that status changes on the items become visible.
        listView.refresh();
    }

}
