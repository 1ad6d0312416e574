/*
 * Displays an element's text with its status glyph on the right and highlights the selected row in
 * orange. The constructor builds the layout once and every item reuses it. updateItem only
 * replaces the label text and the glyph state, and it attaches the layout when the cell gets an
 * item and detaches it when the cell empties.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_converter;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class DBAccordionConverterListCell extends ListCell<DBAccordionConverterElement> {
    /*
    | |TEXT      |spinner|
     */

    private final Label label = new Label();
    private final FontAwesomeGlyph glyph = new FontAwesomeGlyph(null);
    private final ExtendedHBox mainLayout = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER_LEFT);

    public DBAccordionConverterListCell() {
        this.setupUI();
    }

    @Override
    protected void updateItem(DBAccordionConverterElement item, boolean empty) {
        super.updateItem(item, empty);

        // The graphic is attached on the first non-empty item and removed when the cell becomes
        // empty, so a reused cell never keeps a stale row on screen.
        if(Objects.isNull(this.getGraphic())) {
            if(!empty) {
                this.updateUI(item);
                this.setGraphic(mainLayout);
            }
        }
        else {
            if(empty) {
                this.setGraphic(null);
            }
            else {
                this.updateUI(item);
            }
        }
    }

    @Override
    public void updateSelected(boolean selected) {
        super.updateSelected(selected);

        // Selection sets the whole inline style. Deselecting clears it completely, which also
        // drops any other inline style on the cell.
        if(selected) {
            this.setStyle("-fx-background-color: orange;");
        }
        else {
            this.setStyle(null);
        }
    }

    /**
     * Requires a non-null item. updateItem calls this only when the cell is not empty.
     */
    private void updateUI(DBAccordionConverterElement item) {
        this.label.setText(item.getText());
        item.getStatus().updateGlyph(this.glyph);
    }

    private void setupUI() {
        final VBox vBox = new VBox();

        this.label.autosize();
        vBox.getChildren().add(this.label);
        vBox.autosize();

        // The text column takes all spare width, which keeps the glyph at the right edge.
        this.mainLayout.add(vBox, Priority.ALWAYS);
        this.mainLayout.add(this.glyph, Priority.NEVER);
    }
}
