/*
 * Shows a Boolean cell value as one reused glyph with a tooltip: a green check for TRUE, a red
 * cross for FALSE and a black question mark for null. The three private setters only change icon,
 * color and tooltip text of that glyph; updateItem picks one of them and decides whether the glyph
 * is displayed at all.
 */
package de.torrono.firebird_konvertierungs_tool.server.ui;

import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class GDIEditionTableCell extends TableCell<ServerInfo, Boolean> {

    /**
     * German tooltip texts, one per display state.
     */
    private static final String GDI_EDITION = "GDI Edition";
    private static final String NO_GDI_EDITION = "Keine GDI Edition";
    private static final String UNAVAILABLE = "Wert konnte nicht ermittelt werden";

    /**
     * Starts in the same state setUnknown produces, so a cell shows the question mark before its
     * first update.
     */
    private final Glyph glyph = new FontAwesomeGlyph(FontAwesome.Glyph.QUESTION, Color.BLACK);
    private final Tooltip tooltip = new Tooltip(UNAVAILABLE);
    private final ExtendedHBox hBox = new ExtendedHBox(Insets.EMPTY, 0, Pos.CENTER);

    public GDIEditionTableCell() {
        // The tooltip sits on the glyph, so it appears only when hovering the icon rather than the
        // whole cell.
        glyph.setTooltip(tooltip);
        hBox.getChildren().setAll(glyph);
    }

    private void setNoEdition() {
        glyph.setIcon(FontAwesome.Glyph.TIMES);
        glyph.setColor(Color.RED);
        tooltip.setText(NO_GDI_EDITION);
    }

    private void setEdition() {
        glyph.setIcon(FontAwesome.Glyph.CHECK);
        glyph.setColor(Color.GREEN);
        tooltip.setText(GDI_EDITION);
    }

    private void setUnknown() {
        glyph.setIcon(FontAwesome.Glyph.QUESTION);
        glyph.setColor(Color.BLACK);
        tooltip.setText(UNAVAILABLE);
    }

    @Override
    protected void updateItem(Boolean item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setGraphic(null);
        } else {
            setGraphic(hBox);
        }

        // The glyph state is updated even for empty rows; it is just not shown because the graphic
        // was removed above.
        if (Objects.isNull(item)) {
            setUnknown();
        } else if (Boolean.TRUE.equals(item)) {
            setEdition();
        } else {
            setNoEdition();
        }
    }
}
