/*
 * Runs the database conversion for every selected product and shows its progress in a list with a
 * status pane. The constructor builds the layout and then starts one daemon Task thread. For each
 * product, that thread waits on a shared one-permit semaphore held by an open-connections dialog.
 * It then converts each selected mandant's databases step by step and updates the product's text
 * and config files. Progress reaches the JavaFX thread through Platform.runLater and the task's
 * message property. If the task fails, its exception listener marks the current item as failed and
 * offers to revert the failing product from the zip archive, sparing products that already
 * finished. The private helpers rewrite sync-info rows and session entries in the converted target
 * databases.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseServerPathInfo;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseVersionInfo;
import de.torrono.firebird_konvertierungs_tool.mandant.BLineMandant;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.product.BLine;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.product.controller.BLineController;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.session.SessionEntry;
import de.torrono.firebird_konvertierungs_tool.ui.BaseScene;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.page.open_connections.OpenConnectionsStage;
import de.torrono.firebird_konvertierungs_tool.utils.RevertUtils;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;
import de.torrono.firebird_konvertierungs_tool.utils.database.DatabaseUtils;
import de.torrono.firebird_konvertierungs_tool.utils.database_sync_info.DatabaseSyncInfo;
import de.torrono.firebird_konvertierungs_tool.utils.database_sync_info.DatabaseSyncInfoManager;
import de.torrono.firebird_konvertierungs_tool.utils.session.SessionManager;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.layout.Priority;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scene that starts converting as soon as it is constructed, because the constructor launches the
 * worker thread itself.
 */
public class ProductConverterScene extends BaseScene {


    /**
     * Eagerly created singleton, so initializing the class builds the UI and starts the
     * conversion. Product selection in Data must therefore be final before this class is first
     * touched.
     */
    public static final ProductConverterScene INSTANCE = new ProductConverterScene();
    private static final Logger LOG = LogManager.getLogger(ProductConverterScene.class);

