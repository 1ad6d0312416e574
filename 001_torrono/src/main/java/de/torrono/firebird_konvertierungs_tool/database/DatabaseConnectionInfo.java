package de.torrono.firebird_konvertierungs_tool.database;

import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.session.SessionEntry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Objects;

public record DatabaseConnectionInfo(
        ServerConnectionInfo serverConnectionInfo,
        String databasePath,
        int sqlDialect,
        GdiCharset charset
) {
    public static DatabaseConnectionInfo fromParam(
            String host,
            int port,
            String username,
            String password,
            String databasePath,
            int sqlDialect,
            GdiCharset charset
    ) {
        return new DatabaseConnectionInfo(
                new ServerConnectionInfo(host, port, username, password),
                databasePath,
                sqlDialect,
                charset
        );
    }

    public static DatabaseConnectionInfo from(final SessionEntry sessionEntry) {
        return new DatabaseConnectionInfo(
                sessionEntry.serverConnectionInfo(),
                sessionEntry.databasePath(),
                sessionEntry.sqlDialect(),
                sessionEntry.charset()
        );
    }

    public String getJDBCConnectionString() {
        String connectionString = "jdbc:firebirdsql://%s:%d/%s".formatted(serverConnectionInfo.getHost(), serverConnectionInfo.getPort(), databasePath);
        final boolean sqlDialectAvailable = sqlDialect > 0;
        final boolean charsetAvailable = Objects.nonNull(charset);

        if (sqlDialectAvailable && !charsetAvailable) {
            connectionString += "?sqlDialect=%d".formatted(sqlDialect);
        } else if (!sqlDialectAvailable && charsetAvailable) {
            connectionString += "?encoding=%s".formatted(charset);
        } else if (sqlDialectAvailable && charsetAvailable) {
            connectionString += "?sqlDialect=%d&encoding=%s".formatted(sqlDialect, charset);
        }

        return connectionString;
    }

    public String getConnectionString() {
        return "%s/%d:%s".formatted(serverConnectionInfo.getHost(), serverConnectionInfo.getPort(), databasePath);
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(getJDBCConnectionString(), serverConnectionInfo.getUsername(), serverConnectionInfo.getPassword());
    }

    public enum GdiCharset {
        WIN1252, UTF8
    }
}
