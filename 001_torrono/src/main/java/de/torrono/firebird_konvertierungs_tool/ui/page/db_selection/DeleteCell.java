/*
 * Draws a trash icon in each non-empty table row, and clicking it deletes that row's config. The
 * click removes the row from the table items, stores the remaining configs in Data, and then
 * reloads the items from Data so the table matches the stored list.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class DeleteCell extends TableCell<CustomDatabaseConfig, Void> {

    private final Glyph trashGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.TRASH_ALT, Color.DARKRED);
    private final Tooltip tooltip = new Tooltip("Löschen");
    private final ExtendedVBox vBox = new ExtendedVBox(Insets.EMPTY, 0, Pos.CENTER);

    public DeleteCell() {
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        trashGlyph.setTooltip(tooltip);
        trashGlyph.setOnMouseClicked(e -> {
            // getIndex is the row this cell currently shows, and remove(int) returns the removed
            // config for the filter below.
            var item = getTableView().getItems().remove(getIndex());
            // The predicate compares by reference with !=, so only that exact instance is dropped
            // and an equal-looking config stays.
            Data.setDbConfigs(Data.getDbConfigs(i -> i != item));
            // Refilling from Data replaces the whole list, which fires DBTable's listener with a
            // range starting at 0 and reselects the first row.
            getTableView().getItems().setAll(Data.getDbConfigs());
        });
        vBox.add(trashGlyph, Priority.NEVER);
    }

    /**
     * The item is always null because the column type is Void, so only the empty flag separates
     * real rows from blank filler rows.
     */
    @Override
    protected void updateItem(Void item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setGraphic(null);
        } else {
            setGraphic(vBox);
        }
    }
}
