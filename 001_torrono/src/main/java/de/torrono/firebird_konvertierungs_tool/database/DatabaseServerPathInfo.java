package de.torrono.firebird_konvertierungs_tool.database;

import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;

public record DatabaseServerPathInfo(
        String host,
        int port,
        String databasePath
) {

    public static DatabaseServerPathInfo parse(final String input) {
        int startPos = 0;
        int endPos = input.indexOf("/");

        if (endPos < 0 || endPos >= input.length() - 1) {
            return null;
        }

        final String host = input.substring(startPos, endPos);

        startPos = endPos + 1;
        endPos = input.indexOf(":");

        if (endPos < startPos || endPos >= input.length() - 1) {
            return null;
        }

        final int port = Integer.parseInt(input.substring(startPos, endPos));
        final String databasePath = input.substring(endPos + 1);

        return new DatabaseServerPathInfo(host, port, databasePath);
    }

    public static DatabaseServerPathInfo of(final ServerConnectionInfo serverConnectionInfo, final String databasePath) {
        return new DatabaseServerPathInfo(
                serverConnectionInfo.getHost(),
                serverConnectionInfo.getPort(),
                databasePath
        );
    }

    @Override
    public String toString() {
        return "%s/%d:%s".formatted(host, port, databasePath);
    }
}
