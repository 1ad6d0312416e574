/*
 * Maps each conversion state to a FontAwesome icon, a colour and a flag that says whether the icon
 * spins. updateGlyph copies all three values onto a FontAwesomeGlyph, and the list cells and the
 * loading pane use it to show a state.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;

public enum EProductConverterGlyphStatus {
    ERROR(FontAwesome.Glyph.EXCLAMATION_TRIANGLE, Color.RED, false),
    LOADING(FontAwesome.Glyph.SPINNER, Color.BLUE, true),
    SUCCESS(FontAwesome.Glyph.CHECK, Color.GREEN, false),
    /**
     * Has no icon and no colour, so a glyph set to WAITING shows neither.
     */
    WAITING(null, null, false);
    private final FontAwesome.Glyph icon;
    private final Color color;
    private final boolean animated;

    EProductConverterGlyphStatus(FontAwesome.Glyph icon, Color color, boolean animated) {
        this.icon = icon;
        this.color = color;
        this.animated = animated;
    }

    /**
     * All three properties are written on every call, so switching from LOADING to SUCCESS also
     * switches the spinning off.
     */
    public void updateGlyph(FontAwesomeGlyph glyph){
        glyph.setIcon(icon);
        glyph.setColor(color);
        glyph.setInfiniteRotateTransition(animated);
    }
}
