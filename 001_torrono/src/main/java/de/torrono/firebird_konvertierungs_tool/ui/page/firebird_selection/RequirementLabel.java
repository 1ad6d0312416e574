/*
 * A label whose icon shows a three-state requirement. A listener on the Boolean property swaps in
 * a grey question mark, a green check or a red cross for null, true and false. Callers set the
 * text themselves and change the icon only through setFulfilled or the property.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class RequirementLabel extends Label {

    private final Glyph checkGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.CHECK_CIRCLE, Color.GREEN);
    private final Glyph timesGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.TIMES_CIRCLE, Color.RED);
    private final Glyph unknownGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.QUESTION_CIRCLE, Color.DARKGRAY);
    private final ObjectProperty<Boolean> fulfilledProperty = new SimpleObjectProperty<>();

    public RequirementLabel() {
        super();

        // The property starts as null, and a change listener does not fire for that initial value,
        // so the unknown glyph has to be set here to match it.
        setGraphic(unknownGlyph);

        fulfilledProperty.addListener((observable, oldValue, newValue) -> {
            // This is checked before the value is unboxed, because testing a null Boolean directly
            // would throw a NullPointerException.
            if (Objects.isNull(newValue)) {
                setGraphic(unknownGlyph);
            } else if (newValue) {
                setGraphic(checkGlyph);
            } else {
                setGraphic(timesGlyph);
            }
        });
        
        checkGlyph.setFontSize(24);
        timesGlyph.setFontSize(24);
        unknownGlyph.setFontSize(24);

        setGraphicTextGap(10);
    }

    public Glyph getUnknownGlyph() {
        return unknownGlyph;
    }

    public Glyph getCheckGlyph() {
        return checkGlyph;
    }

    public Glyph getTimesGlyph() {
        return timesGlyph;
    }

    public ObjectProperty<Boolean> fulfilledProperty() {
        return fulfilledProperty;
    }

    public Boolean getFulfilled() {
        return fulfilledProperty.getValue();
    }

    public void setFulfilled(Boolean fulfilled) {
        fulfilledProperty.setValue(fulfilled);
    }
}
