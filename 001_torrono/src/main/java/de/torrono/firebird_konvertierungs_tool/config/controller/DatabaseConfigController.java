package de.torrono.firebird_konvertierungs_tool.config.controller;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.database.ConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseVersionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.utils.FBErrorTyp;
import de.torrono.firebird_konvertierungs_tool.utils.FBUtils;
import de.torrono.firebird_konvertierungs_tool.utils.LocalhostUtils;
import de.torrono.firebird_konvertierungs_tool.utils.ZipUtils;
import de.torrono.firebird_konvertierungs_tool.utils.database.DatabaseUtils;
import de.torrono.firebird_konvertierungs_tool.utils.error.OdsAlreadyUpdatedException;
import de.torrono.firebird_konvertierungs_tool.version.FBServerVersion;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base Controller for all types of databases
 * Contains Methods that are used to control the conversion process for {@link DatabaseConfig DatabaseConfigs}
 */
@AllArgsConstructor
abstract public class DatabaseConfigController {
    private static final Logger LOG = LogManager.getLogger(DatabaseConfigController.class);

    protected final DatabaseConfig databaseConfig;

    /**
     * Shutdown source database. Only works if that database is local!
     */
    public void shutdownSource() throws SQLException {
        FBUtils.shutdown(this.databaseConfig.getSourceDatabaseConnectionInfo());
    }

    /**
     * Start source database. Only works if that database is local!
     */
    public void startSource() throws SQLException {
        FBUtils.start(this.databaseConfig.getSourceDatabaseConnectionInfo());
    }

    /**
     * Start source database in single user mode. Only works if that database is local!
     */
    public void startSourceInSingleMode() throws SQLException {
        FBUtils.start(this.databaseConfig.getSourceDatabaseConnectionInfo(), (byte) 2);
    }

    /**
     * Start target database. Only works if that database is local!
     */
    public void startTarget() throws SQLException {
        FBUtils.start(this.databaseConfig.getTargetDatabaseConnectionInfo());
    }

    /**
     * Kill all active connections in the source database
     */
    public void killAllConnections() throws SQLException {
        DatabaseUtils.killAllConnections(this.databaseConfig.getSourceDatabaseConnectionInfo());
    }

    /**
     * Checks if table GDIDEF exists in database
     *
     * @return if table GDIDEF exists
     */
    public boolean hasGDIDEF() {
        // Checks the target database, while loadDataVersionInfo checks the source.
        return DatabaseUtils.hasTable(this.databaseConfig.getTargetDatabaseConnectionInfo(), "GDIDEF");
    }

    /**
     * Modifies GDIDEF in the target database for the full version of the target server
     *
     * @throws SQLException if something goes wrong
     */
    public void modifyGDIDEF() throws SQLException {
        // Throws NoSuchElementException before any database access if the target server, its
        // version or its full version is missing.
        var version = Optional.ofNullable(this.databaseConfig)
                .map(DatabaseConfig::getTargetServer)
                .map(ServerInfo::getVersion)
                .map(FBServerVersion::getFullVersion)
                .orElseThrow();
        DatabaseUtils.modifyGDIDEF(this.databaseConfig.getTargetDatabaseConnectionInfo(), version);
    }

