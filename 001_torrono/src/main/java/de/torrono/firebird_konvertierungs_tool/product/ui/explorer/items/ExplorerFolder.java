/*
 * Explorer row for a folder: the base row with its type glyph set to a yellow folder icon.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items;

import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;

public class ExplorerFolder extends ExplorerItem {
    public ExplorerFolder(int indentCount) {
        super(indentCount);
        typeGlyph.setIcon(FontAwesome.Glyph.FOLDER);
        typeGlyph.setColor(Color.rgb(248, 215, 117));
    }

}
