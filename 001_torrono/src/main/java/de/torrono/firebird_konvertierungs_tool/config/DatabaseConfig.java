/*
 * Common state for one database: its source and target servers, version information, path, SQL
 * dialect and charset, plus the exceptions raised while loading the servers or the data version.
 * Each subclass installs its own controller in its constructor. The two connection getters combine
 * the shared path, dialect and charset with the connection settings of one server or the other.
 */
package de.torrono.firebird_konvertierungs_tool.config;

import de.torrono.firebird_konvertierungs_tool.config.controller.DatabaseConfigController;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseVersionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.nio.file.Path;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class DatabaseConfig {

    /**
     * Has no setter, so the controller stays the one created by the subclass constructor.
     */
    @Setter(AccessLevel.NONE)
    protected DatabaseConfigController controller;

    protected ServerInfo sourceServer;
    protected Throwable sourceServerThrowable;

    protected ServerInfo targetServer;
    protected Throwable targetServerThrowable;

    protected DatabaseVersionInfo versionInfo;

    protected Version dataVersionInfo;
    protected Throwable dataVersionThrowable;

    protected Path databasePath;
    protected int sqlDialect;
    protected DatabaseConnectionInfo.GdiCharset charset;

    /**
     * Subclasses override this; the base type never marks itself as the main database.
     */
    public boolean isMainDatabase() {
        return false;
    }

    /**
     * versionInfo must not be null. A dialect other than 1 or 3, for example 2, leaves the current
     * sqlDialect in place, and a null charset keeps the current charset.
     */
    public void setVersionInfo(DatabaseVersionInfo versionInfo) {
        this.versionInfo = versionInfo;

        if(versionInfo.databaseDialect() == 1 || versionInfo.databaseDialect() == 3)
            sqlDialect = versionInfo.databaseDialect();
        if(versionInfo.charset() != null)
            charset = versionInfo.charset();
    }

    /**
     * Returns null until both sourceServer and databasePath are set. The target variant differs
     * only in taking its connection settings from targetServer.
     */
    public DatabaseConnectionInfo getSourceDatabaseConnectionInfo() {
        if(Objects.isNull(sourceServer) || Objects.isNull(databasePath))
            return null;

        ServerConnectionInfo serverConnectionInfo = sourceServer.getServerConnectionInfo();
        return DatabaseConnectionInfo.fromParam(
                serverConnectionInfo.getHost(),
                serverConnectionInfo.getPort(),
                serverConnectionInfo.getUsername(),
                serverConnectionInfo.getPassword(),
                databasePath.toString(),
                sqlDialect,
                charset
        );
    }

    public DatabaseConnectionInfo getTargetDatabaseConnectionInfo() {
        if(Objects.isNull(targetServer) || Objects.isNull(databasePath))
            return null;

        ServerConnectionInfo serverConnectionInfo = targetServer.getServerConnectionInfo();
        return DatabaseConnectionInfo.fromParam(
                serverConnectionInfo.getHost(),
                serverConnectionInfo.getPort(),
                serverConnectionInfo.getUsername(),
                serverConnectionInfo.getPassword(),
                databasePath.toString(),
                sqlDialect,
                charset
        );
    }

}