    /**
     * Drops the listed procedure, triggers and exception from the target database, if present
     */
    public void dropUnusedDB02Functions() throws SQLException {
        // Each object is dropped only if the lowercase lookup finds it, so a second run does
        // nothing. The exception goes last, after the procedure and triggers that could reference
        // it.
        try (var connection = this.databaseConfig.getTargetDatabaseConnectionInfo().getConnection()) {
            var statement = connection.createStatement();
            LOG.info("Prüfen ob CM_PERSONAL_DELETE Procedure vorhanden ist.");
            var rs = statement.executeQuery("SELECT * FROM RDB$PROCEDURES WHERE lower(RDB$PROCEDURE_NAME) = lower('CM_PERSONAL_DELETE')");
            if (rs.next()) {
                LOG.info("Löschen von CM_PERSONAL_DELETE Procedure.");
                connection.prepareStatement("drop Procedure CM_PERSONAL_DELETE").execute();
                rs.close();
            }

            LOG.info("Prüfen ob CM_ABTEILUNG_BEFORE_IUD Trigger vorhanden ist.");
            // Running a new query on the same Statement implicitly closes its previous ResultSet,
            // as JDBC requires.
            rs = statement.executeQuery("SELECT * FROM RDB$TRIGGERS WHERE lower(RDB$TRIGGER_NAME) = lower('CM_Abteilung_Before_IUD')");
            if (rs.next()) {
                LOG.info("Löschen von CM_ABTEILUNG_BEFORE_IUD Trigger.");
                connection.prepareStatement("drop Trigger CM_ABTEILUNG_BEFORE_IUD").execute();
                rs.close();
            }
            LOG.info("Prüfen ob CM_ADRESSEN_BEFORE_IUD Trigger vorhanden ist.");
            rs = statement.executeQuery("SELECT * FROM RDB$TRIGGERS WHERE lower(RDB$TRIGGER_NAME) = lower('CM_Adressen_Before_IUD')");
            if (rs.next()) {
                LOG.info("Löschen von CM_ADRESSEN_BEFORE_IUD Trigger.");
                connection.prepareStatement("drop Trigger CM_ADRESSEN_BEFORE_IUD").execute();
                rs.close();
            }
            LOG.info("Prüfen ob CM_FILIALE_BEFORE_IUD Trigger vorhanden ist.");
            rs = statement.executeQuery("SELECT * FROM RDB$TRIGGERS WHERE lower(RDB$TRIGGER_NAME) = lower('CM_Filiale_Before_IUD')");
            if (rs.next()) {
                LOG.info("Löschen von CM_FILIALE_BEFORE_IUD Trigger.");
                connection.prepareStatement("drop Trigger CM_FILIALE_BEFORE_IUD").execute();
                rs.close();
            }
            LOG.info("Prüfen ob GDI_DATA_IN_USE Exception vorhanden ist.");
            rs = statement.executeQuery("SELECT * FROM RDB$EXCEPTIONS WHERE lower(RDB$EXCEPTION_NAME) = lower('GDI_DATA_IN_USE')");
            if (rs.next()) {
                LOG.info("Löschen von GDI_DATA_IN_USE Exception.");
                connection.prepareStatement("drop Exception GDI_DATA_IN_USE").execute();
                rs.close();
            }
            statement.close();
        }
    }

    /**
     * Converts the UDF functions in the target database
     *
     * @throws SQLException Exception during this process
     */
    public void convertUDFFunctions() throws SQLException {
        DatabaseUtils.convertUDFFunctions(this.databaseConfig.getTargetDatabaseConnectionInfo());
    }

    /**
     * Returns a list of all connections in the source database
     *
     * @return list of all connections in the source database
     */
    public List<ConnectionInfo> getConnections() throws SQLException {
        return DatabaseUtils.getConnectionInfoList(this.databaseConfig.getSourceDatabaseConnectionInfo());
    }

    /**
     * Sets the {@link DatabaseVersionInfo DatabaseVersionInfo} of {@link #databaseConfig databaseConfig}
     *
     * @throws SQLException Error while getting metadata
     */
    public void loadDatabaseVersionInfo() throws SQLException {
        DatabaseVersionInfo versionInfo = DatabaseUtils.getInfo(this.databaseConfig.getSourceDatabaseConnectionInfo());
        this.databaseConfig.setVersionInfo(versionInfo);
    }

    /**
     * Sets the {@link Version DataVersionInfo} of {@link #databaseConfig databaseConfig}, if GDIDEF is present
     *
     * @throws SQLException Error while getting metadata
     */
    private void loadDataVersionInfo() throws SQLException {
        // Without GDIDEF in the source, the previous data version is left as it was.
        if (DatabaseUtils.hasTable(this.databaseConfig.getSourceDatabaseConnectionInfo(), "GDIDEF")) {
            var version = DatabaseUtils.getDataVersion(this.databaseConfig.getSourceDatabaseConnectionInfo());
            this.databaseConfig.setDataVersionInfo(version);
        }
    }

    /**
     * @return a list with all existing errors for this database
     */
    public List<Throwable> getErrors() {
        // The order is data version, source server, then target server. The list is empty when
        // none is set.
        var errors = new ArrayList<Throwable>();

        if (Objects.nonNull(this.databaseConfig.getDataVersionThrowable())) {
            errors.add(this.databaseConfig.getDataVersionThrowable());
        }

        if (Objects.nonNull(this.databaseConfig.getSourceServerThrowable())) {
            errors.add(this.databaseConfig.getSourceServerThrowable());
        }

        if (Objects.nonNull(this.databaseConfig.getTargetServerThrowable())) {
            errors.add(this.databaseConfig.getTargetServerThrowable());
        }
        return errors;
    }

    /**
     * Removes all errors from config
     */
    public void clearErrors() {
        // Only the errors are reset; the servers and version info stay.
        this.databaseConfig.setDataVersionThrowable(null);
        this.databaseConfig.setSourceServerThrowable(null);
        this.databaseConfig.setTargetServerThrowable(null);
    }

