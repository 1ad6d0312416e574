/*
 * Small undecorated modal window with a spinning icon and a label that the caller sets; it blocks
 * input to the whole application while shown. The spinner starts in the constructor, and the popup
 * is placed over the middle of its owner as it is at that moment.
 */
package de.torrono.firebird_konvertierungs_tool.ui;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;

import javafx.animation.RotateTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.Border;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import lombok.Getter;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class LoadingPopup extends Stage {

    private final ExtendedVBox vBox = new ExtendedVBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER);

    private final Glyph glyph = new FontAwesomeGlyph(FontAwesome.Glyph.SPINNER);

    private final RotateTransition rotateTransition = InfiniteRotateTransition.newTransition(glyph);

    @Getter
    private final Label label = new Label();

    public LoadingPopup(Window window) {
        super(StageStyle.UNDECORATED);

        initOwner(window);
        initModality(Modality.APPLICATION_MODAL);

        // The size is set before positioning because the centring below reads getWidth and
        // getHeight.
        setWidth(200);
        setHeight(100);

        setScene(new Scene(vBox));

        vBox.setBorder(Border.stroke(Color.GAINSBORO));

        vBox.add(glyph, Priority.NEVER);
        vBox.add(label, Priority.NEVER);

        glyph.setFontSize(20);

        rotateTransition.playFromStart();

        // Center the popup over its owner window
        setX(window.getX() + (window.getWidth() - getWidth()) / 2.0);
        // For example, an owner at y 50 with height 600 gives 50 + (600 - 100) / 2 = 300; the
        // position does not follow the owner if it moves later.
        setY(window.getY() + (window.getHeight() - getHeight()) / 2.0);
    }
}
