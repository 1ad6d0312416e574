/*
 * Formats a ServerInfo as one line of a list cell: the full version, then host and port in
 * brackets. Missing parts fall back to fixed defaults instead of failing.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_selection;

import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.version.FBServerVersion;

import java.util.Objects;
import java.util.Optional;

import javafx.scene.control.ListCell;

public class ServerListCell extends ListCell<ServerInfo> {

    @Override
    protected void updateItem(ServerInfo item, boolean empty) {
        super.updateItem(item, empty);
        // An empty or null item clears only the text; the graphic is never set here.
        if (empty || Objects.isNull(item)) {
            setText(null);
        } else {
            // A missing version falls back to 0.0.0.0.
            String version = Optional.ofNullable(item)
                    .map(ServerInfo::getVersion)
                    .map(FBServerVersion::getFullVersion)
                    .orElse("0.0.0.0");

            // The Optional is kept so that a missing connection info falls back to both defaults
            // below.
            Optional<ServerConnectionInfo> connectionInfo = Optional.ofNullable(item)
                    .map(ServerInfo::getServerConnectionInfo);

            String host = connectionInfo.map(ServerConnectionInfo::getHost).orElse("Unbekannter Server");
            Integer port = connectionInfo.map(ServerConnectionInfo::getPort).orElse(0);

            // For version text V, host localhost and port 3050, the cell reads "V
            // [localhost/3050]". Without connection info it reads "V [Unbekannter Server/0]".
            setText("%s [%s/%d]".formatted(version, host, port));
        }
    }
}