    /**
     * Return whatever a source server is valid for this config
     *
     * @param serverInfo server info to be checked
     * @return is source server valid for this config
     */
    abstract protected boolean isDatabaseServerValidSource(ServerInfo serverInfo);

    /**
     * @return the hostname of the server for this config. (e.g. used to find a source server)
     */
    abstract protected String getHost();

    /**
     * @return the port of the server for this config. (e.g. used to find a source server)
     */
    abstract protected Integer getPort();

    /**
     * Return whatever a target server is valid for this config
     *
     * @param serverInfo server info to be checked
     * @return is target server valid for this config
     */
    abstract protected boolean isDatabaseServerValidTarget(ServerInfo serverInfo);

    /**
     * @return the target hostname
     */
    abstract protected String getTargetServerHost();

    /**
     * Builds a new {@link OdsAlreadyUpdatedException OdsAlreadyUpdatedException} based on a target server
     *
     * @param targetServer target server
     * @return exception
     */
    protected OdsAlreadyUpdatedException buildNoConvertException(final ServerInfo targetServer) {
        return new OdsAlreadyUpdatedException(
                ("Die Datenbank kann nicht konvertiert werden, da diese schon die passende ODS Version für Firebird %s" +
                        " hat").formatted(targetServer.getVersion().onlyMajorMinor())
        );
    }

