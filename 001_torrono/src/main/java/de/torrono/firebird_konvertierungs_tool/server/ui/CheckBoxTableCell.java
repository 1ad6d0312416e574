/*
 * Shows a centered checkbox for a server row and writes each change of it into that row's
 * ServerInfo selection. updateItem sets the box from the cell value, which fires the same
 * listener, so a displayed value is also pushed back into the server.
 */
package de.torrono.firebird_konvertierungs_tool.server.ui;

import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.layout.Priority;

public class CheckBoxTableCell extends TableCell<ServerInfo, Boolean> {

    private final ExtendedHBox hBox = new ExtendedHBox(Insets.EMPTY, 0, Pos.CENTER);
    private final CheckBox checkBox = new CheckBox();

    public CheckBoxTableCell() {
        hBox.add(checkBox, Priority.NEVER);

        // Writes the checkbox state into the row's server. setSelected throws for an unsuitable
        // server, so checking such a row unchecks the box again.
        checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Read when the event fires, because a reused cell may show a different row than when
            // the listener was added.
            ServerInfo server = getTableRow().getItem();
            if (Objects.nonNull(server)) {
                try {
                    server.setSelected(newValue);
                } catch (RuntimeException e) {
                    // This fires the listener again with false, which setSelected always accepts.
                    checkBox.setSelected(false);
                }
            }
        });
    }

    @Override
    protected void updateItem(Boolean item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setGraphic(null);
        } else {
            setGraphic(hBox);
        }

        // Both a null item and FALSE leave the box unchecked.
        if (Objects.isNull(item)) {
            checkBox.setSelected(false);
        } else {
            checkBox.setSelected(Boolean.TRUE.equals(item));
        }
    }
}
