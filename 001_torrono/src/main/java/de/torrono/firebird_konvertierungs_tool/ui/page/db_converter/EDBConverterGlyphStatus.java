/*
 * Maps each conversion status to the icon, colour and rotation flag a FontAwesomeGlyph should
 * show. updateGlyph writes all three onto the glyph it is given, so a glyph reused across statuses
 * is fully reset each time.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_converter;

import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;

public enum EDBConverterGlyphStatus {
    ERROR(FontAwesome.Glyph.EXCLAMATION_TRIANGLE, Color.RED, false),
    LOADING(FontAwesome.Glyph.SPINNER, Color.BLUE, true),
    SUCCESS(FontAwesome.Glyph.CHECK, Color.GREEN, false),
    /**
     * WAITING passes null for the icon and the colour and turns rotation off.
     */
    WAITING(null, null, false);

    private final FontAwesome.Glyph icon;
    private final Color color;
    private final boolean animated;

    EDBConverterGlyphStatus(FontAwesome.Glyph icon, Color color, boolean animated) {
        this.icon = icon;
        this.color = color;
        this.animated = animated;
    }


    public void updateGlyph(FontAwesomeGlyph glyph) {
        glyph.setIcon(this.icon);
        glyph.setColor(this.color);
        glyph.setInfiniteRotateTransition(this.animated);
    }
}
