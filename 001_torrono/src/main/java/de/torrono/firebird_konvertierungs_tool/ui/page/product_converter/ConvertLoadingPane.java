/*
 * Shows the current state of the database conversion as a white, bordered row: a status glyph on
 * the left and a text column with a bold heading and a status line. Callers drive it through three
 * setters. setStatus hands the glyph to an EProductConverterGlyphStatus, which sets its icon,
 * colour and rotation. setConvertText builds the heading and setStatusText replaces the second
 * line.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Border;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

/**
 * An {@link HBox} implementation, ConvertLoadingPane. Zeigt den aktuellen Status des Datenbank Converter Prozesses.
 */
public class ConvertLoadingPane extends HBox {

    /**
     * A shared instance is created when the class loads; the constructor stays public, so further
     * panes can still be built.
     */
    public static final ConvertLoadingPane INSTANCE = new ConvertLoadingPane();

    private final Label mainText = new Label("Konvertierung");
    private final Label statusText = new Label("konvertiere Datenbank");
    private final ExtendedVBox vBox = new ExtendedVBox(Insets.EMPTY, 0d, Pos.CENTER_LEFT);
    /**
     * Starts with no icon; the glyph only shows something once setStatus is called.
     */
    private final FontAwesomeGlyph loadingGlyph = new FontAwesomeGlyph(null);

    public ConvertLoadingPane() {
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(UIConstants.SPACING_10);
        setPadding(UIConstants.PADDING_TRBL_10);
        setBorder(Border.stroke(Color.LIGHTGRAY));
        setBackground(UIConstants.WHITE_BACKGROUND);
        // label config
        vBox.add(mainText, Priority.ALWAYS);
        vBox.add(statusText, Priority.ALWAYS);
        statusText.setTextAlignment(TextAlignment.LEFT);
        mainText.setTextAlignment(TextAlignment.LEFT);
        mainText.setStyle("-fx-font-weight: bold;");
        // The glyph is added before the text column, so it sits to the left of both labels.
        getChildren().addAll(loadingGlyph, vBox);
    }

    /**
     * All visual work is done by the enum constant, which overwrites icon, colour and rotation
     * together.
     */
    public void setStatus(EProductConverterGlyphStatus productConverterGlyphStatus) {
        productConverterGlyphStatus.updateGlyph(loadingGlyph);
    }

    /**
     * A null text resets the heading to the plain label; for example, "Backup" gives
     * "Konvertierung - Backup".
     */
    public void setConvertText(String text) {
        if(Objects.isNull(text)) {
            mainText.setText("Konvertierung");
        } else {
            mainText.setText("Konvertierung - " + text);
        }
    }

    public void setStatusText(String text) {
        statusText.setText(text);
    }

}