    private final ExtendedVBox vBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10, UIConstants.SPACING_10, Pos.TOP_LEFT);
    private final ExtendedHBox hBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER);
    private final ExtendedVBox listColumn = new ExtendedVBox(Insets.EMPTY, 0, Pos.TOP_LEFT);
    private final ExtendedVBox statusColumn = new ExtendedVBox(Insets.EMPTY, 0, Pos.CENTER);

    /**
     * Read-only progress list: each entry pairs a product with its glyph status, and only the code
     * moves the selection.
     */
    private final ListView<GlyphStatusable<Product>> listView = new ListView<>();
    private final ConvertLoadingPane convertLoadingPane = new ConvertLoadingPane();

    /**
     * Package-private constructor that sets up the UI, snapshots the selected products and starts
     * the background conversion.
     */
    ProductConverterScene() {

        // Both navigation buttons stay disabled until the task either finishes or fails. The next
        // button is repurposed to quit the application.
        prevButton.getButton().setDisable(true);
        nextButton.getButton().setDisable(true);

        nextButton.getButton().setText("Beenden");
        nextButton.getButton().setOnAction(e -> Platform.exit());

        // Mouse and focus are disabled so the user cannot change the selection. The code selects
        // the first item and then the next one after each success, so the highlight follows the
        // product being converted.
        listView.autosize();
        listView.setMouseTransparent(true);
        listView.setFocusTraversable(false);

        statusColumn.add(convertLoadingPane, Priority.ALWAYS);

        // The selected products are read once, here. Every item starts as WAITING, and later
        // selection changes in Data are not seen by this list.
        final var productList = FXCollections.observableArrayList(
                Data.getProducts(Product::isSelected).stream()
                        .map(product -> new GlyphStatusable<>(product, EProductConverterGlyphStatus.WAITING))
                        .toList()
        );

        listView.setCellFactory(listView -> new ProductConverterListCell());
        listView.getItems().addAll(productList);
        listView.getSelectionModel().selectFirst();

        mainLayout.setCenter(vBox);

        vBox.add(hBox, Priority.ALWAYS);
        listColumn.add(listView, Priority.ALWAYS);

        hBox.add(listColumn, Priority.ALWAYS);
        hBox.add(statusColumn, Priority.ALWAYS);

        convertLoadingPane.setStatus(EProductConverterGlyphStatus.LOADING);

        // Shared with the worker and the exception listener. It only advances after a product
        // succeeds, so on failure it still points at the failing item.
        final var itemIndex = new AtomicInteger();

        // One-permit handshake with the open-connections dialog. While the dialog holds the
        // permit, the worker cannot go on.
        final var semaphore = new Semaphore(1);
        // Written by the worker thread and read by the revert on the JavaFX thread, hence a
        // concurrent set. It holds the products that converted fully and must not be reverted.
        final var finishedProductSet = new CopyOnWriteArraySet<Product>();
        // The product currently being converted, read by the exception listener to name the
        // product offered for revert. It stays null if the task fails before the first product
        // starts.
        final var atomicCurrentProductToConvert = new AtomicReference<Product>();

        var task = new Task<Void>() {

            // Worker body. Any exception rethrown below leaves this method, fails the task and
            // hands control to the exception listener; the remaining products and the
            // backup-folder cleanup are then skipped.
            @Override
            protected Void call() {
                LOG.info("Starte Konvertierung");

                // Create Folder for .fbk backups
                if (!Data.isFbkBesideFdb() && Objects.nonNull(Data.getFbkRootPath())) {
                    // A failure to create the separate .fbk folder is only logged and reported.
                    // The conversion still goes on.
                    try {
                        updateMessage("Erstelle Ordner \"" + Data.getFbkRootPath() + "\"");

                        Files.createDirectories(Data.getFbkRootPath());
                    } catch (IOException e) {
                        updateMessage(e.getLocalizedMessage());

                        LOG.error("Ordner \"" + Data.getFbkRootPath() + "\" konnte nicht erstellt werden", e);
                    }
                }

                // itemIndex is advanced once per product at the end of each pass, so
                // productList.get(itemIndex.get()) is always the same element as product.
                productList.forEach(product -> {
                    LOG.info("Konvertiere Produkt {} ({}) {}", product.getValue().getType().getFullName(), product.getValue().getVersion(), product.getValue().getPath());
                    // The status is changed on the worker thread, but the list only redraws
                    // through the refresh queued on the JavaFX thread just below.
                    productList.get(itemIndex.get()).setGlyphStatus(EProductConverterGlyphStatus.LOADING);
                    atomicCurrentProductToConvert.set(productList.get(itemIndex.get()).getValue());
                    Platform.runLater(() -> convertLoadingPane.setStatus(EProductConverterGlyphStatus.LOADING));
                    Platform.runLater(listView::refresh);

                    // The dialog must be created and shown on the JavaFX thread, so it is queued
                    // here. The worker then synchronizes with it only through the semaphore.
                    Platform.runLater(() -> {
                        final var openConnectionsStage = new OpenConnectionsStage(semaphore, product.getValue());
                        openConnectionsStage.show();
                    });

                    // Warten, bis der Dialog die Semaphore belegt hat
                    while (semaphore.tryAcquire()) {
                        // Each successful tryAcquire means the permit is still free, so it is
                        // given back at once and the loop spins again. The loop ends only when
                        // another holder has taken the single permit.
                        semaphore.release();
                        Thread.onSpinWait();
                    }


                    try {
                        // Blocks until the permit holder releases it. The permit is then returned
                        // right away, so the semaphore is free again for the next product's
                        // dialog.
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        LOG.warn(e.getLocalizedMessage());
                    }

                    semaphore.release();

                    // Only mandants that report no error and are selected are converted. toList()
                    // takes a snapshot before iterating.
                    product.getValue().getMandantenWithoutError().stream()
                            .filter(Mandant::isSelected)
                            .toList()
                            .forEach(mandant -> {
                                LOG.info("Konvertiere Mandant \"{}\"", mandant.getPath());
                                String mandantName = mandant.getPath().getFileName().toString();

                                Platform.runLater(() -> convertLoadingPane.setConvertText(mandantName));

                                // Each database config of the mandant goes through the whole
                                // backup/restore chain before the next config starts.
                                mandant.getDatabaseConfigList().forEach(databaseConfig -> {
                                    LOG.info("Konvertiere {}", databaseConfig.getDatabasePath());

                                    // Any failure in the chain is reported and wrapped in a
                                    // RuntimeException, because the lambda cannot throw checked
                                    // exceptions. This aborts the whole task, not just this
                                    // database.
                                    try {
                                        String databasePath = databaseConfig.getDatabasePath().toString();

                                        var databaseConfigController = databaseConfig.getController();
                                        updateMessage(databasePath + " - Datenbankverbindungen trennen");
                                        // Connections are shut down first, then the source is put
                                        // in single-user mode for the backup and back into normal
                                        // mode afterwards. The old database is zipped before any
                                        // restore touches it.
                                        databaseConfigController.shutdownSource();

                                        // Datenbank in den Single user Modus setzen
                                        databaseConfigController.startSourceInSingleMode();

                                        // Backup machen
                                        updateMessage(databasePath + " - Datenbank Backup");
                                        databaseConfigController.backup();

                                        // Single user Modus  deaktivieren
                                        databaseConfigController.startSource();

                                        // Alte Datenbank als Zip speichern
                                        databaseConfigController.zipOldDatabase();

                                        // Quelldatenbank neu aufbauen
                                        if (Data.isRebuildOld()) {
                                            // Optional rebuild: the old backup is restored to the
                                            // old server, and the shutdown, single-user, backup
                                            // and normal-start cycle runs again on the rebuilt
                                            // source before the final restore to the new server.
                                            LOG.info("[{}] Neuaufbau", databasePath);
                                            updateMessage(databasePath + " - Datenbank Restore");
                                            databaseConfigController.restoreOldFB();

                                            databaseConfigController.shutdownSource();
                                            databaseConfigController.startSourceInSingleMode();

                                            updateMessage(databasePath + " - Datenbank Backup");
                                            databaseConfigController.backup();

                                            databaseConfigController.startSource();
                                        }

                                        // Restore machen
                                        updateMessage(databasePath + " - Datenbank Restore");
                                        databaseConfigController.restoreNewFB();

                                        // UDF -> UDR umwandeln
                                        updateMessage(databasePath + " - UDF Funktion zu UDR konvertieren");
                                        databaseConfigController.convertUDFFunctions();

                                        // Version anpassen


                                        if (databaseConfig.isMainDatabase() && databaseConfigController.hasGDIDEF()) {
                                            // The GDIDEF version entry is touched only for the
                                            // main database, and only when that table exists.
                                            updateMessage(databasePath + " - Versionseintrag in der GDIDEF wird aktualisiert");
                                            databaseConfigController.modifyGDIDEF();
                                        }


                                        // Datenbank in die Mandant.txt speichern
                                        updateMessage(databasePath + " - Mandant.txt anpassen");
                                        databaseConfigController.saveConfig();

                                        // Update DatenbankSyncInfo
                                        updateMessage(databasePath + " - DatenbankSyncInfo anpassen");
                                        // Both follow-up updates use the target connection, so
                                        // they write to the freshly restored database, not the
                                        // source.
                                        updateDatabaseSyncInfo(mandant, databaseConfig.getTargetDatabaseConnectionInfo());

                                        // Update Sessions (Name "GDI$Lexikon" löschen)
                                        if (databaseConfig.isMainDatabase()) {
                                            updateMessage(databasePath + " - Sessions anpassen");
                                            // Sessions are rewritten once per mandant, through its
                                            // main database, after that database has been
                                            // restored.
                                            updateSessions(mandant, databaseConfig.getTargetDatabaseConnectionInfo());
                                        }
                                    } catch (Exception e) {
                                        updateMessage(e.getLocalizedMessage());
                                        LOG.error("Fehler bei der Konvertierung", e);
                                        throw new RuntimeException(e);
                                    }
                                });

                                // For B-line mandants, the cleanup runs once after all of the
                                // mandant's databases are converted. It works on the third
                                // config's database.
                                if (mandant instanceof BLineMandant) {
                                    try {
                                        // Nicht gebrauchte Funktionen Löschen

                                        var bLineMandant = (BLineMandant) mandant;
                                        DatabaseConfig databaseConfig = bLineMandant.getThirdConfig();
                                        updateMessage(databaseConfig.getDatabasePath() + " - Unnötige Funktionen Entfernen");
                                        databaseConfig.getController().dropUnusedDB02Functions();

                                    } catch (Exception e) {
                                        updateMessage(e.getLocalizedMessage());
                                        LOG.error("Fehler bei der Konvertierung", e);
                                        throw new RuntimeException(e);
                                    }
                                }
                            });

                    // Product-level file updates run only after all of its mandants succeeded.
                    // Only IOException is caught here, but any other exception still ends the
                    // task.
                    try {
                        // Update DESIGN.txt
                        updateMessage("Design Txt wird aktualisiert");
                        product.getValue().getController().updateDesignTxt();

                        // DELETE LEXIKON.txt
                        updateMessage("Lexikon Txt wird gelöscht");
                        product.getValue().getController().getLexikonController().deleteLexikonTxt();

                        // The B-line config file is updated only when both the product and its
                        // controller are the B-line types.
                        if (product.getValue() instanceof BLine bLine) {
                            var productController = bLine.getController();
                            if (productController instanceof BLineController blineController) {
                                updateMessage("Bline CFG wird aktualisiert");
                                blineController.updateBlineCfg();
                            }
                        }

                    } catch (IOException e) {
                        updateMessage(e.getLocalizedMessage());
                        LOG.error("Fehler bei der Konvertierung", e);
                        throw new RuntimeException(e);
                    }

                    // The product counts as finished only now. From here on, a later revert leaves
                    // its files alone.
                    finishedProductSet.add(productList.get(itemIndex.get()).getValue());

                    // The index is copied before it is advanced, because the queued runnable runs
                    // later, when itemIndex may already point at the next product.
                    final int finishedItemIndex = itemIndex.getAndIncrement();

                    Platform.runLater(() -> {
                        convertLoadingPane.setStatusText("Fertig");
                        convertLoadingPane.setStatus(EProductConverterGlyphStatus.SUCCESS);
                        productList.get(finishedItemIndex).setGlyphStatus(EProductConverterGlyphStatus.SUCCESS);
                        // Moves the list highlight to the next product to match the next pass of
                        // the worker.
                        listView.getSelectionModel().selectNext();
                    });

                });

                // Delete Firebird Backup Archive
                if (!Data.isFbkBesideFdb() && Objects.nonNull(Data.getFbkRootPath())) {
                    // The .fbk folder is removed only when every product succeeded. A failed task
                    // ends before this point, so the folder is left in place.
                    try {
                        updateMessage("Lösche Ordner \"" + Data.getFbkRootPath() + "\"");

                        LOG.info("Lösche Ordner \"" + Data.getFbkRootPath() + "\"");

                        FileUtils.deleteDirectory(Data.getFbkRootPath().toFile());
                    } catch (IOException e) {
                        updateMessage(e.getLocalizedMessage());

                        LOG.error("Ordner \"" + Data.getFbkRootPath() + "\" konnte nicht gelöscht werden", e);
                    }
                }

                // Re-enables "Beenden" after a full run. The error listener does the same after a
                // failure.
                Platform.runLater(() -> nextButton.getButton().setDisable(false));

                return null;
            }

        };

        // updateMessage values are delivered on the JavaFX thread, so the status pane can be set
        // directly.
        task.messageProperty().addListener((observable, oldValue, newValue) -> convertLoadingPane.setStatusText(newValue));
        task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
            // The check also skips null, which the property holds before any failure.
            // Non-Exception throwables, such as errors, are only not handled here.
            if (newValue instanceof Exception thrownException) {
                LOG.error("Es is ein Fehler während der Konvertierung aufgetreten:", thrownException);
                convertLoadingPane.setConvertText(null);
                convertLoadingPane.setStatusText("Es sind Fehler aufgetreten, bitte prüfen Sie das Protokoll!");
                convertLoadingPane.setStatus(EProductConverterGlyphStatus.ERROR);
                // itemIndex was not advanced for the failing product, so this marks that product
                // as failed, not the one after it.
                productList.get(itemIndex.get()).setGlyphStatus(EProductConverterGlyphStatus.ERROR);
                listView.refresh();
                // The revert dialog runs here on the JavaFX thread, and the button is enabled only
                // after the user has answered it.
                tryToRevert(atomicCurrentProductToConvert.get(), finishedProductSet);
                nextButton.getButton().setDisable(false);
            }
        });

        // A daemon thread does not keep the JVM alive, so Platform.exit can end the application
        // even if conversion is still running.
        var thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();

    }

    @Override
    public void update() {
        listView.refresh();
    }

    /**
     * Asks the user to confirm and then reverts from the zip archive. Any path under a finished
     * product is filtered out, so only unfinished work is restored.
     */
    private void tryToRevert(Product product, Set<Product> finishedProductSet) {
        // The product can be null when the task failed before the first product was set, so a
        // generic label is used then.
        final String productText = Objects.nonNull(product) ? "Produkt (" + product.getTypText() + ", " + product.getPath() + ")" : "Produkt";

        UIUtils.alert(Alert.AlertType.CONFIRMATION, "Konvertierung zurücksetzen", "Möchten sie das Fehlerhafte " + productText + " zu dem Ursprung zurücksetzen")
                .showAndWait()
                .filter(ButtonType.OK::equals)
                .ifPresent(buttonType -> {
                    try {
                        // The predicate returns true only for paths outside every finished
                        // product. For example, with finished products at A and B, a path under A
                        // is skipped and one under C is reverted.
                        RevertUtils.revertFromZipPath(Data.getZipPath(), path -> finishedProductSet.stream().noneMatch(finishedProduct -> Paths.get(path.toString()).startsWith(finishedProduct.getPath())));

                        // Success and failure of the revert are shown in the status pane. Failures
                        // are logged, not rethrown.
                        convertLoadingPane.setStatus(EProductConverterGlyphStatus.SUCCESS);
                        convertLoadingPane.setStatusText("Das Fehlerhafte Produkt wurde erfolgreich zurücksetzt");
                    } catch (Exception e) {
                        LOG.error("Es ist ein Fehler während des Zurücksetzen des " + productText + " aufgetreten", e);

                        convertLoadingPane.setStatus(EProductConverterGlyphStatus.ERROR);
                        convertLoadingPane.setStatusText("Es ist ein Fehler während des Zurücksetzen aufgetreten, bitte prüfen Sie das Protokoll!");
                    }
                });
    }

    /**
     * Rewrites sync-info rows in the target database so they point at the converted databases.
     * Nothing happens when the table is missing.
     */
    private void updateDatabaseSyncInfo(Mandant mandant, DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        if (DatabaseUtils.hasTable(databaseConnectionInfo, "GDI$DATENBANK_SYNCINFO")) {

            // try-with-resources closes the manager, and so its use of the database, even if an
            // update throws.
            try (var databaseSyncInfoManager = new DatabaseSyncInfoManager(databaseConnectionInfo)) {
                List<DatabaseSyncInfo> datenbankSyncInfoList = databaseSyncInfoManager.getDatenbankSyncInfoList();

                for (DatabaseSyncInfo datenbankSyncInfo : datenbankSyncInfoList) {
                    // Each row is matched against the mandant's configs by database path and by
                    // host. Both comparisons ignore case.
                    DatabaseServerPathInfo databaseServerPathInfo = datenbankSyncInfo.databaseServerPathInfo();

                    // Passende Datenbank finden
                    for (DatabaseConfig databaseConfig : mandant.getDatabaseConfigList()) {

                        // gleicher Datenbankpfad
                        if (databaseConfig.getDatabasePath().toString().equalsIgnoreCase(databaseServerPathInfo.databasePath())) {

                            // gleicher Host
                            ServerConnectionInfo serverConnectionInfo = databaseConfig.getTargetServer().getServerConnectionInfo();
                            // The row's host is compared with the config's target host, not its
                            // source host.
                            if (serverConnectionInfo.getHost().equalsIgnoreCase(databaseServerPathInfo.host())) {

                                // Keeps the row id and writes the target host, the target port and
                                // the config's path as given. For example, a row (srv, D:\x.fdb)
                                // matching a config D:\X.FDB on target SRV port 3050 becomes (SRV,
                                // 3050, D:\X.FDB).
                                DatabaseSyncInfo newDatenbankSyncInfo = new DatabaseSyncInfo(
                                        datenbankSyncInfo.id(),
                                        new DatabaseServerPathInfo(
                                                serverConnectionInfo.getHost(),
                                                serverConnectionInfo.getPort(),
                                                databaseConfig.getDatabasePath().toString()
                                        )
                                );

                                databaseSyncInfoManager.updateDatenbankSyncInfo(newDatenbankSyncInfo);
                                // The first matching config wins, and later configs are not
                                // checked for this row.
                                break;
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Fills the LIBRARY_NAME of a session only when it is null or blank. Any error is logged and
     * swallowed, so one bad session cannot stop the others.
     */
    private void updateLibraryName(SessionManager sessionManager, SessionEntry sessionEntry, Optional<DatabaseConfig> configOpt) throws SQLException {
        try {
            if (Objects.isNull(sessionEntry.libraryName()) || sessionEntry.libraryName().isBlank()) {
                // The session's own database is queried first. If this returns null, the entry is
                // left unchanged, even when a matching config exists.
                final DatabaseVersionInfo versionInfo = DatabaseUtils.getInfo(DatabaseConnectionInfo.from(sessionEntry));

                if (Objects.nonNull(versionInfo)) {
                    String libraryName = null;

                    // A matching config wins: its target server version decides. Without one, the
                    // version reported by the session's database decides.
                    if (configOpt.isPresent()) {
                        if (configOpt.get().getTargetServer().getVersion().matches(Version.of(2, 5))) {
                            libraryName = "fbclient25.dll";
                        } else if (configOpt.get().getTargetServer().getVersion().matches(Version.of(5, 0))) {
                            libraryName = "fbclient50.dll";
                        }
                    } else {
                        if (versionInfo.databaseVersion().matches(Version.of(2, 5))) {
                            libraryName = "fbclient25.dll";
                        } else if (versionInfo.databaseVersion().matches(Version.of(5, 0))) {
                            libraryName = "fbclient50.dll";
                        }
                    }

                    // Versions other than 2.5 and 5.0 leave libraryName null, and the entry is
                    // still written with that value.
                    sessionManager.updateSessionEntry(sessionEntry.withLibraryName(libraryName));
                }
            }
        } catch (Exception e) {
            LOG.error("Fehler beim Setzen der Session-Eigenschaft \"LIBRARY_NAME\"", e);
        }
    }

    /**
     * Adjusts the mandant's session entries in the main target database: it deletes Lexikon
     * sessions, repoints the SEPA, DB01 and DB02 sessions, and fills missing library names.
     * Nothing is done without a SESSIONNAME table.
     */
    private void updateSessions(Mandant mandant, DatabaseConnectionInfo databaseConnectionInfo) throws Exception {
        String targetHost = databaseConnectionInfo.serverConnectionInfo().getHost();

        if (DatabaseUtils.hasTable(databaseConnectionInfo, "SESSIONNAME")) {
            // The library-name column is added first, because the updates below can write
            // LIBRARY_NAME values.
            DatabaseUtils.addLibraryNameColumn(databaseConnectionInfo);

            try (var sessionManager = new SessionManager(databaseConnectionInfo)) {
                for (SessionEntry sessionEntry : mandant.getSessionEntries()) {
                    // The config matching a session has the same database path and a target host
                    // equal to the session's host. Both compare without case, and the first match
                    // is used.
                    final Optional<DatabaseConfig> configOpt = mandant.getDatabaseConfigList()
                            .stream()
                            .filter(cfg -> cfg.getDatabasePath().toString().equalsIgnoreCase(sessionEntry.databasePath()))
                            .filter(cfg -> cfg.getTargetServer().getServerConnectionInfo().getHost().equalsIgnoreCase(sessionEntry.serverConnectionInfo().getHost()))
                            .findFirst();

                    String sessionHost = sessionEntry.serverConnectionInfo().getHost();

                    if ("GDI$Lexikon".equalsIgnoreCase(sessionEntry.sessionName())) {

                        // Lexikon sessions are removed outright and get no library-name handling.
                        sessionManager.deleteSessionEntry(sessionEntry);

                    } else if ("GDI$SEPA".equalsIgnoreCase(sessionEntry.sessionName())) {

                        // A SEPA session is repointed only when it already points at this main
                        // database, by host and path. It then takes over the main target
                        // connection, and the 5.0 library only when its config's target is 5.0.
                        // Otherwise, only a missing library name is filled in.
                        if (targetHost.equalsIgnoreCase(sessionHost) && databaseConnectionInfo.databasePath().equalsIgnoreCase(sessionEntry.databasePath())) {
                            if (configOpt.isPresent()) {
                                if (configOpt.get().getTargetServer().getVersion().matches(Version.of(5, 0))) {
                                    sessionManager.updateSessionEntry(sessionEntry.with(databaseConnectionInfo).withLibraryName("fbclient50.dll"));
                                } else {
                                    sessionManager.updateSessionEntry(sessionEntry.with(databaseConnectionInfo));
                                }
                            } else {
                                sessionManager.updateSessionEntry(sessionEntry.with(databaseConnectionInfo));
                            }
                        } else {
                            updateLibraryName(sessionManager, sessionEntry, configOpt);
                        }
                        // Host finden
                        // Version prüfen
                        // Wenn passt z.B. SEPA auf DB01  Lib anpassen
                        // Sonst Library_name prüfen ob leer ist

                    } else if ("GDI$DB01".equalsIgnoreCase(sessionEntry.sessionName()) || "GDI$DB02".equalsIgnoreCase(sessionEntry.sessionName())) {
                        // DB01/DB02 sessions are redirected to the target of their matching config
                        // whenever one exists. The library name is set only when the target is
                        // version 5.0.
                        if (configOpt.isPresent()) {
                            if (configOpt.get().getTargetServer().getVersion().matches(Version.of(5, 0))) {
                                sessionManager.updateSessionEntry(sessionEntry.with(configOpt.get().getTargetDatabaseConnectionInfo()).withLibraryName("fbclient50.dll"));
                            } else {
                                sessionManager.updateSessionEntry(sessionEntry.with(configOpt.get().getTargetDatabaseConnectionInfo()));
                            }

                        } else {
                            updateLibraryName(sessionManager, sessionEntry, configOpt);
                        }

                    } else {
                        // Every other session keeps its connection and only gets a missing library
                        // name filled in.
                        updateLibraryName(sessionManager, sessionEntry, configOpt);
                    }


                }
            }


        }

    }

}
