/*
 * Renders one step of the database separation list as a row with a growing text label and a status
 * glyph at its right end. updateItem attaches the shared row layout the first time the cell gets a
 * non-empty item. Later calls refill the same label and glyph from the element, and the row is
 * detached when the cell becomes empty. A selected cell gets an orange background.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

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

public class ProductAccordionConverterListCell extends ListCell<ProductAccordionConverterElement> {
    private final Label label = new Label();
    private final FontAwesomeGlyph glyph = new FontAwesomeGlyph(null);
    private final ExtendedHBox mainLayout = new ExtendedHBox(Insets.EMPTY,UIConstants.SPACING_5, Pos.CENTER_LEFT);

    public ProductAccordionConverterListCell() {
        setupUI();
    }

    @Override
    protected void updateItem(ProductAccordionConverterElement item, boolean empty) {
        super.updateItem(item, empty);
        // The layout is attached only after it has been filled, so a new cell never shows empty
        // controls.
        if (Objects.isNull(getGraphic())) {
            if (!empty) {
                updateUI(item);
                setGraphic(mainLayout);
            }
        } else {
            // Recycled cells that become empty drop the graphic so they do not keep showing a
            // previous element.
            if (empty) {
                setGraphic(null);
            } else {
                updateUI(item);
            }
        }
    }

    @Override
    public void updateSelected(boolean selected) {
        super.updateSelected(selected);
        if (selected) {
            setStyle("-fx-background-color: orange;");
        } else {
            // A null style clears the inline style, so the default list colours come back.
            setStyle(null);
        }
    }

    /**
     * Text and status are read again on each update, so a status change is only shown once the
     * cell is updated.
     */
    private void updateUI(ProductAccordionConverterElement item){
        label.setText(item.getText());
        item.getStatus().updateGlyph(glyph);
    }

    /**
     * The label's column takes all extra width (Priority.ALWAYS), which pushes the glyph to the
     * right edge.
     */
    private void setupUI(){
        VBox vBox = new VBox();
        label.autosize();
        vBox.getChildren().add(label);
        vBox.autosize();
        mainLayout.add(vBox, Priority.ALWAYS);
        mainLayout.add(glyph, Priority.NEVER);
    }
}
