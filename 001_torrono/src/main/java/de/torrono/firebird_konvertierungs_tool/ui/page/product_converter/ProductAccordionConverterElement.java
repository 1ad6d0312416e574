/*
 * Mutable pair of display text and glyph status for one entry in the product accordion list.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Entry of the accordion list: a database path and the status of its glyph.
 */
@Data
@AllArgsConstructor
public class ProductAccordionConverterElement {

    private String text;
    private EProductConverterGlyphStatus status;
}
