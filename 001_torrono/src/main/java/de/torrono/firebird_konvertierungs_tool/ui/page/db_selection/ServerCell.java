/*
 * Renders a ServerInfo in a table cell as its full version text next to a light blue host:port
 * label. Empty cells and null items clear both the text and the graphic.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_selection;

import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.Background;
import javafx.scene.paint.Color;

public class ServerCell extends TableCell<DatabaseConfig, ServerInfo> {

    /**
     * The placeholder text is overwritten on every non-empty update, and the same label instance
     * is reused as this cell's graphic.
     */
    protected final Label hostPortLabel = new Label("<HOST>:<PORT>");

    public ServerCell() {
        hostPortLabel.setBackground(Background.fill(Color.ALICEBLUE));
        hostPortLabel.setPadding(new Insets(0, 2, 0, 2));
    }

    @Override
    protected void updateItem(ServerInfo item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || Objects.isNull(item)) {
            setText(null);
            setGraphic(null);
        } else {
            // Labeled's default content display places the host:port graphic to the left of this
            // version text.
            setText(item.getVersion().getFullVersion());
            setGraphic(hostPortLabel);
            // For host db1 and port 3050, the label reads db1:3050.
            hostPortLabel.setText("%s:%d".formatted(item.getServerConnectionInfo().getHost(), item.getServerConnectionInfo().getPort()));
        }
    }


}
