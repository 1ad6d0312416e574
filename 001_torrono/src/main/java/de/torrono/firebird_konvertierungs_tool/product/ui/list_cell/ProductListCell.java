/*
 * Renders a Product in a list as a graphic only: an image, a type line with the version, the path,
 * and a status glyph at the end. The nodes are built once per cell and reused. updateItem refills
 * them for each item the list assigns and chooses between the error glyph, the check glyph or
 * none. Clicking the error glyph opens an alert about the item the cell holds at that moment.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.list_cell;

import de.torrono.firebird_konvertierungs_tool.constants.StringConstants;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class ProductListCell extends ListCell<Product> {
    protected final Glyph errorGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.EXCLAMATION_CIRCLE, Color.RED);
    protected final Glyph checkGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.CHECK_CIRCLE, Color.GREEN);
    protected final ImageView imageView = new ImageView();
    protected final Label pathLabel = new Label();
    protected final Label typeLabel = new Label();
    protected final ExtendedVBox vBox = new ExtendedVBox(Insets.EMPTY, 0, Pos.TOP_LEFT);
    protected final ExtendedHBox hBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER_LEFT);
    protected final Tooltip errorTooltip = new Tooltip("Klicken Sie hier für mehr Informationen");

    public ProductListCell() {
        super();
        // The cell's text is not drawn; all content shows through the hBox graphic.
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        // The image is fitted into a 30 by 30 box keeping its aspect ratio, e.g. a 60×30 image
        // shows as 30×15.
        this.imageView.setFitWidth(30);
        this.imageView.setFitHeight(30);
        this.imageView.setSmooth(true);
        this.imageView.setPreserveRatio(true);
        this.errorGlyph.setFontSize(18);
        this.checkGlyph.setFontSize(18);

        this.vBox.add(typeLabel, Priority.NEVER);
        this.vBox.add(pathLabel, Priority.NEVER);
        this.hBox.add(imageView, Priority.NEVER);
        this.hBox.add(vBox, Priority.ALWAYS);

        // Reads getItem() at click time, so the alert matches the product the reused cell shows
        // now.
        this.errorGlyph.setOnMouseClicked(event -> {
            Alert alert = new Alert(Alert.AlertType.ERROR, "", ButtonType.OK);
            UIUtils.initAlert(alert);
            alert.setTitle(StringConstants.APPLICATION_TITLE);
            StringBuilder text = new StringBuilder();

            // Only the version throwable is shown in detail; without one the alert points the user
            // to the detail view.
            Throwable t = getItem().getVersionThrowable();

            if (Objects.nonNull(t)) {
                text.append(t.getMessage());

                if (Objects.nonNull(t.getCause())) {
                    text.append("(").append(t.getCause().getMessage()).append(")");
                }
            } else {
                text.append("Bitte prüfen Sie die Fehler in der Detailanzeige!");
            }

            alert.setContentText(text.toString());
            alert.showAndWait();
        });

        this.errorGlyph.setTooltip(this.errorTooltip);
        this.errorTooltip.setFont(Font.font(this.typeLabel.getFont().getSize()));
    }

    @Override
    protected void updateItem(Product item, boolean empty) {
        super.updateItem(item, empty);

        // Empty or null: no graphic, so the labels keep their old text but are not displayed.
        if (empty || Objects.isNull(item)) {
            setGraphic(null);
        } else {
            setGraphic(this.hBox);
        }

        if (Objects.nonNull(item)) {
            this.imageView.setImage(item.getType().getImage());
            // Formats the type's full name followed by the version in parentheses.
            this.typeLabel.setText("%s (%s)".formatted(item.getType().getFullName(), item.getVersion()));
            this.pathLabel.setText(item.getPath().toString());

            // hasError takes precedence over isAlreadyUpdated; a glyph is appended after the vBox
            // only if missing, since JavaFX rejects the same node as a child twice, and the other
            // glyph is removed.
            if (item.hasError()) {
                if (!hBox.getChildren().contains(this.errorGlyph)) {
                    hBox.add(this.errorGlyph, Priority.NEVER);
                }
                hBox.getChildren().remove(this.checkGlyph);
                errorGlyph.setVisible(true);
                checkGlyph.setVisible(false);
            } else if (item.isAlreadyUpdated()) {
                if (!hBox.getChildren().contains(this.checkGlyph)) {
                    hBox.add(this.checkGlyph, Priority.NEVER);
                }
                hBox.getChildren().remove(this.errorGlyph);
                errorGlyph.setVisible(false);
                checkGlyph.setVisible(true);
            } else {
                // Neither error nor already updated: both glyphs go, so a reused cell does not
                // keep the previous item's status.
                hBox.getChildren().remove(this.errorGlyph);
                hBox.getChildren().remove(this.checkGlyph);
                errorGlyph.setVisible(false);
                checkGlyph.setVisible(false);
            }
        }


    }
}
