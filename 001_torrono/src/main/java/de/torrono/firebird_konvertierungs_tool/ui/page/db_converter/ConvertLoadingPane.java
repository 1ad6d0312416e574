/*
 * Acts as the status banner for the conversion: a glyph on the left and, on the right, a bold
 * title above a status line, on a white background with a border. The glyph is set from an
 * EDBConverterGlyphStatus, and the title can take a suffix after "Konvertierung". The status line
 * takes any text. In DBConverterScene it follows the background task's message property.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_converter;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Border;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

public class ConvertLoadingPane extends HBox {
    /**
     * Ladebildschirm
     */
    public static final ConvertLoadingPane INSTANCE = new ConvertLoadingPane();

    private final Label mainText = new Label("Konvertierung"),
            statusText = new Label("konvertiere Datenbank");
    private final ExtendedVBox vBox = new ExtendedVBox(Insets.EMPTY, 0.0, Pos.CENTER_LEFT);

    /**
     * Starts with no icon. setStatus assigns the icon, colour and rotation later.
     */
    private final FontAwesomeGlyph loadingGlyph = new FontAwesomeGlyph(null);

    public ConvertLoadingPane() {
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(UIConstants.SPACING_10);
        setPadding(UIConstants.PADDING_TRBL_10);
        setBorder(Border.stroke(Color.LIGHTGRAY));
        setBackground(UIConstants.WHITE_BACKGROUND);

        vBox.add(mainText, Priority.ALWAYS);
        vBox.add(statusText, Priority.ALWAYS);

        statusText.setTextAlignment(TextAlignment.LEFT);

        mainText.setTextAlignment(TextAlignment.LEFT);
        mainText.setStyle("-fx-font-weight: bold;");

        getChildren().addAll(loadingGlyph, vBox);
    }

    /**
     * The status enum writes its icon, colour and animation flag onto this one glyph, so each call
     * fully replaces the earlier look.
     */
    public void setStatus(EDBConverterGlyphStatus status) {
        status.updateGlyph(loadingGlyph);
    }

    public void setConvertText(String text) {
        // A null text resets the title to the plain word instead of showing "Konvertierung -
        // null".
        if(Objects.isNull(text)) {
            mainText.setText("Konvertierung");
        }
        else {
            // For example, "db.fdb" gives the title "Konvertierung - db.fdb".
            mainText.setText("Konvertierung - " + text);
        }
    }

    public void setStatusText(String text) {
        statusText.setText(text);
    }
}
