/*
 * FontAwesome icon glyph, coloured if a colour is given, that can spin endlessly on demand; the
 * rotation is created on first use and reused afterwards.
 */
package de.torrono.firebird_konvertierungs_tool.ui;

import java.util.Objects;

import javafx.animation.RotateTransition;
import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class FontAwesomeGlyph extends Glyph {
    private RotateTransition transition = null;

    public FontAwesomeGlyph(FontAwesome.Glyph icon, Color color) {
        super("FontAwesome", icon);

        setColor(color);
    }

    public FontAwesomeGlyph(FontAwesome.Glyph icon) {
        super("FontAwesome", icon);
    }

    /**
     * True restarts the spin from the beginning. False stops it and resets the rotation to zero,
     * and does nothing if no spin was ever started.
     */
    public void setInfiniteRotateTransition(boolean animation) {
        if (animation) {
            if (Objects.isNull(transition)) {
                transition = InfiniteRotateTransition.newTransition(this);
            }

            transition.playFromStart();
        } else {
            if (Objects.nonNull(transition)) {
                transition.stop();
                setRotate(0);
            }
        }
    }
}
