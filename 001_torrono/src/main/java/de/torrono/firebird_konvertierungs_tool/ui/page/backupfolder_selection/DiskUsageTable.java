/*
 * Shows one read-only, unselectable row per disk: its name, capacity, used, required and remaining
 * space, each read from the matching DiskUsage field. The four space columns are drawn by
 * SpaceInfoTableCell and every row by MarkedTableRow, which colours it by free space. All columns
 * share the width, since the resize policy stretches them together.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.backupfolder_selection;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class DiskUsageTable extends TableView<DiskUsage> {

	private final TableColumn<DiskUsage, String> nameColumn = new TableColumn<>("Speicherort");
	private final TableColumn<DiskUsage, SpaceInfo> totalColumn = new TableColumn<>("Gesamtkapazität");
	private final TableColumn<DiskUsage, SpaceInfo> usedColumn = new TableColumn<>("Belegter Speicherplatz");
	private final TableColumn<DiskUsage, SpaceInfo> requiredColumn = new TableColumn<>("Benötigter Speicherplatz (~)");
	private final TableColumn<DiskUsage, SpaceInfo> freeColumn = new TableColumn<>("Freier Speicherplatz (~)");

	public DiskUsageTable() {
		super();

		this.getColumns().addAll(nameColumn, totalColumn, usedColumn, requiredColumn, freeColumn);

		nameColumn.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().diskName()));
		totalColumn.setCellFactory(param -> new SpaceInfoTableCell());
		usedColumn.setCellFactory(param -> new SpaceInfoTableCell());
		requiredColumn.setCellFactory(param -> new SpaceInfoTableCell());
		freeColumn.setCellFactory(param -> new SpaceInfoTableCell());
		totalColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue().totalSpace()));
		usedColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue().usedSpace()));
		requiredColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue().requiredSpace()));
		freeColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue().freeSpace()));

		this.setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_ALL_COLUMNS);
		this.setRowFactory(param -> new MarkedTableRow());
		// A null selection model means no row can be selected.
		this.setSelectionModel(null);
		this.setEditable(false);
	}

}
