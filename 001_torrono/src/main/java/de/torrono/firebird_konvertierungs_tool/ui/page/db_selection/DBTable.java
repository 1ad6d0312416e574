/*
 * Shows the database conversion entries held by Data as a JavaFX table and keeps the first row
 * selected after the list is refilled. The constructor loads the rows and builds two grouped
 * header columns, one for the source server and one for the target server, each with host, port
 * and version sub-columns. These are followed by the database version, the path, three checkbox
 * columns and a delete column. Every cell value is derived on demand from the row's
 * CustomDatabaseConfig through chained property maps. Deletion is handled by DeleteCell, which
 * rewrites Data and refills these items.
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

public class DBTable extends TableView<CustomDatabaseConfig> {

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
    private final TableColumn<CustomDatabaseConfig, Boolean> rebuildOldColumn = new TableColumn<>("Quelldatenbank\nneuaufbauen");
    private final TableColumn<CustomDatabaseConfig, Boolean> udfConvertColumn = new TableColumn<>("UDF\nkonvertieren");
    private final TableColumn<CustomDatabaseConfig, Void> deleteColumn = new TableColumn<>();

    public DBTable() {
        autosize();
        // Copies the current configs into the table once; nothing here observes Data afterwards,
        // so DeleteCell pushes changes back in by calling setAll again.
        getItems().setAll(Data.getDbConfigs());
        // On an empty list this selects nothing.
        getSelectionModel().selectFirst();
        // Only the first sub-change is inspected, because next() is called once. A removal has
        // getTo equal to getFrom, so it never matches. The setAll in DeleteCell reports the range
        // 0 to the new size: deleting row 1 of three rows gives from 0 and to 2, and the first row
        // is reselected. If the list becomes empty, to is 0 and the selection stays empty.
        getItems().addListener((ListChangeListener<Object>) change -> {
            if (change.next()) {
                if (change.getFrom() == 0 && change.getTo() > 0) {
                    getSelectionModel().selectFirst();
                }
            }

        });

        // Under this policy the columns share the table width, and the max widths set at the end
        // cap the narrow ones. The path column has no cap, so it takes up the remaining space.
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_ALL_COLUMNS);

        sourceServerColumn.getColumns().addAll(sourceServerHostColumn, sourceServerPortColumn, sourceServerVersionColumn);
        targetServerColumn.getColumns().addAll(targetServerHostColumn, targetServerPortColumn, targetServerVersionColumn);

        // The order given here is the display order, so rebuildOld appears before backupRestore
        // even though it is declared after it.
        getColumns().addAll(sourceServerColumn, targetServerColumn, versionColumn, pathColumn, rebuildOldColumn, backupRestoreColumn, udfConvertColumn, deleteColumn);

        // If the stylesheet resource is missing, getResource returns null and toExternalForm
        // throws, so the table cannot be constructed.
        getStylesheets().add(getClass().getResource("/assets/db-table.css").toExternalForm());

        // The source and target classes give the stylesheet loaded above a selector hook for each
        // header group and its sub-columns.
        sourceServerColumn.getStyleClass().add("source");
        sourceServerHostColumn.getStyleClass().add("source");
        sourceServerPortColumn.getStyleClass().add("source");
        sourceServerVersionColumn.getStyleClass().add("source");
        // ObservableValue.map yields null as soon as any step is null, so a row without a source
        // server or connection info shows an empty host cell instead of throwing.
        sourceServerHostColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getSourceServer)
                .map(ServerInfo::getServerConnectionInfo)
                .map(ServerConnectionInfo::getHost)
        );
        sourceServerPortColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getSourceServer)
                .map(ServerInfo::getServerConnectionInfo)
                .map(ServerConnectionInfo::getPort)
        );
        // The version is cut down with onlyMajorMinor before it becomes text, unlike ServerCell,
        // which shows the full version.
        sourceServerVersionColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getSourceServer)
                .map(ServerInfo::getVersion)
                .map(Version::onlyMajorMinor)
                .map(Version::toString)
        );

        targetServerColumn.getStyleClass().add("target");
        targetServerHostColumn.getStyleClass().add("target");
        targetServerPortColumn.getStyleClass().add("target");
        targetServerVersionColumn.getStyleClass().add("target");
        // This mirrors the source columns but reads getTargetServer, so the two groups differ only
        // in which server they start from.
        targetServerHostColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getTargetServer)
                .map(ServerInfo::getServerConnectionInfo)
                .map(ServerConnectionInfo::getHost)
        );
        targetServerPortColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getTargetServer)
                .map(ServerInfo::getServerConnectionInfo)
                .map(ServerConnectionInfo::getPort)
        );
        targetServerVersionColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getTargetServer)
                .map(ServerInfo::getVersion)
                .map(Version::onlyMajorMinor)
                .map(Version::toString)
        );

        // The cell keeps the Version object itself, and the default cell renders it through
        // toString; a missing version info leaves the cell blank.
        versionColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getVersionInfo)
                .map(DatabaseVersionInfo::databaseVersion));
        // The Path column has no max width, so long paths get the most space under the constrained
        // policy.
        pathColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue())
                .map(DatabaseConfig::getDatabasePath));

        // Each call wraps the config's flag in a new property, which CheckBoxTableCell shows as a
        // checkbox. A null row gives false instead of failing in the map.
        rebuildOldColumn.setCellFactory(param -> new CheckBoxTableCell<>());
        rebuildOldColumn.setCellValueFactory(param -> new SimpleBooleanProperty(Optional.ofNullable(param.getValue())
                .map(CustomDatabaseConfig::isRebuildOld)
                .orElse(false)));

        backupRestoreColumn.setCellFactory(param -> new CheckBoxTableCell<>());
        backupRestoreColumn.setCellValueFactory(param -> new SimpleBooleanProperty(Optional.ofNullable(param.getValue())
                .map(CustomDatabaseConfig::isBackupRestore)
                .orElse(false)));

        udfConvertColumn.setCellFactory(param -> new CheckBoxTableCell<>());
        udfConvertColumn.setCellValueFactory(param -> new SimpleBooleanProperty(Optional.ofNullable(param.getValue())
                .map(CustomDatabaseConfig::isUdfConvert)
                .orElse(false)));

        // The column's value type is Void and it has no value factory, so DeleteCell decides
        // whether to draw the trash icon from the empty flag alone.
        deleteColumn.setCellFactory(param -> new DeleteCell());

        // These caps keep host columns at 150 and port and version columns at 70 pixels at most,
        // which leaves the uncapped path column the surplus width.
        sourceServerHostColumn.setMaxWidth(150);
        sourceServerPortColumn.setMaxWidth(70);
        sourceServerVersionColumn.setMaxWidth(70);
        targetServerHostColumn.setMaxWidth(150);
        targetServerPortColumn.setMaxWidth(70);
        targetServerVersionColumn.setMaxWidth(70);
        versionColumn.setMaxWidth(95);
        rebuildOldColumn.setMaxWidth(135);
        backupRestoreColumn.setMaxWidth(135);
        udfConvertColumn.setMaxWidth(105);
        deleteColumn.setMaxWidth(40);
    }
}
