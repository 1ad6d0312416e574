/*
 * Provides the wizard page where the user picks the ZIP archive location, chooses whether
 * Firebird's temporary files go beside the databases or beside the archive, and sees how much
 * space each disk will need. Choosing a file sets the archive path and a temp folder path derived
 * from it; both drive bound UI text and a recalculation of the disk usage table, and switching the
 * optimization recalculates it as well. The next button stays disabled until a calculation
 * succeeds with positive free space on every disk. On click it copies the choices into Data and
 * moves to the converter page for the current mode. Whether DB configs exist decides that mode
 * throughout: products versus databases, and which pages back and next lead to.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.backupfolder_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.FirebirdKonvertierungsToolApplication;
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

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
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
	 * Single shared instance built once at class load; the constructor is private.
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
	 * Chosen archive path, null until a file is picked in the save dialog; its null check is how
	 * the page tells whether a path exists yet.
	 */
	private final ObjectProperty<Path> pathProperty = new SimpleObjectProperty<>();
	/**
	 * Archive path passed through FileUtils.removeExtension, always set together with pathProperty
	 * and shown as the temp folder for the space option.
	 */
	private final ObjectProperty<Path> fbkRootPathProperty = new SimpleObjectProperty<>();
	/**
	 * Starts true to match the Performance button selected in the constructor, because the
	 * listener that updates this property is only added afterwards in setupFileChooser.
	 */
	private final BooleanProperty fbkBesideFdbProperty = new SimpleBooleanProperty(true);

	private final ExtendedVBox vBoxSettings = new ExtendedVBox(UIConstants.PADDING_TB_10_20, UIConstants.SPACING_10, Pos.CENTER_LEFT);
	private final Label settingsLabel = new Label("Weitere Einstellungen:");
	private final CheckBox rebuildOldCheckBox = new CheckBox("Quelldatenbanken neuaufbauen");

	private final Label zipPathInfoLabel = new Label(TextProvider.ZIP_PATH_INFO);

	private BackupFolderSelectionScene() {
		pathBox.add(pathTextField, Priority.ALWAYS);
		pathBox.add(chooseFileButton, Priority.NEVER);

		hBoxRadioGroup.add(optimizationLabel, Priority.NEVER);
		hBoxRadioGroup.add(radioButtonSpeed, Priority.NEVER);
		hBoxRadioGroup.add(radioButtonSpace, Priority.NEVER);
		hBoxRadioGroup.add(infoGlyph, Priority.NEVER);

		settingsLabel.setUnderline(true);
		vBoxSettings.add(settingsLabel, Priority.NEVER);
		vBoxSettings.add(rebuildOldCheckBox, Priority.NEVER);

		vBox.add(zipPathInfoLabel, Priority.ALWAYS);
		vBox.add(pathBox, Priority.NEVER);
		vBox.add(hBoxRadioGroup, Priority.NEVER);
		vBox.add(diskUsageTable, Priority.ALWAYS);
		vBox.add(vBoxSettings, Priority.NEVER);

		mainLayout.setCenter(vBox);

		pathTextField.setEditable(false);
		pathTextField.autosize();
		pathTextField.setPromptText("Bitte wählen Sie einen Speicherort für die Datensicherung aus:");
		// map yields null while no path is set, so the field stays empty and its prompt text
		// shows.
		pathTextField.textProperty().bind(pathProperty.map(Path::toString));

		chooseFileButton.autosize();

		radioButtonSpeed.setToggleGroup(toggleGroup);
		radioButtonSpace.setToggleGroup(toggleGroup);
		// The tooltip is attached only once a temp folder path exists, because map gives null
		// before that.
		radioButtonSpace.tooltipProperty().bind(fbkRootPathProperty.map(__ -> pathTooltip));
		pathTooltip.textProperty().bind(fbkRootPathProperty.map(Path::toString).map(path -> "Temp-Ordner: " + path));

		// Runs before the toggle listener exists, so this default selection neither logs nor
		// triggers a recalculation.
		toggleGroup.selectToggle(radioButtonSpeed);

		// With DB configs the rebuild choice is made per database, so the global box is shown
		// indeterminate and locked; without them it mirrors the stored flag. update applies the
		// same rule again.
		if (Data.getDbConfigs().isEmpty()) {
			rebuildOldCheckBox.setSelected(Data.isRebuildOld());
		} else {
			rebuildOldCheckBox.setIndeterminate(true);
			rebuildOldCheckBox.setDisable(true);
		}

		infoGlyph.setTextFill(Color.STEELBLUE);
		infoGlyph.setCursor(Cursor.HAND);
		infoGlyph.setFontSize(18);
		infoGlyph.setOnMouseClicked(e -> {
			var alert = UIUtils.alert(Alert.AlertType.INFORMATION, null, """
					Performance (Standard):
									
					Diese Option ist in fast allen Fällen die beste Wahl. Hierbei werden die temporären Dateien von Firebird im selben Verzeichnis wie die Datenbank erstellt. Dadurch müssen keine Dateiberechtigungen geprüft werden und es wird kein zusätzlicher temporärer Speicherplatz auf einem anderen Datenträger benötigt.

					Speicherplatz:

					Diese Option eignet sich, wenn der Speicherplatz auf dem Datenträger, auf dem die Datenbank liegt, knapp bemessen ist. Hierbei werden die temporären Dateien von Firebird im selben Verzeichnis wie das oben angegebene Sicherungsarchiv erstellt. Dafür müssen Sie sicherstellen, dass der Firebird Server entsprechende Schreibrechte besitzt. Zudem können Performance-Einbußen auftreten, weil die Daten zwischen zwei verschiedenen Datenträgern hin- und hergeschoben werden müssen.
										""");
			alert.setGraphic(null);
			alert.show();
		});

		// Stays disabled until a path has been chosen and reloadDiskUsageTable finds free space on
		// every disk.
		nextButton.getButton().setDisable(true);
		nextButton.getButton().setText("Konvertierung starten");
		// Back and next both branch on whether DB configs exist: product mode versus database
		// mode.
		prevButton.getButton().setOnAction(e -> {
			if (Data.getDbConfigs().isEmpty()) {
				UIUtils.changeScene(ProductSelectionScene.INSTANCE);
			} else {
				UIUtils.changeScene(DBSelectionScene.INSTANCE);
			}
		});
		nextButton.getButton().setOnAction(e -> {
			Path path = pathProperty.get();
			LOG.info("Sicherungspfad: \"{}\"", path);

			Path fbkRootPath = fbkRootPathProperty.get();
			LOG.info("FBK-Ordner: \"{}\"", fbkRootPath);

			boolean fbkBesideFdb = fbkBesideFdbProperty.get();
			LOG.info("Optimierung: \"{}\"", fbkBesideFdb ? "Performance" : "Speicherplatz");

			// The box is indeterminate only in database mode; the global flag is then stored as
			// false and the choice is left to each database.
			if (rebuildOldCheckBox.isIndeterminate()) {
				LOG.info("Neuaufbau der Quelldatenbanken: \"{}\"", "Individuell je Datenbank");
				Data.setRebuildOld(false);
			} else {
				boolean rebuildOld = rebuildOldCheckBox.isSelected();
				LOG.info("Neuaufbau der Quelldatenbanken: \"{}\"", rebuildOld ? "Ja" : "Nein");
				Data.setRebuildOld(rebuildOld);
			}

			// Data is written only here, so leaving the page any other way keeps the previous
			// values.
			Data.setFbkRootPath(fbkRootPath);
			Data.setZipPath(path);
			Data.setFbkBesideFdb(fbkBesideFdb);

			if (Data.getDbConfigs().isEmpty()) {
				UIUtils.changeScene(ProductConverterScene.INSTANCE);
			} else {
				UIUtils.changeScene(DBConverterScene.INSTANCE);
			}
		});

		setupFileChooser();
	}

	/**
	 * Re-applies the mode-dependent checkbox rule each time the page is updated, and refreshes the
	 * table.
	 */
	@Override
	public void update() {
		diskUsageTable.refresh();
		// The selection may have changed since a path was chosen, so the sizes are recalculated.
		if (pathProperty.isNotNull().get()) {
			reloadDiskUsageTable();
		}

		if (Data.getDbConfigs().isEmpty()) {
			rebuildOldCheckBox.setSelected(Data.isRebuildOld());
		} else {
			rebuildOldCheckBox.setIndeterminate(true);
			rebuildOldCheckBox.setDisable(true);
		}
	}

	/**
	 * Sums the bytes each disk must hold, keyed by file store: from the selected products'
	 * controllers, or in database mode from each config whose controller is a
	 * CustomDatabaseConfigController and reports a store. Other configs add nothing. Once a path
	 * exists, the archive and its temp files are added, and each map entry then becomes one table
	 * row.
	 */
	private List<DiskUsage> getCalculatedSelectedBackupSpace() throws IOException {
		Map<FileStore, Long> sizeByStore = new HashMap<>();

		if (Data.getDbConfigs().isEmpty()) {
			for (Product product : Data.getProducts(Product::isSelected)) {
				try {
					Map<FileStore, Long> productMap = product.getController().getFileStores();
					// compute adds to an existing entry or starts a new one, so two products on
					// the same disk yield one summed value.
					productMap.entrySet().forEach(entry -> sizeByStore.compute(entry.getKey(), (fs, oldSize) -> {
						if (Objects.isNull(oldSize)) {
							return entry.getValue();
						}
						return oldSize + entry.getValue();
					}));
				} catch (IOException e) {
					LOG.error("Fehler beim Berechnen der Speicherplatzaufteilung", e);
					throw e;
				}
			}
		} else {
			for (var cfg : Data.getDbConfigs()) {
				if (cfg.getController() instanceof CustomDatabaseConfigController controller) {
					controller.getFileStore().ifPresent(pair -> sizeByStore.compute(pair.getKey(), (key, oldSize) -> {
						if (Objects.isNull(oldSize)) {
							return pair.getValue();
						}
						return oldSize + pair.getValue();
					}));
				}
			}
		}
		if (pathProperty.isNotNull().get()) {
			Path path = pathProperty.get();
			// The parent folder is queried because the archive file itself need not exist yet.
			FileStore fileStore = Files.getFileStore(path.getParent());

			// Taken before the doubling below, so the archive term always uses the plain database
			// sizes.
			long total = sizeByStore.values().stream().reduce(0L, Long::sum);
			long tempFilesSize;
			// Performance: temp files next to the databases; Speicherplatz: temp files next to the archive
			if (radioButtonSpeed.isSelected()) {
				// Performance: each database disk needs room for its data plus an equal-sized temp
				// copy. Example: 10 GB on C with the archive on D gives C 20 GB and D 10 GB;
				// Speicherplatz gives C 10 GB and D 20 GB.
				for (FileStore store : sizeByStore.keySet()) {
					sizeByStore.compute(store, (fs, oldSize) -> oldSize * 2L);
				}
				tempFilesSize = 0;
			} else {
				tempFilesSize = total;
			}

			// The archive disk gets room for the archive (total) plus, for Speicherplatz, the temp
			// files; orElse covers a disk holding no database. With databases and archive both on
			// C, both options give C 30 GB in the example above.
			sizeByStore.compute(fileStore, (fs, oldSize) -> Optional.ofNullable(oldSize).orElse(0L) + total + tempFilesSize);
		}

		List<DiskUsage> diskUsageList = new ArrayList<>();
		sizeByStore.entrySet().forEach(entry -> {
			try {
				diskUsageList.add(convertFileStoreToDiskUsage(entry.getKey(), entry.getValue()));
			} catch (IOException e) {
				LOG.error("Fehler beim Berechnen der Speicherplatzaufteilung", e);
				// forEach cannot throw a checked exception, so it is wrapped; reloadDiskUsageTable
				// catches both forms.
				throw new UncheckedIOException(e);
			}
		});
		return diskUsageList;
	}

	/**
	 * Free space is the usable space minus the required bytes, so it becomes zero or negative when
	 * the need is not met; the next button and the row colours test exactly this value.
	 */
	private DiskUsage convertFileStoreToDiskUsage(FileStore fileStore, long size) throws IOException {
		String name = fileStore.toString();
		long usedSpace = fileStore.getTotalSpace() - fileStore.getUsableSpace();
		long freeSpace = fileStore.getUsableSpace() - size;
		return new DiskUsage(name, SpaceInfo.of(fileStore.getTotalSpace()), SpaceInfo.of(usedSpace), SpaceInfo.of(size), SpaceInfo.of(freeSpace));
	}

	/**
	 * Default file name offered in the save dialog, stamped with local time down to the second.
	 */
	private String getDefaultZipName() {
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss"));
		return "GDI-FB-BACKUP-" + now + ".zip";
	}

	private void reloadDiskUsageTable() {
		try {
			List<DiskUsage> diskUsageList = getCalculatedSelectedBackupSpace();
			diskUsageTable.getItems().setAll(diskUsageList);
			diskUsageTable.refresh();
			// anyMatch on an empty list is false, so with no rows at all the button is enabled.
			nextButton.getButton().setDisable(diskUsageList.stream().anyMatch(diskUsage -> diskUsage.freeSpace().size() <= 0));
			nextButton.setDisabledInfoText("Die benötigte Speicherkapazität für das Backup überschreitet die Speicherkapazität des ausgewählten Datenträgers");
		} catch (IOException | UncheckedIOException ex) {
			// On failure the table is emptied and the button is disabled, as no space was checked.
			diskUsageTable.getItems().clear();
			nextButton.getButton().setDisable(true);
			LOG.error(ex);
		}
	}

	private void setupFileChooser() {
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("ZIP Archive", "*.zip"));
		fileChooser.setTitle("Bitte wählen Sie einen Speicherort für die Datensicherung aus:");

		chooseFileButton.setOnAction(e -> {
			// Opens in the last used folder if one is stored; the chosen file's parent is stored
			// back below.
			Optional.ofNullable(Data.getLastDirectory()).ifPresent(fileChooser::setInitialDirectory);
			fileChooser.setInitialFileName(getDefaultZipName());

			File file = fileChooser.showSaveDialog(FirebirdKonvertierungsToolApplication.PRIMARY_STAGE);
			// showSaveDialog returns null on cancel, which leaves the previous choice and table
			// untouched.
			if (Objects.nonNull(file)) {
				Optional.ofNullable(file.getParentFile()).ifPresent(Data::setLastDirectory);
				Path path = file.toPath();
				Path fbkRootPath = FileUtils.removeExtension(path);
				pathProperty.set(path);
				fbkRootPathProperty.set(fbkRootPath);
				reloadDiskUsageTable();

				LOG.info("Es wurde ein neuer Sicherungspfad gewählt \"{}\"", path);
				LOG.info("Es wurde ein neuer FBK-Ordner gewählt \"{}\"", fbkRootPath);
			}
		});
		// Fires after the new toggle is selected, so the recalculation reads the new state through
		// radioButtonSpeed. If newValue is null, Objects.equals gives false, which counts as
		// Speicherplatz.
		toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			Path path = pathProperty.get();
			if (Objects.nonNull(path)) {
				reloadDiskUsageTable();
			}
			boolean fbkBesideFdb = Objects.equals(newValue, radioButtonSpeed);
			fbkBesideFdbProperty.set(fbkBesideFdb);
			LOG.info("Es wurde eine andere Optimierung ausgewählt: \"{}\"", fbkBesideFdb ? "Performance" : "Speicherplatz");
		});
	}

}
