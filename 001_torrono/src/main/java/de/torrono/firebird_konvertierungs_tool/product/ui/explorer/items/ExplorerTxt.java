/*
 * Explorer row for a text file with a grey file icon; displayTrash turns the icon into a red bin
 * and the name red, and no method here turns it back.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items;

import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;

public class ExplorerTxt extends ExplorerItem {

    public ExplorerTxt(int indentCount) {
        super(indentCount);
        this.typeGlyph.setIcon(FontAwesome.Glyph.FILE_TEXT_ALT);
        this.typeGlyph.setColor(Color.DARKGRAY);
    }

    public void displayTrash() {
        this.typeGlyph.setIcon(FontAwesome.Glyph.TRASH_ALT);
        this.typeGlyph.setColor(Color.RED);
        this.nameLabel.setTextFill(Color.RED);
    }
}