    /**
     * Sets up the config
     *
     * @param minDataVersion minimum version info to be correct
     */
    public void setupConfig(final Version minDataVersion) {
        // The target server is looked up by target host first. Without one, only the target error
        // is set and no source or data version checks run.
        LOG.info("Assoziiere Server für \"{}\"", this.databaseConfig.getDatabasePath());
        // Host and port are read before any change to the config, so an override that throws
        // leaves the config untouched.
        var host = this.getHost();
        var port = this.getPort();

        Optional<ServerInfo> targetOpt = Data.getTargetServerForHost(getTargetServerHost());

        if (targetOpt.isPresent()) {
            this.databaseConfig.setTargetServer(targetOpt.get());

            var errorMsg = "Es konnte kein passender Firebird Quellserver für die Konvertierung gefunden werden";
            // Each failed server clears the source and replaces the error, so after the loop only
            // the last failure is kept, unless a later server succeeds.
            Consumer<Throwable> setException = (t) -> {
                this.databaseConfig.setSourceServer(null);
                this.databaseConfig.setSourceServerThrowable(
                        new RuntimeException(errorMsg, t)
                );
                LOG.error(t);
            };

            // The servers are copied into a new list so that sorting does not reorder the list
            // held by Data. Servers without a version are dropped, and hosts are compared
            // case-insensitively.
            var servers = new ArrayList<>(Data.getServers(i -> (Objects.nonNull(i.getVersion()) && host.equalsIgnoreCase(i.getServerConnectionInfo().getHost()))));
            // Servers are tried in reverse of their natural order. The same sorted list is reused
            // by the dialect and ODS passes below.
            servers.sort(Comparator.reverseOrder());
            for (ServerInfo server : servers) {
                // Objects.equals makes a null port match only servers whose port is also null.
                if (!Objects.equals(port, server.getServerConnectionInfo().getPort())) {
                    continue;
                }
                this.databaseConfig.setSourceServer(server);
                try {
                    this.loadDatabaseVersionInfo();
                } catch (SQLException firstTryError) {
                    // Only a shutdown error gets a second try: start the source and load once
                    // more. Any other error moves on to the next server.
                    if (!FBErrorTyp.IS_DB_SHUTDOWN.isSQLError(firstTryError)) {
                        setException.accept(firstTryError);
                        continue;
                    }
                    try {
                        LOG.info("Datenbank {} auf dem Host {} wurde heruntergefahren, es wird versucht diese zu starten", this.databaseConfig.getDatabasePath().toString(), this.databaseConfig.getSourceServer().getServerConnectionInfo().getHost());
                        this.startSource();
                        this.loadDatabaseVersionInfo();
                    } catch (SQLException secondTryError) {
                        setException.accept(secondTryError);
                        continue;
                    }
                }
                // Exit from loop on positive match (if SQLExceptions are occurring then match is negative);
                // an error of an earlier server no longer holds
                this.databaseConfig.setSourceServerThrowable(null);
                break;
            }

            // If match was present but dialect could not be determined
            // Set source server to null again and try checking with the database version
            if (Objects.nonNull(this.databaseConfig.getSourceServer())
                    && Objects.nonNull(this.databaseConfig.getSourceServer().getVersion())
                    && Objects.nonNull(this.databaseConfig.getVersionInfo())
                    && this.databaseConfig.getVersionInfo().databaseDialect() == 0) {

                // This second pass matches the database version against each server version and
                // stops at the first dialect above zero. Unlike the first pass, an SQLException
                // ends the search and keeps that error. A matching server that still reports
                // dialect 0 stays set unless a later match replaces it.
                this.databaseConfig.setSourceServer(null);
                this.databaseConfig.setSourceServerThrowable(null);
                for (ServerInfo server : servers) {
                    // loadDatabaseVersionInfo overwrites the version info, so later iterations
                    // compare against the most recently loaded info.
                    if (!this.databaseConfig.getVersionInfo().databaseVersion().matches(server.getVersion())) {
                        continue;
                    }
                    this.databaseConfig.setSourceServer(server);
                    this.databaseConfig.setSourceServerThrowable(null);
                    try {
                        this.loadDatabaseVersionInfo();
                        if (Objects.nonNull(this.databaseConfig.getVersionInfo()) && this.databaseConfig.getVersionInfo().databaseDialect() > 0) {
                            break;
                        }
                    } catch (SQLException e) {
                        this.databaseConfig.setSourceServer(null);
                        this.databaseConfig.setSourceServerThrowable(e);
                        LOG.error(this.databaseConfig.getSourceServerThrowable());
                        break;
                    }
                }

                // Fallback: Try checking servers based on ODS
                if (Objects.isNull(this.databaseConfig.getSourceServer())
                        && Objects.isNull(this.databaseConfig.getSourceServerThrowable())) {

                    // Reached only when the version pass found no server and raised no error. Only
                    // the ODS major is compared with the major that FBUtils.mapFB gives for the
                    // server version.
                    for (ServerInfo server : servers) {
                        if (this.databaseConfig.getVersionInfo().odsVersion().getMajor() == FBUtils.mapFB(server.getVersion()).getMajor()) {
                            this.databaseConfig.setSourceServer(server);
                            this.databaseConfig.setSourceServerThrowable(null);
                            try {
                                this.loadDatabaseVersionInfo();
                                if (Objects.nonNull(this.databaseConfig.getVersionInfo()) && this.databaseConfig.getVersionInfo().databaseDialect() > 0) {
                                    break;
                                }
                            } catch (SQLException e) {
                                this.databaseConfig.setSourceServer(null);
                                this.databaseConfig.setSourceServerThrowable(e);
                                LOG.error(this.databaseConfig.getSourceServerThrowable());
                                break;
                            }
                        }
                    }
                }
            }

            // Post-checks
            if (Objects.isNull(this.databaseConfig.getSourceServer())) {
                if (!Objects.isNull(this.databaseConfig.getSourceServerThrowable())) {
                    this.databaseConfig.setSourceServerThrowable(new RuntimeException(errorMsg, this.databaseConfig.getSourceServerThrowable()));
                    LOG.error(this.databaseConfig.getSourceServerThrowable());
                    // With a cause, the data version check is skipped. Without one, the check
                    // below still runs.
                    return;
                } else {
                    this.databaseConfig.setSourceServerThrowable(new RuntimeException(errorMsg));
                    LOG.error(this.databaseConfig.getSourceServerThrowable());
                }
            } else {
                var targetODS = FBUtils.mapFB(targetOpt.get().getVersion());
                // From target 4 on, an equal major.minor only blocks conversion if the source ODS
                // already reaches the target ODS. Below 4, an equal major.minor always blocks it.
                // An earlier target error is not cleared here.
                if (targetOpt.get().getVersion().isGreaterThanOrEqualTo(Version.of(4))) {
                    // If versions match upgrade is not required
                    if (this.databaseConfig.getSourceServer().getVersion()
                            .onlyMajorMinor()
                            .matches(targetOpt.get().getVersion().onlyMajorMinor())
                    ) {
                        if (this.databaseConfig.getVersionInfo().odsVersion().isGreaterThanOrEqualTo(targetODS)) {
                            this.databaseConfig.setTargetServerThrowable(
                                    this.buildNoConvertException(targetOpt.get())
                            );
                            LOG.error(this.databaseConfig.getTargetServerThrowable());
                        }
                    }
                } else {
                    if (this.databaseConfig.getSourceServer().getVersion()
                            .onlyMajorMinor()
                            .matches(targetOpt.get().getVersion()
                                    .onlyMajorMinor())
                    ) {

                        this.databaseConfig.setTargetServerThrowable(
                                this.buildNoConvertException(targetOpt.get())
                        );
                        LOG.error(this.databaseConfig.getTargetServerThrowable());
                    }
                }
            }

            // Check data version
            if (this.databaseConfig.isMainDatabase()) {
                try {
                    this.loadDataVersionInfo();
                    if (
                            Objects.nonNull(this.databaseConfig.getDataVersionInfo())
                                    && !this.databaseConfig.getDataVersionInfo().isGreaterThanOrEqualTo(minDataVersion)
                    ) {
                        // Too old a data version is recorded but not logged, unlike a failed
                        // lookup.
                        this.databaseConfig.setDataVersionThrowable(
                                new RuntimeException(
                                        ("Die Datenversion entspricht nicht der erforderlichen Mindestversion" +
                                                " (%s)").formatted(minDataVersion)

                                )
                        );
                    }
                } catch (SQLException e) {
                    this.databaseConfig.setDataVersionThrowable(
                            new RuntimeException("Es konnte keine Datenversion ermittelt werden", e)
                    );
                    LOG.error("Es konnte keine Datenversion ermittelt werden", e);
                }
            }
        } else {
            this.databaseConfig.setTargetServer(null);
            this.databaseConfig.setTargetServerThrowable(
                    new RuntimeException("Es konnte kein passender Firebird Zielserver für die Konvertierung auf dem Host \"" + getTargetServerHost() + "\" gefunden werden")
            );
            LOG.error(this.databaseConfig.getTargetServerThrowable());
        }
    }

