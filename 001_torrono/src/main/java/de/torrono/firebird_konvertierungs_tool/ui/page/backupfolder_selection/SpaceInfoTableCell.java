/*
 * Shows a SpaceInfo in a table column of DiskUsage rows as right-aligned text, with a tooltip that
 * gives the exact byte count.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.backupfolder_selection;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;
import javafx.scene.text.TextAlignment;

public class SpaceInfoTableCell extends TableCell<DiskUsage, SpaceInfo> {

    private final Tooltip tooltip = new Tooltip();

    public SpaceInfoTableCell() {
        super();
        this.setTooltip(tooltip);

        this.setTextAlignment(TextAlignment.RIGHT);
        this.setAlignment(Pos.CENTER_RIGHT);
        this.setPadding(UIConstants.PADDING_TRBL_5);
    }

    protected void updateItem(SpaceInfo item, boolean empty) {
        super.updateItem(item, empty);
        if (!empty && item != null) {
          // The exact count is grouped by the default locale. For example, 1234567 becomes
          // "1,234,567 Bytes" under an English locale.
          var tooltip = new Tooltip("%,d Bytes".formatted(item.size()));
          this.setTooltip(tooltip);
          this.setText(item.formatted());
        } else {
          // Empty or reused cells clear their text, tooltip and inline style, so no value from an
          // earlier row stays visible.
          this.setText("");
          this.setTooltip(null);
          this.setStyle("");
        }
    }
}
