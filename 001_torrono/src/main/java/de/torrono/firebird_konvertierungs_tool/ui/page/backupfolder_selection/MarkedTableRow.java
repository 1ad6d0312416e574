/*
 * Colours each disk row by its free space: salmon at zero or below, light green above.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.backupfolder_selection;

import java.util.Objects;

import javafx.scene.control.TableRow;

public class MarkedTableRow extends TableRow<DiskUsage> {

	@Override
	protected void updateItem(DiskUsage diskUsage, boolean empty) {
		super.updateItem(diskUsage, empty);
		if (Objects.nonNull(diskUsage) && !empty) {
			if (diskUsage.freeSpace().size() <= 0) {
				setStyle("-fx-background-color: salmon");
			} else {
				setStyle("-fx-background-color: lightgreen");
			}
		} else {
			// Reused rows that become empty must drop their previous colour.
			setStyle(null);
		}
	}

}
