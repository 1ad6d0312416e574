/*
 * Shows each database config as one table row, with grouped headers for the source and target
 * server (host, port, major.minor version) followed by database version, path, two boolean flags
 * and a delete cell. Every value column builds its cell through a chain of ObservableValue.map
 * calls or an Optional, so a null anywhere along the chain yields an empty cell or false instead
 * of an exception. Rows are loaded from Data.getDbConfigs() in the constructor; callers must push
 * later changes with getItems().setAll, which the item listener follows by selecting the first
 * row.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseVersionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.nio.file.Path;
import java.util.Optional;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;

public
class DBTable extends TableView<CustomDatabaseConfig> {

    /**
     * Parent header only: it holds the three source columns as children and has no cell value of
     * its own, hence Void.
     */
    private final TableColumn<CustomDatabaseConfig, Void> sourceServerColumn = new TableColumn<>("Aktueller Firebird Server");
    private final TableColumn<CustomDatabaseConfig, String> sourceServerHostColumn = new TableColumn<>("Server");
    private final TableColumn<CustomDatabaseConfig, Integer> sourceServerPortColumn = new TableColumn<>("Port");
    private final TableColumn<CustomDatabaseConfig, String> sourceServerVersionColumn = new TableColumn<>("Version");
    private final TableColumn<CustomDatabaseConfig, Void> targetServerColumn = new TableColumn<>("Ziel Firebird Server");
    private final TableColumn<CustomDatabaseConfig, String> targetServerHostColumn = new TableColumn<>("Server");
    private final TableColumn<CustomDatabaseConfig, Integer> targetServerPortColumn = new TableColumn<>("Port");
    private final TableColumn<CustomDatabaseConfig, String> targetServerVersionColumn = new TableColumn<>("Version");
    private final TableColumn<CustomDatabaseConfig, Version> versionColumn = new TableColumn<>("Datenbank\nVersion");
    private final TableColumn<CustomDatabaseConfig, Path> pathColumn = new TableColumn<>("Datenbank");
    private final TableColumn<CustomDatabaseConfig, Boolean> backupRestoreColumn = new TableColumn<>("Sichern &\nWiederherstellen");
    private final TableColumn<CustomDatabaseConfig, Boolean> udfConvertColumn = new TableColumn<>("UDF\nkonvertieren");
    /**
     * No header text and no value; what each row shows comes entirely from the DeleteCell factory
     * set below.
     */
    private final TableColumn<CustomDatabaseConfig, Void> deleteColumn = new TableColumn<>();

    public
    DBTable() {
        this.autosize();
        this.getItems().setAll(Data.getDbConfigs());
        // selectFirst does nothing while the list is empty, so an empty start leaves no selection
        // until the listener below sees items arrive.
        this.getSelectionModel().selectFirst();
        this.getItems().addListener((ListChangeListener<Object>) change -> {
            // next() must be called before the change is read, and only the first sub-change is
            // checked. A setAll of three items reports from 0 to 3 and selects row 0; appending a
            // fourth item to three reports from 3 and keeps the selection; removing row 0 reports
            // from 0 to 0 and selects nothing.
            if (change.next() && change.getFrom() == 0 && change.getTo() > 0) {
                this.getSelectionModel().selectFirst();
            }
        });

        // Width is shared so that the leaf columns together fill the table. With the maximum
        // widths set at the end, the path column is the only leaf without a cap and takes the
        // remaining space.
        this.setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_ALL_COLUMNS);

        this.sourceServerColumn.getColumns().addAll(this.sourceServerHostColumn, this.sourceServerPortColumn, this.sourceServerVersionColumn);
        this.targetServerColumn.getColumns().addAll(this.targetServerHostColumn, this.targetServerPortColumn, this.targetServerVersionColumn);

        this.getColumns().addAll(this.sourceServerColumn, this.targetServerColumn, this.versionColumn, this.pathColumn, this.backupRestoreColumn, this.udfConvertColumn, this.deleteColumn);

        // The stylesheet is resolved from the classpath; the source and target style classes below
        // are the hooks it uses to style the two server groups.
        this.getStylesheets().add(getClass().getResource("/assets/db-table.css").toExternalForm());

        this.sourceServerColumn.getStyleClass().add("source");
        this.sourceServerHostColumn.getStyleClass().add("source");
        this.sourceServerPortColumn.getStyleClass().add("source");
        this.sourceServerVersionColumn.getStyleClass().add("source");

        // ObservableValue.map skips its function and yields null when its input is null, so a
        // config without a source server or connection info gives a blank cell.
        this.sourceServerHostColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getSourceServer)
                .map(ServerInfo::getServerConnectionInfo)
                .map(ServerConnectionInfo::getHost));
        this.sourceServerPortColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getSourceServer)
                .map(ServerInfo::getServerConnectionInfo)
                .map(ServerConnectionInfo::getPort));
        // The version is cut to major and minor before formatting, so the 70 pixel column shows
        // only those two parts.
        this.sourceServerVersionColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getSourceServer)
                .map(ServerInfo::getVersion)
                .map(Version::onlyMajorMinor)
                .map(Version::toString));

        this.targetServerColumn.getStyleClass().add("target");
        this.targetServerHostColumn.getStyleClass().add("target");
        this.targetServerPortColumn.getStyleClass().add("target");
        this.targetServerVersionColumn.getStyleClass().add("target");

        this.targetServerHostColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getTargetServer)
                .map(ServerInfo::getServerConnectionInfo)
                .map(ServerConnectionInfo::getHost));
        this.targetServerPortColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getTargetServer)
                .map(ServerInfo::getServerConnectionInfo)
                .map(ServerConnectionInfo::getPort));
        this.targetServerVersionColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getTargetServer)
                .map(ServerInfo::getVersion)
                .map(Version::onlyMajorMinor)
                .map(Version::toString));

        this.versionColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getVersionInfo)
                .map(DatabaseVersionInfo::databaseVersion));
        this.pathColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getDatabasePath));

        this.backupRestoreColumn.setCellFactory(param -> new CheckBoxTableCell<>());
        // A fresh property is built per cell from the current flag, and a null row item maps to
        // false; refresh() reruns this factory and so picks up changed flags.
        this.backupRestoreColumn.setCellValueFactory(param -> new SimpleBooleanProperty(Optional.ofNullable(param.getValue())
                .map(CustomDatabaseConfig::isBackupRestore)
                .orElse(false)));

        this.udfConvertColumn.setCellFactory(param -> new CheckBoxTableCell<>());
        this.udfConvertColumn.setCellValueFactory(param -> new SimpleBooleanProperty(Optional.ofNullable(param.getValue())
                .map(CustomDatabaseConfig::isUdfConvert)
                .orElse(false)));

        this.deleteColumn.setCellFactory(param -> new DeleteCell());

        // Pixel caps that the constrained policy respects; each server group, for example, can
        // grow to at most 150 + 70 + 70 = 290.
        this.sourceServerHostColumn.setMaxWidth(150);
        this.sourceServerPortColumn.setMaxWidth(70);
        this.sourceServerVersionColumn.setMaxWidth(70);

        this.targetServerHostColumn.setMaxWidth(150);
        this.targetServerPortColumn.setMaxWidth(70);
        this.targetServerVersionColumn.setMaxWidth(70);

        this.versionColumn.setMaxWidth(95);
        this.backupRestoreColumn.setMaxWidth(135);
        this.udfConvertColumn.setMaxWidth(105);
        this.deleteColumn.setMaxWidth(40);
    }

}
