/*
 * Shows the page where the user picks where the backup ZIP goes and whether Firebird's temporary
 * files sit beside the databases (performance) or beside the archive (space). Choosing a file or
 * switching the optimisation recomputes how many bytes each drive needs, using the selected
 * products when Data holds no database configs and the custom database configs otherwise. The
 * results fill the disk usage table, and the start button stays disabled while any drive would
 * have no free space left. When the check passes, the ZIP path and the derived backup root path
 * are written to Data, and each optimisation change writes the fbkBesideFdb flag to Data.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.backupfolder_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.FirebirdKonvertierungsToolApplication;
import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.controller.CustomDatabaseConfigController;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.ui.BaseScene;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;
import de.torrono.firebird_konvertierungs_tool.ui.page.db_converter.DBConverterScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.db_selection.DBSelectionScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.product_converter.ProductConverterScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.product_selection.ProductSelectionScene;
import de.torrono.firebird_konvertierungs_tool.utils.FileUtils;
import de.torrono.firebird_konvertierungs_tool.utils.TextProvider;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.glyphfont.FontAwesome;

public class BackupFolderSelectionScene extends BaseScene {
    /**
     * Single shared instance built when the class loads; the constructor is private, so other
     * scenes navigate here through this field.
     */
    public static final BackupFolderSelectionScene INSTANCE = new BackupFolderSelectionScene();
    private static final Logger LOG = LogManager.getLogger(BackupFolderSelectionScene.class);
    private final ExtendedVBox vBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10, UIConstants.SPACING_10, Pos.TOP_LEFT);
    private final ExtendedHBox pathBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER_LEFT);
    private final ExtendedHBox hBoxRadioGroup = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER_LEFT);
    private final TextField pathTextField = new TextField();
    private final Button chooseFileButton = new Button("...");
    private final ToggleGroup toggleGroup = new ToggleGroup();
    private final Label optimizationLabel = new Label("Optimiert für:");
    private final Tooltip pathTooltip = new Tooltip();
    private final RadioButton radioButtonSpeed = new RadioButton("Performance");
    private final RadioButton radioButtonSpace = new RadioButton("Speicherplatz");
    private final FontAwesomeGlyph infoGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.INFO_CIRCLE);
    private final FileChooser fileChooser = new FileChooser();
    private final DiskUsageTable diskUsageTable = new DiskUsageTable();
    /**
     * ZIP path chosen in the file dialog; it is null until a file is chosen and gates every
     * recalculation.
     */
    private final ObjectProperty<Path> pathProperty = new SimpleObjectProperty<>();
    /**
     * The ZIP path after FileUtils.removeExtension, set together with pathProperty; it feeds only
     * the space option's tooltip here and is passed on to Data.
     */
    private final ObjectProperty<Path> fbkRootPathProperty = new SimpleObjectProperty<>();
    private final Label zipPathInfoLabel = new Label(TextProvider.ZIP_PATH_INFO);

    private BackupFolderSelectionScene() {
        // Initialize layout for this scene
        this.pathBox.add(this.pathTextField, Priority.ALWAYS);
        this.pathBox.add(this.chooseFileButton, Priority.NEVER);

        this.hBoxRadioGroup.add(this.optimizationLabel, Priority.NEVER);
        this.hBoxRadioGroup.add(this.radioButtonSpeed, Priority.NEVER);
        this.hBoxRadioGroup.add(this.radioButtonSpace, Priority.NEVER);
        this.hBoxRadioGroup.add(this.infoGlyph, Priority.NEVER);

        this.vBox.add(this.zipPathInfoLabel, Priority.ALWAYS);
        this.vBox.add(this.pathBox, Priority.NEVER);
        this.vBox.add(this.hBoxRadioGroup, Priority.NEVER);
        this.vBox.add(this.diskUsageTable, Priority.ALWAYS);
        this.mainLayout.setCenter(this.vBox);

        // Initialize custom interface
        pathTextField.setEditable(false);
        pathTextField.autosize();
        pathTextField.setPromptText("Bitte wählen Sie einen Speicherort für die Datensicherung aus:");
        // The field is read-only and bound, so the file chooser is the only way to set the path;
        // while pathProperty is null the mapped text is null and the prompt stays visible.
        pathTextField.textProperty().bind(pathProperty.map(Path::toString));
        chooseFileButton.autosize();

        radioButtonSpeed.setToggleGroup(toggleGroup);
        radioButtonSpace.setToggleGroup(toggleGroup);
        // Mapping a null root path yields null, so the space option shows no tooltip until a file
        // has been chosen.
        radioButtonSpace.tooltipProperty().bind(fbkRootPathProperty.map(p -> pathTooltip));
        pathTooltip.textProperty().bind(fbkRootPathProperty.map(Path::toString).map(s -> "Temp-Ordner: " + s));
        // Performance is the default; the toggle listener is added later in setupFileChooser, so
        // this initial selection does not trigger it.
        toggleGroup.selectToggle(radioButtonSpeed);

        this.infoGlyph.setTextFill(Color.STEELBLUE);
        this.infoGlyph.setCursor(Cursor.HAND);
        this.infoGlyph.setFontSize(18);
        this.infoGlyph.setOnMouseClicked(event -> {
            final Alert alert = UIUtils.alert(Alert.AlertType.INFORMATION, null, """
                Performance (Standard):

                Diese Option ist in fast allen Fällen die beste Wahl. Hierbei werden die temporären Dateien von Firebird im selben Verzeichnis wie die Datenbank erstellt. Dadurch müssen keine Dateiberechtigungen geprüft werden und es wird kein zusätzlicher temporärer Speicherplatz auf einem anderen Datenträger benötigt.

                Speicherplatz:

                Diese Option eignet sich, wenn der Speicherplatz auf dem Datenträger, auf dem die Datenbank liegt, knapp bemessen ist. Hierbei werden die temporären Dateien von Firebird im selben Verzeichnis wie das oben angegebene Sicherungsarchiv erstellt. Dafür müssen Sie sicherstellen, dass der Firebird Server entsprechende Schreibrechte besitzt. Zudem können Performance-Einbußen auftreten, weil die Daten zwischen zwei verschiedenen Datenträgern hin- und hergeschoben werden müssen.
                """);
            alert.setGraphic(null);
            alert.show();
        });

        // Stays disabled until a file is chosen and reloadDiskUsageTable finds enough space on
        // every drive.
        nextButton.getButton().setDisable(true);
        nextButton.getButton().setText("Konvertierung starten");
        // An empty config list means the product flow is active, so going back leads to product
        // selection; otherwise it leads to database selection.
        prevButton.getButton().setOnAction((e) -> {
            if (Data.getDbConfigs().isEmpty()) {
                UIUtils.changeScene(ProductSelectionScene.INSTANCE);
            } else {
                UIUtils.changeScene(DBSelectionScene.INSTANCE);
            }
        });
        // Uses the same test as the back button to choose between the product and the database
        // conversion page.
        nextButton.getButton().setOnAction((e) -> {
            if (Data.getDbConfigs().isEmpty()) {
                UIUtils.changeScene(ProductConverterScene.INSTANCE);
            } else {
                UIUtils.changeScene(DBConverterScene.INSTANCE);
            }
        });

        setupFileChooser();
    }

    @Override
    public void update() {
        // Redraws the current rows. Sizes are recalculated when a path or an optimisation is
        // chosen, and here, as the selection may have changed since.
        diskUsageTable.refresh();
        // Without a chosen path there is nothing to add for the archive, so the table keeps its
        // current rows.
        if (pathProperty.isNotNull().get()) {
            reloadDiskUsageTable();
        }
    }

    /**
     * Builds a map from drive to required bytes, in which entries for the same FileStore are
     * summed, then adds the archive's needs to the drive holding the ZIP.
     */
    private List<DiskUsage> getCalculatedSelectedBackupSpace() throws IOException {
        final Map<FileStore, Long> map = new HashMap<>();
        if (Data.getDbConfigs().isEmpty()) {


            for (Product product : Data.getProducts(Product::isSelected)) {
                try {
                    final Map<FileStore, Long> productMap = product.getController().getFileStores();
                    // compute inserts the product's size for a drive seen first and adds it to the
                    // running sum otherwise.
                    productMap.entrySet().forEach(entry -> map.compute(entry.getKey(), (fs, oldSize) -> {
                        if (Objects.isNull(oldSize)) {
                            return entry.getValue();
                        }
                        return oldSize + entry.getValue();
                    }));
                } catch (IOException e) {
                    LOG.error("Fehler beim Berechnen der Speicherplatzaufteilung", e);
                    // Rethrown so reloadDiskUsageTable clears the table and keeps the start button
                    // disabled.
                    throw e;
                }
            }
        } else {
            for (CustomDatabaseConfig cfg : Data.getDbConfigs()) {
                // Configs with any other controller type are skipped, and an empty Optional from
                // getFileStore adds nothing.
                if (cfg.getController() instanceof CustomDatabaseConfigController controller) {
                    controller.getFileStore().ifPresent(pair -> map.compute(pair.getKey(), (fileStore, oldSize) -> {
                        if (Objects.isNull(oldSize)) {
                            return pair.getValue();
                        }
                        return oldSize + pair.getValue();
                    }));
                }
            }
        }
        if (pathProperty.isNotNull().get()) {
            final Path path = pathProperty.get();
            // Looks up the drive of the parent directory, because the ZIP file itself does not
            // exist yet when it is chosen.
            final FileStore fileStore = Files.getFileStore(path.getParent());
            // Sum of all database sizes before any doubling; it serves as the archive size and as
            // the space mode's temporary file size.
            final long total = map.values()
                .stream()
                .reduce(0L, Long::sum);
            long tempFilesSize;
            if (radioButtonSpeed.isSelected()) {
                // In performance mode the temporary files sit beside each database, so every
                // database drive needs twice its size.
                for (FileStore store : map.keySet()) {
                    map.compute(store, (fs, oldSize) -> oldSize * 2);
                }
                tempFilesSize = 0L;
            } else {
                tempFilesSize = total;
            }
            // Adds the archive size (total) to the target drive, plus the temporary backup files
            // (tempFilesSize) in space mode. With 10 GB of databases on C: and the archive on D:,
            // performance gives C: 20 GB and D: 10 GB, while space mode gives C: 10 GB and D: 20
            // GB. If the archive is also on C:, performance gives C: 30 GB.
            map.compute(fileStore, (fs, oldSize) -> Optional.ofNullable(oldSize).orElse(0L) + total + tempFilesSize);
        }
        // One row per drive in the map; the order follows the HashMap and is not fixed.
        final List<DiskUsage> diskUsageList = new ArrayList<>();
        map.entrySet().forEach(entry -> {
            try {
                diskUsageList.add(this.convertFileStoreToDiskUsage(entry.getKey(), entry.getValue()));
            } catch (IOException e) {
                LOG.error("Fehler beim Berechnen der Speicherplatzaufteilung", e);
                // forEach lambdas cannot throw checked exceptions, so the IOException leaves this
                // method wrapped as an UncheckedIOException.
                throw new UncheckedIOException(e);
            }
        });
        return diskUsageList;
    }

    /**
     * Turns a drive and its required bytes into a table row, reading total and usable space from
     * the FileStore.
     */
    private DiskUsage convertFileStoreToDiskUsage(FileStore fileStore, long size) throws IOException {
        final String name = fileStore.toString();
        // Used space counts everything not usable, so space reserved by the file system shows as
        // used.
        final long usedSpace = fileStore.getTotalSpace() - fileStore.getUsableSpace();
        // Can become negative: with 100 GB usable and 120 GB required the row shows -20 GB free,
        // which disables the start button.
        final long freeSpace = fileStore.getUsableSpace() - size;
        return new DiskUsage(
            name,
            SpaceInfo.of(fileStore.getTotalSpace()),
            SpaceInfo.of(usedSpace),
            SpaceInfo.of(size),
            SpaceInfo.of(freeSpace)
        );
    }

    private String getDefaultZipName() {
        // Hyphen-separated year-to-second stamp, so dialogs opened in different seconds suggest
        // different names.
        final String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss"));
        return "GDI-FB-BACKUP-" + now + ".zip";
    }

    /**
     * Recalculates the rows, enables or disables the start button from them and stores the paths
     * in Data when the check passes.
     */
    private void reloadDiskUsageTable() {
        try {
            final List<DiskUsage> diskUsageList = getCalculatedSelectedBackupSpace();
            // setAll replaces earlier rows, so drives that no longer need space disappear.
            this.diskUsageTable.getItems().setAll(diskUsageList);
            this.diskUsageTable.refresh();

            // A row with exactly zero bytes left also blocks the start; an empty list leaves the
            // button enabled.
            nextButton.getButton().setDisable(diskUsageList.stream().anyMatch(diskUsage -> diskUsage.freeSpace().size() <= 0L));
            // Set on every reload, whatever the outcome of the check.
            nextButton.setDisabledInfoText("Die benötigte Speicherkapazität für das Backup überschreitet die Speicherkapazität des ausgewählten Datenträgers");
            // The chosen paths only reach Data when the space check passed.
            if (!nextButton.getButton().isDisable() && pathProperty.isNotNull().get()) {
                Data.setFbkRootPath(fbkRootPathProperty.get());
                Data.setZipPath(pathProperty.get());
            }
        } catch (IOException | UncheckedIOException ex) {
            // Also reached through the UncheckedIOException raised in the row conversion lambda;
            // clearing avoids stale rows next to a disabled button.
            diskUsageTable.getItems().clear();
            // No space was checked, so the conversion cannot start.
            nextButton.getButton().setDisable(true);
            LOG.error(ex);
        }
    }

    private void setupFileChooser() {
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("ZIP Archive", "*.zip"));
        fileChooser.setTitle("Bitte wählen Sie einen Speicherort für die Datensicherung aus:");
        chooseFileButton.setOnAction(e -> {
            // Reopens the dialog in the directory of the last chosen file, if one is known in
            // Data.
            Optional.ofNullable(Data.getLastDirectory()).ifPresent(fileChooser::setInitialDirectory);
            // A new timestamped name is suggested on each opening.
            fileChooser.setInitialFileName(this.getDefaultZipName());
            final File file = fileChooser.showSaveDialog(FirebirdKonvertierungsToolApplication.PRIMARY_STAGE);
            // showSaveDialog returns null when the user cancels, in which case the earlier choice
            // stays in place.
            if (Objects.nonNull(file)) {
                Optional.ofNullable(file.getParentFile()).ifPresent(Data::setLastDirectory);
                final Path path = file.toPath();
                final Path fbkRootPath = FileUtils.removeExtension(path);
                // Both properties are set before the reload, because the calculation reads
                // pathProperty and the Data update reads both.
                pathProperty.set(path);
                fbkRootPathProperty.set(fbkRootPath);
                reloadDiskUsageTable();
                // Repeats the Data update already done in reloadDiskUsageTable and logs the new
                // path when the space check passed.
                if (!nextButton.getButton().isDisable()) {
                    Data.setFbkRootPath(fbkRootPath);
                    Data.setZipPath(path);
                    LOG.info("Es wurde ein neuer Sicherungspfad gewählt \"{}\"", path);
                }
            }
        });
        // Changing the optimisation shifts the temporary file space between the database drives
        // and the archive drive, so the rows are recalculated once a path exists.
        this.toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            final Path path = pathProperty.get();
            if (Objects.nonNull(path)) {
                this.reloadDiskUsageTable();
            }
            // Only the performance button counts as true; any other value, including null, selects
            // the space mode.
            final boolean fbkBesideFdb = Objects.equals(newValue, radioButtonSpeed);
            Data.setFbkBesideFdb(fbkBesideFdb);
            LOG.info("Es wurde eine andere Optimierung ausgewählt: \"{}\"", fbkBesideFdb ? "Performance" : "Speicherplatz");
        });

    }
}
