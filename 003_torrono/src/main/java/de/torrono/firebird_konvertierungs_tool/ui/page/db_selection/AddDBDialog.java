/*
 * Modal dialog that lets the user pick a source and a target Firebird server, a database file, and
 * the backup/restore and UDF options, then adds a new database config to Data's list. The source
 * choices come from servers that have no error and report a version. Choosing a source fills the
 * target box with the first selected server on the same host. Pressing the add button checks the
 * inputs in a fixed order and shows the first problem in a red label. Otherwise it fills the
 * dialog's single config and loads the database version on a daemon thread, and only if that
 * succeeds is the config appended and the dialog closed.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;
import de.torrono.firebird_konvertierungs_tool.ui.LoadingButton;

import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

import static de.torrono.firebird_konvertierungs_tool.Data.*;
import static de.torrono.firebird_konvertierungs_tool.constants.UIConstants.PADDING_TRBL_10;
import static de.torrono.firebird_konvertierungs_tool.constants.UIConstants.SPACING_10;
import static de.torrono.firebird_konvertierungs_tool.constants.UIConstants.SPACING_5;
import static de.torrono.firebird_konvertierungs_tool.utils.IconProvider.*;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static javafx.geometry.Insets.EMPTY;

public class AddDBDialog extends Stage {

    private final Label sourceServerLabel;
    private final ComboBox<ServerInfo> sourceServerComboBox;
    private final Label targetServerLabel;
    private final ComboBox<ServerInfo> targetServerComboBox;
    private final Label pathLabel;
    private final Label backupRestoreLabel;
    private final Label udfConvertLabel;
    private final TextField pathTextField;
    private final Glyph folderGlyph;
    private final Button pathButton;
    private final CheckBox backupRestoreCheckBox;
    private final CheckBox udfConvertCheckBox;

    private final ExtendedVBox vBox;
    private final ExtendedHBox pathBox;
    private final ExtendedVBox vBox1;
    private final ExtendedVBox vBox2;
    private final ExtendedHBox buttonBox;

    private final Scene scene;

    /**
     * Starts hidden and then shows either a validation message or the task's exception text.
     */
    private final Label errorLabel;
    private final Glyph plusGlyph;
    private final LoadingButton addButton;

    /**
     * One config per dialog. Each add attempt overwrites its fields, so a failed attempt can be
     * retried with changed inputs.
     */
    private final CustomDatabaseConfig databaseConfig;

    public AddDBDialog() {
        sourceServerLabel = new Label("Aktueller Firebird Server");
        sourceServerComboBox = new ComboBox<>();
        targetServerLabel = new Label("Ziel Firebird Server");
        targetServerComboBox = new ComboBox<>();
        pathLabel = new Label("Datenbankpfad");
        backupRestoreLabel = new Label("Sichern & Wiederherstellen");
        udfConvertLabel = new Label("UDF Konvertieren");
        pathTextField = new TextField();
        folderGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.FOLDER);
        pathButton = new Button(null, folderGlyph);
        backupRestoreCheckBox = new CheckBox("Sichern & Wiederherstellen");
        udfConvertCheckBox = new CheckBox("UDF Konvertieren");
        vBox = new ExtendedVBox(PADDING_TRBL_10, SPACING_10, Pos.TOP_LEFT);
        pathBox = new ExtendedHBox(EMPTY, SPACING_5, Pos.TOP_LEFT);
        vBox1 = new ExtendedVBox(EMPTY, SPACING_10, Pos.TOP_LEFT);
        vBox2 = new ExtendedVBox(EMPTY, SPACING_10, Pos.TOP_LEFT);
        buttonBox = new ExtendedHBox(EMPTY, 0, Pos.CENTER_RIGHT);
        scene = new Scene(vBox, Color.WHITESMOKE);
        errorLabel = new Label("Verbindungsaufbau fehlgeschlagen!");
        plusGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.PLUS);
        addButton = new LoadingButton("Hinzufügen", plusGlyph);

        databaseConfig = new CustomDatabaseConfig();

        // The width is set first because both combo boxes later take their preferred width from
        // getWidth().
        setWidth(400);
        setTitle("GDI Firebird-Konverter - Datenbank hinzufügen");
        getIcons().add(MAIN_ICON);
        initModality(Modality.APPLICATION_MODAL);
        setScene(scene);
        scene.getStylesheets().add(AddDBDialog.class.getResource("/assets/styles.css").toExternalForm());

        sourceServerComboBox.autosize();

        vBox.add(sourceServerLabel, Priority.NEVER);
        vBox.add(sourceServerComboBox, Priority.ALWAYS);

        vBox.add(targetServerLabel, Priority.NEVER);
        vBox.add(targetServerComboBox, Priority.ALWAYS);

        vBox.add(pathLabel, Priority.NEVER);
        vBox.add(pathBox, Priority.NEVER);

        pathBox.add(pathTextField, Priority.ALWAYS);
        pathBox.add(pathButton, Priority.NEVER);

        vBox.add(backupRestoreCheckBox, Priority.NEVER);
        vBox.add(udfConvertCheckBox, Priority.NEVER);
        vBox.add(errorLabel, Priority.NEVER);
        vBox.add(buttonBox, Priority.ALWAYS);

        buttonBox.add(addButton, Priority.NEVER);

        // Offers as source only servers whose connection left no throwable and which reported a
        // version.
        sourceServerComboBox.getItems().setAll(getServers(d -> isNull(d.getThrowable()), d -> nonNull(d.getVersion())));

        // Registered before the selectFirst call below, so the initial selection already fills the
        // target box.
        sourceServerComboBox.getSelectionModel().selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> {
                    if (nonNull(newValue)) {
                        // Target candidates must pass the same checks, be marked selected and
                        // share the source's host, compared case-insensitively. Only the first
                        // match is kept, so the target box holds at most one entry. For example,
                        // with source host "DBHOST", a selected server on "dbhost" becomes the
                        // preselected target.
                        final List<ServerInfo> list = getServers(d -> isNull(d.getThrowable()),
                                d -> nonNull(d.getVersion()),
                                ServerInfo::isSelected,
                                d -> d.getServerConnectionInfo().getHost()
                                        .equalsIgnoreCase(newValue.getServerConnectionInfo().getHost()));
                        if (!list.isEmpty()) {
                            targetServerComboBox.getItems().setAll(list.get(0));
                            targetServerComboBox.getSelectionModel().selectFirst();
                        } else {
                            // No matching server, or no source at all, leaves the target box
                            // empty, and the add button then rejects the input.
                            targetServerComboBox.getSelectionModel().clearSelection();
                            targetServerComboBox.getItems().clear();
                        }
                    } else {
                        targetServerComboBox.getSelectionModel().clearSelection();
                        targetServerComboBox.getItems().clear();
                    }
                });
        sourceServerComboBox.getSelectionModel().selectFirst();
        sourceServerComboBox.setCellFactory(param -> new ServerListCell());
        sourceServerComboBox.setButtonCell(new ServerListCell());
        sourceServerComboBox.setEditable(false);
        sourceServerComboBox.setPrefWidth(getWidth());

        targetServerComboBox.setCellFactory(param -> new ServerListCell());
        targetServerComboBox.setButtonCell(new ServerListCell());
        targetServerComboBox.setEditable(false);
        targetServerComboBox.setPrefWidth(getWidth());

        backupRestoreCheckBox.setSelected(true);
        udfConvertCheckBox.setSelected(true);

        errorLabel.setVisible(false);
        errorLabel.setWrapText(true);
        // Bound to the stage width so long messages wrap. The fixed height reserves room, and
        // since an invisible node still takes layout space, showing the label does not resize the
        // dialog.
        errorLabel.prefWidthProperty().bind(widthProperty());
        errorLabel.setPrefHeight(80);
        errorLabel.setTextFill(Color.RED);

        pathButton.setOnAction(e -> {
            final FileChooser fileChooser = new FileChooser();
            // Starts in the last used folder if one is stored. Cancelling returns null and leaves
            // the path field unchanged; otherwise the chosen file's parent folder is remembered
            // for next time.
            Optional.ofNullable(getLastDirectory()).ifPresent(fileChooser::setInitialDirectory);
            fileChooser.setTitle("Datenbank auswählen");
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("DB", "*.fdb", "*.FDB", "*.gdb", "*.GDB"));
            final File file = fileChooser.showOpenDialog(scene.getWindow());
            if (nonNull(file)) {
                Optional.ofNullable(file.getParentFile()).ifPresent(Data::setLastDirectory);
                pathTextField.setText(file.getAbsolutePath());
            }
        });

        // Default button, so pressing Enter in the dialog triggers the add action.
        addButton.getButton().setDefaultButton(true);
        addButton.getButton().setOnAction(e -> {
            // The checks stop at the first failure, so each later check can assume the earlier
            // ones passed. For example, the version comparison reads both selected items only once
            // both boxes have a selection.
            if (sourceServerComboBox.getSelectionModel().isEmpty()
                    || targetServerComboBox.getSelectionModel().isEmpty()) {
                errorLabel.setVisible(true);
                errorLabel.setText("Bitte wählen Sie zwei Server aus!");
            } else if (!backupRestoreCheckBox.isSelected() && !udfConvertCheckBox.isSelected()) {
                errorLabel.setVisible(true);
                errorLabel.setText("Bitte wählen Sie mindestens eine Aktion aus!");
            } else if (!sourceServerComboBox.getSelectionModel().getSelectedItem().getVersion().onlyMajorMinor()
                    .matches(targetServerComboBox.getSelectionModel().getSelectedItem().getVersion().onlyMajorMinor())
                    && !backupRestoreCheckBox.isSelected()) {
                // Reached when the two servers differ in major.minor version and backup and
                // restore is not ticked. With source 2.5, target 3.0 and only UDF conversion
                // ticked, this message appears, and ticking backup and restore lets the check
                // pass.
                errorLabel.setVisible(true);
                errorLabel.setText("Aufgrund der unterschiedlichen Firebird-Versionen\n muss die Aktion \"Sichern & Wiederherstellen\" aktiviert werden!");
            } else if (isNull(pathTextField.getText()) || pathTextField.getText().isBlank()) {
                errorLabel.setVisible(true);
                errorLabel.setText("Bitte geben Sie eine Datenbank an!");
            } else if (!getDbConfigs(d -> d.getSourceServer() == sourceServerComboBox.getSelectionModel().getSelectedItem(),
                    d -> d.getDatabasePath().equals(Path.of(pathTextField.getText().trim()))).isEmpty()) {
                // Reached when the list already holds a config with the same source server object,
                // compared by reference, and the same trimmed path.
                errorLabel.setVisible(true);
                errorLabel.setText("Diese Datenbank befindet sich bereits in der Auswahl!");
            } else {
                errorLabel.setVisible(false);
                // The button stays disabled while the check runs, so the task cannot be started
                // twice.
                addButton.startLoadingAnimation();
                addButton.getButton().setDisable(true);

                databaseConfig.setSourceServer(sourceServerComboBox.getSelectionModel().getSelectedItem());
                databaseConfig.setSourceServerThrowable(null);
                databaseConfig.setTargetServer(targetServerComboBox.getSelectionModel().getSelectedItem());
                databaseConfig.setTargetServerThrowable(null);
                // Trimmed as in the duplicate check, so the stored path matches what was compared.
                databaseConfig.setDatabasePath(Path.of(pathTextField.getText().trim()));
                databaseConfig.setBackupRestore(backupRestoreCheckBox.isSelected());
                databaseConfig.setUdfConvert(udfConvertCheckBox.isSelected());
                databaseConfig.setSqlDialect(1);

                final Task<Void> task = new Task<>() {
                    @Override
                    protected Void call() {
                        try {
                            // Runs off the FX thread. Missing version info or a dialect of 0
                            // becomes an exception whose message the dialog shows, and SQL errors
                            // are wrapped the same way.
                            databaseConfig.getController().loadDatabaseVersionInfo();
                            if (isNull(databaseConfig.getVersionInfo())) {
                                throw new RuntimeException("Die Datenbank-Version konnte nicht ermittelt werden!");
                            } else if (databaseConfig.getVersionInfo().databaseDialect() == 0) {
                                throw new RuntimeException("Datenbank-Version FB%s ist nicht kompatibel mit der Einstellung\ndes aktuellen Servers"
                                        .formatted(databaseConfig.getVersionInfo().databaseVersion()));
                            }
                        } catch (SQLException ex) {
                            throw new RuntimeException(ex);
                        }
                        return null;
                    }
                };
                // Task properties change on the FX thread, so this listener may touch controls.
                // The true-to-false transition fires once when the task ends, whether it succeeded
                // or failed.
                task.runningProperty().addListener((observable, oldValue, newValue) -> {
                    if (oldValue && !newValue) {
                        addButton.getButton().setDisable(false);
                        addButton.stopLoadingAnimation();
                        // getException is non-null only when call threw, so the else branch means
                        // the version checks passed.
                        if (nonNull(task.getException())) {
                            errorLabel.setVisible(true);
                            errorLabel.setText("Verbindungsaufbau fehlgeschlagen!\n" + task.getException().getLocalizedMessage());
                        } else {
                            // The new config goes at the end of a fresh copy of the list, and that
                            // copy replaces Data's list.
                            final List<CustomDatabaseConfig> list = new ArrayList<>(Data.getDbConfigs());
                            list.add(databaseConfig);
                            setDbConfigs(list);
                            close();
                        }
                    }
                });
                final Thread thread = new Thread(task);
                // Daemon, so a pending check does not keep the JVM alive.
                thread.setDaemon(true);
                thread.start();
            }
        });
    }

}
