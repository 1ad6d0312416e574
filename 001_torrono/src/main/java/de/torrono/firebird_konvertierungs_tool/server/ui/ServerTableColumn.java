/*
 * Table column for ServerInfo rows, leaving only the cell value type open.
 */
package de.torrono.firebird_konvertierungs_tool.server.ui;

import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;

import javafx.scene.control.TableColumn;

public class ServerTableColumn<T> extends TableColumn<ServerInfo, T> {

    public ServerTableColumn(String text) {
        super(text);
    }
}
