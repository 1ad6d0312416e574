/*
 * Shows a database row in the explorer: a database glyph, the name, then tag labels for the server
 * version, the ODS version and, when known, the data version, each on its own background colour.
 * The version and ODS labels are added in the constructor, while setDataVersion adds or removes
 * the data version label. After the set of children changes, reorderChildren sorts them by
 * getChildrenOrder, so a label added at the end moves into its slot.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items;

import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Background;
import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;

public class ExplorerDB extends ExplorerItem {
    protected final Label versionLabel = new Label("?");
    protected final Label dataVersionLabel = new Label("?");
    protected final Tooltip dataVersionTooltip = new Tooltip("Datenversion");
    protected final Label odsVersionLabel = new Label("?");
    protected final Tooltip odsVersionTooltip = new Tooltip("ODS-Version");

    public ExplorerDB(int indentCount) {
        super(indentCount);
        typeGlyph.setIcon(FontAwesome.Glyph.DATABASE);
        typeGlyph.setColor(Color.DARKGRAY);

        getChildren().addAll(versionLabel, odsVersionLabel);

        versionLabel.setBackground(Background.fill(Color.ALICEBLUE));
        versionLabel.setPadding(new Insets(0, 2, 0, 2));

        dataVersionLabel.setBackground(Background.fill(Color.LIGHTGOLDENRODYELLOW));
        dataVersionLabel.setPadding(new Insets(0, 2, 0, 2));
        dataVersionLabel.setTooltip(dataVersionTooltip);

        odsVersionLabel.setBackground(Background.fill(Color.CORNSILK));
        odsVersionLabel.setPadding(new Insets(0, 2, 0, 2));
        odsVersionLabel.setTooltip(odsVersionTooltip);

        reorderChildren();
    }

    /**
     * Null or blank shows "?"; otherwise the text gets a prefix, e.g. "3.0" becomes "FB3.0".
     */
    public void setVersion(String v) {
        if (Objects.isNull(v) || v.isBlank()) {
            this.versionLabel.setText("?");
        } else {
            this.versionLabel.setText("FB" + v);
        }
    }

    /**
     * A null version takes the label out of the row instead of showing "?"; the reorder afterwards
     * moves an added label from the end to rank 5, before the status glyphs.
     */
    public void setDataVersion(Version v) {
        if (Objects.isNull(v)) {
            this.dataVersionLabel.setText("?");
            getChildren().remove(dataVersionLabel);
        } else {
            this.dataVersionLabel.setText(v.toString());
            getChildren().add(dataVersionLabel);
        }
        reorderChildren();
    }

    public void setOdsVersion(Version v) {
        if (Objects.isNull(v)) {
            this.odsVersionLabel.setText("?");
        } else {
            this.odsVersionLabel.setText("ODS " + v);
        }
    }

    @Override
    protected int getChildrenOrder(Node n) {
        if (n == this.typeGlyph) {
            return 1;
        }

        if (n == this.nameLabel) {
            return 2;
        }

        if (n == this.versionLabel) {
            return 3;
        }

        if (n == this.odsVersionLabel) {
            return 4;
        }

        if (n == this.dataVersionLabel) {
            return 5;
        }

        if (n == this.errorGlyph || n == this.checkGlyph) {
            return 6;
        }

        return 0;
    }
}
