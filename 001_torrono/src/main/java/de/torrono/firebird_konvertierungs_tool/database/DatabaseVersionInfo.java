package de.torrono.firebird_konvertierungs_tool.database;

import de.torrono.firebird_konvertierungs_tool.version.Version;

public record DatabaseVersionInfo(
        Version odsVersion,
        Version databaseVersion,
        int databaseDialect,
        DatabaseConnectionInfo.GdiCharset charset
) {
}
