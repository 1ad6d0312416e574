/*
 * Mutable pair of display text and glyph status for one database entry in the accordion list.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_converter;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Entry of the accordion list: a database path and the status of its glyph.
 */
@Data
@AllArgsConstructor
public class DBAccordionConverterElement {

    private String text;
    private EDBConverterGlyphStatus status;
}
