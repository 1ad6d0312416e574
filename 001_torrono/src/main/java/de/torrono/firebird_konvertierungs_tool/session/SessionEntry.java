/*
 * Immutable record of one saved session: database path, client library name, SQL dialect, charset
 * and server connection details. Its two copy methods each return a new entry with some parts
 * replaced and leave the receiver unchanged.
 */
package de.torrono.firebird_konvertierungs_tool.session;

import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;

public record SessionEntry(String sessionName,
                           String databasePath,
                           String libraryName,
                           int sqlDialect,
                           DatabaseConnectionInfo.GdiCharset charset,
                           ServerConnectionInfo serverConnectionInfo) {

    public SessionEntry withLibraryName(String libraryName) {
        return new SessionEntry(sessionName, databasePath, libraryName, sqlDialect, charset, serverConnectionInfo);
    }

    /**
     * Takes only the path and the server details from the argument; the library name, dialect and
     * charset stay as in this entry.
     */
    public SessionEntry with(DatabaseConnectionInfo databaseConnectionInfo) {
        return new SessionEntry(sessionName, databaseConnectionInfo.databasePath(), libraryName, sqlDialect, charset, databaseConnectionInfo.serverConnectionInfo());
    }
}
