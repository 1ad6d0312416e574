/*
 * Shows the connection state of a row's ServerInfo as one reused glyph: a green check when a
 * version is known, otherwise a red exclamation mark with a tooltip and a click handler. Clicking
 * opens ServerAuthDialog for the existing server, so only the credentials can be changed, and
 * after the dialog is hidden the table items are sorted by ServerInfo.compareTo. success and error
 * each set or clear the handler and tooltip, because reused cells must not keep those of an
 * earlier row.
 */
package de.torrono.firebird_konvertierungs_tool.server.ui;

import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import java.util.Objects;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class StateTableCell extends TableCell<ServerInfo, ServerInfo> {

    private final Glyph glyph = new FontAwesomeGlyph(FontAwesome.Glyph.EXCLAMATION_CIRCLE, Color.RED);
    private final ExtendedHBox hBox = new ExtendedHBox(Insets.EMPTY, 0, Pos.CENTER);
    private final Tooltip tooltip = new Tooltip("Verbindung konnte nicht hergestellt werden! Klicken Sie auf das Zeichen, um mehr Informationen zu erhalten...");
    /**
     * Built once per cell; getItem() is read at click time, so the dialog opens for the server the
     * cell shows at that moment.
     */
    private final EventHandler<MouseEvent> openLoginDialogHandler = event -> {
        ServerAuthDialog dialog = new ServerAuthDialog(getItem(), false);
        dialog.show();
        // Sorting with null uses the natural order, ServerInfo.compareTo, so a server whose
        // version became known may move within the same host. show() does not block, so
        // registering this afterwards still catches the close.
        dialog.setOnHidden(e -> getTableView().getItems().sort(null));
    };

    public StateTableCell() {
        hBox.getChildren().setAll(glyph);
    }

    private void success() {
        glyph.setIcon(FontAwesome.Glyph.CHECK);
        glyph.setColor(Color.GREEN);
        // Removing the handler keeps a reused cell from opening the dialog for a server that is
        // now connected.
        setOnMouseClicked(null);
        setTooltip(null);
    }

    private void error() {
        glyph.setIcon(FontAwesome.Glyph.EXCLAMATION_CIRCLE);
        glyph.setColor(Color.RED);
        setOnMouseClicked(openLoginDialogHandler);
        setTooltip(tooltip);
    }

    @Override
    protected void updateItem(ServerInfo item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setGraphic(null);
        } else {
            setGraphic(hBox);

            if (Objects.nonNull(item)) {
                // A missing version is the only sign of a failed connection this cell checks; the
                // stored throwable is not looked at.
                if (Objects.isNull(item.getVersion())) {
                    error();
                } else {
                    success();
                }
            } else {
                // A non-empty row without an item also shows the error state.
                error();
            }
        }
    }
}