    /**
     * Backs up the source database
     *
     * @throws SQLException         SQL Exception
     * @throws IOException          IO Exception
     * @throws InterruptedException Interrupt occurred
     */
    public void backup() throws SQLException, IOException, InterruptedException {
        // Passes null as the backup path when Data.isFbkBesideFdb() is set.
        FBUtils.backupDatabase(this.databaseConfig.getSourceDatabaseConnectionInfo(), getDatabaseBackupPathAsString());
    }

    /**
     * Restores the backup into the target database
     *
     * @throws SQLException         SQL Exception
     * @throws IOException          IO Exception
     * @throws InterruptedException Interrupt occurred
     */
    public void restoreNewFB() throws SQLException, IOException, InterruptedException {
        FBUtils.restoreDatabase(this.databaseConfig.getTargetDatabaseConnectionInfo(), getDatabaseBackupPathAsString());
    }

    /**
     * Restores the backup into the source database
     *
     * @throws SQLException         SQL Exception
     * @throws IOException          IO Exception
     * @throws InterruptedException Interrupt occurred
     */
    public void restoreOldFB() throws SQLException, IOException, InterruptedException {
        FBUtils.restoreDatabase(this.databaseConfig.getSourceDatabaseConnectionInfo(), getDatabaseBackupPathAsString());
    }

    /**
     * Moves the database file into the zip file, if the source server is local
     *
     * @throws IOException IO Exception moving file into zip
     */
    public void zipOldDatabase() throws IOException {
        var host = this.databaseConfig.getSourceServer().getServerConnectionInfo().getHost();
        // A remote source database file stays where it is.
        if (LocalhostUtils.isLocalHost(host)) {
            ZipUtils.moveFileIntoZip(this.databaseConfig.getDatabasePath(), Data.getZipPath());
        }
    }

    /**
     * @param root backup root path
     * @return Path to database backup as string
     */
    public String getDatabaseBackupPathAsString(final Path root) {
        if (Objects.isNull(this.databaseConfig.getDatabasePath()) || Objects.isNull(root)) {
            return null;
        }
        // Only the last extension is replaced: "KUNDEN.FDB" gives "KUNDEN.fbk" and "a.b.fdb" gives
        // "a.b.fbk". A leading dot (pos 0) or no dot keeps the whole name, so ".fdb" gives
        // ".fdb.fbk".
        var fileName = this.databaseConfig.getDatabasePath().getFileName().toString();
        var pos = fileName.lastIndexOf(".");
        if (pos > 0) {
            fileName = fileName.substring(0, pos);
        }
        fileName += ".fbk";
        return root.resolve(fileName).toString();
    }

    /**
     * @return backup path below the fbk root path from {@link Data Data}, or null if the fbk lies beside the fdb
     */
    public String getDatabaseBackupPathAsString() {
        if (!Data.isFbkBesideFdb()) {
            return this.getDatabaseBackupPathAsString(Data.getFbkRootPath());
        }
        return null;
    }

    /**
     * Saves the configuration of {@link #databaseConfig databaseConfig}
     *
     * @throws IOException IO Exception
     */
    abstract public void saveConfig() throws IOException;
}
