/*
 * Draws a product to be converted as one row: a 30-pixel type image, a column with the type text
 * above the path, and a status glyph at the right end. The row layout is built once in the
 * constructor. updateItem attaches it the first time the cell gets a non-empty item, refills it
 * for later items and removes it when the cell becomes empty. Each refill reads the product and
 * its glyph status from the GlyphStatusable wrapper. A selected row gets an orange background.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * The {@link ListCell} implementation for the Producttypes to add. Shows also the status of the Convert proccess.
 */
public class ProductConverterListCell extends ListCell<GlyphStatusable<Product>> {

    private final ImageView imageView = new ImageView();
    private final Label productPathLabel = new Label();
    private final Label productTypeLabel = new Label();
    private final ExtendedVBox vBox = new ExtendedVBox(Insets.EMPTY, 0d, Pos.TOP_LEFT);
    private final ExtendedHBox hBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER_LEFT);

    /**
     * Created with the LIST icon, but the constructor then applies WAITING, which clears the icon.
     */
    private final FontAwesomeGlyph glyph = new FontAwesomeGlyph(FontAwesome.Glyph.LIST);
    /**
     * Read only in the constructor to set the glyph's starting look; rows later take their status
     * from each item.
     */
    private EProductConverterGlyphStatus status = EProductConverterGlyphStatus.WAITING;

    public ProductConverterListCell() {
        // Only the graphic is shown, so the cell's own text never appears next to the row.
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        //imageView config
        imageView.setFitWidth(30);
        imageView.setFitHeight(30);
        imageView.setSmooth(true);
        imageView.setPreserveRatio(true);
        //vBox, Label config
        vBox.add(productTypeLabel, Priority.NEVER);
        vBox.add(productPathLabel, Priority.NEVER);
        //hBox config
        hBox.add(imageView, Priority.NEVER);
        // Only the text column grows, so the image stays at the left and the glyph at the right.
        hBox.add(vBox, Priority.ALWAYS);
        hBox.add(glyph, Priority.NEVER);
        //update glyph icon
        status.updateGlyph(glyph);
    }

    /**
     * Needs a product with a type, a type image source and a path; the glyph is refreshed from the
     * wrapper's status on each call.
     */
    private void update(GlyphStatusable<Product> item) {
        Product product = item.getValue();
        imageView.setImage(product.getType().getImage());
        productTypeLabel.setText(product.getTypText());
        productPathLabel.setText(product.getPath().toString());
        item.getGlyphStatus().updateGlyph(glyph);
    }

    @Override
    protected void updateItem(GlyphStatusable<Product> item, boolean empty) {
        super.updateItem(item, empty);
        // The layout is filled before it is attached, so a new cell never shows empty labels.
        if (Objects.isNull(getGraphic())) {
            if (!empty) {
                update(item);
                setGraphic(hBox);
            }
        } else {
            if (empty) {
                // Recycled cells that become empty drop the row so they do not show a previous
                // product.
                setGraphic(null);
            } else {
                update(item);
            }
        }
    }

    @Override
    public void updateSelected(boolean selected) {
        super.updateSelected(selected);
        if (selected) {
            setStyle("-fx-background-color: orange;");
        } else {
            setStyle(null);
        }
    }
}
