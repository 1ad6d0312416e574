/*
 * Holds a Firebird server's host, port and credentials; toString leaves out the password, so
 * logging an instance does not print it. With the no-args constructor the port is 0.
 */
package de.torrono.firebird_konvertierungs_tool.server;

import de.torrono.firebird_konvertierungs_tool.database.DatabaseServerPathInfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * Verbindungsdaten eines Firebird-Servers: Host, Port und Anmeldedaten. Zwei Instanzen sind gleich, wenn alle vier Werte
 * gleich sind.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ServerConnectionInfo {

    private String host;
    private int port;
    private String username;

    @ToString.Exclude
    private String password;

    public ServerConnectionInfo(@NonNull DatabaseServerPathInfo databaseServerPathInfo, String username, String password) {
        // Host and port come from the path info. A null path info throws NullPointerException from
        // Lombok's generated check.
        this(databaseServerPathInfo.host(), databaseServerPathInfo.port(), username, password);
    }

}
