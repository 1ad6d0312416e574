/*
 * Wraps a fixed product list value with a changeable glyph status; only the status has a setter,
 * so the value stays fixed.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A list entry together with the status its glyph shows. Changing the status does not redraw the
 * list; the list view has to be refreshed.
 */
@Getter
@AllArgsConstructor
public class GlyphStatusable<T> {

    private final T value;

    @Setter
    private EProductConverterGlyphStatus glyphStatus;
}
