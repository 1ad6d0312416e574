/*
 * Shows one conversion entry per row: a database icon, the database path above a source-to-target
 * server line, and a status glyph on the right. The item wraps a CustomDatabaseConfig in a
 * GlyphStatusable, so the cell reads the config and its current conversion status together. The
 * layout is built once per cell and reused. updateItem fills the labels and glyph again and
 * attaches or detaches the layout. The selected row turns orange, and the scene uses this to mark
 * the database currently being converted.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_converter;

import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.Priority;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class DBConverterListCell extends ListCell<GlyphStatusable<CustomDatabaseConfig>> {
    /*
    |glyph:DB_ICON| |vBox          |
                   | |dbPath        |
                   | |server/port   |
                                |glyph:STATUS
     */
    private final Glyph dbGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.DATABASE);
    private final Label serverLabel = new Label();
    private final Label dbPathLabel = new Label();
    private final ExtendedVBox vBox = new ExtendedVBox(Insets.EMPTY, 0.0, Pos.TOP_LEFT);
    private final ExtendedHBox hBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER_LEFT);
    private final FontAwesomeGlyph statusGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.LIST);
    /**
     * Used only to put the glyph in its waiting state when the cell is created. After that, update
     * takes the status from each item.
     */
    private final EDBConverterGlyphStatus status = EDBConverterGlyphStatus.WAITING;

    public DBConverterListCell() {
        super();
        // Graphic only: the cell draws just the layout and no default text from the item.
        this.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        this.dbGlyph.setFontSize(20);

        this.vBox.add(this.dbPathLabel, Priority.NEVER);
        this.vBox.add(this.serverLabel, Priority.NEVER);

        this.hBox.add(this.dbGlyph, Priority.NEVER);
        this.hBox.add(this.vBox, Priority.ALWAYS);
        this.hBox.add(this.statusGlyph, Priority.NEVER);

        // The glyph shows the waiting look before any item arrives, so a cell whose first item has
        // not been drawn yet still looks consistent.
        this.status.updateGlyph(this.statusGlyph);
    }

    private void update(GlyphStatusable<CustomDatabaseConfig> item) {
        final CustomDatabaseConfig cfg = item.getValue();
        this.dbPathLabel.setText(cfg.getDatabasePath().toString());

        final ServerInfo source = cfg.getSourceServer(),
                    target = cfg.getTargetServer();

        // Builds "host/port (FB<major.minor>) -> host/port (FB<major.minor>)" from the source and
        // target servers. %d needs getPort to return an integral type, otherwise formatting throws
        // at runtime.
        this.serverLabel.setText("%s/%d (FB%s) -> %s/%d (FB%s)".formatted(source.getServerConnectionInfo().getHost(), source.getServerConnectionInfo().getPort(), source.getVersion().onlyMajorMinor(),
                target.getServerConnectionInfo().getHost(), target.getServerConnectionInfo().getPort(), target.getVersion().onlyMajorMinor()));

        // The glyph shows the item's status as of the last redraw. After a status change the list
        // view must be refreshed before the change appears.
        item.getGlyphStatus().updateGlyph(this.statusGlyph);
    }

    @Override
    protected void updateItem(GlyphStatusable<CustomDatabaseConfig> item, boolean empty) {
        super.updateItem(item, empty);

        // The layout is attached only once a real item arrives and is removed again when the cell
        // empties, so empty rows stay blank.
        if(Objects.isNull(this.getGraphic())) {
            if(!empty) {
                this.update(item);
                this.setGraphic(this.hBox);
            }
        }
        else {
            if(empty) {
                this.setGraphic(null);
            }
            else {
                this.update(item);
            }
        }
    }

    @Override
    public void updateSelected(boolean selected) {
        super.updateSelected(selected);

        if(selected) {
            // Selection sets the whole inline style, and deselection clears it back to the default
            // list look.
            this.setStyle("-fx-background-color: orange;");
        }
        else {
            this.setStyle(null);
        }
    }
}
