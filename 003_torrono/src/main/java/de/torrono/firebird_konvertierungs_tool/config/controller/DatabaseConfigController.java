/*
 * Acts on one DatabaseConfig. It starts and shuts down the source or target database, reads
 * version data, backs up from the source, restores into the target and cleans up the target
 * schema, delegating the work to FBUtils, DatabaseUtils and ZipUtils. setupConfig picks a target
 * server and a source server from the shared server list in Data and records each failure as a
 * throwable on the config instead of throwing. getErrors collects those throwables and clearErrors
 * resets them. Subclasses supply the host, port and target host used by the search, plus how the
 * config is saved.
 */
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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@RequiredArgsConstructor
public abstract class DatabaseConfigController {

    private static final Logger LOG = LogManager.getLogger(DatabaseConfigController.class);

    /**
     * Every operation takes its connection info from this config, and setupConfig writes its
     * results and errors back into it.
     */
    protected final DatabaseConfig databaseConfig;

    public void shutdownSource() throws SQLException {
        FBUtils.shutdown(databaseConfig.getSourceDatabaseConnectionInfo());
    }

    public void startSource() throws SQLException {
        FBUtils.start(databaseConfig.getSourceDatabaseConnectionInfo());
    }

    public void startSourceInSingleMode() throws SQLException {
        FBUtils.start(databaseConfig.getSourceDatabaseConnectionInfo(), (byte) 2);
    }

    public void startTarget() throws SQLException {
        FBUtils.start(databaseConfig.getTargetDatabaseConnectionInfo());
    }

    public void killAllConnections() throws SQLException {
        DatabaseUtils.killAllConnections(databaseConfig.getSourceDatabaseConnectionInfo());
    }

    public boolean hasGDIDEF() {
        // Checks the target database, not the source; this is the table that modifyGDIDEF updates.
        return DatabaseUtils.hasTable(databaseConfig.getTargetDatabaseConnectionInfo(), "GDIDEF");
    }

    public void modifyGDIDEF() throws SQLException {
        // orElseThrow raises NoSuchElementException before any database call if the target server,
        // its version or the full version string is missing.
        String version = Optional.ofNullable(databaseConfig)
                .map(DatabaseConfig::getTargetServer)
                .map(ServerInfo::getVersion)
                .map(FBServerVersion::getFullVersion)
                .orElseThrow();
        DatabaseUtils.modifyGDIDEF(databaseConfig.getTargetDatabaseConnectionInfo(), version);
    }

    public void dropUnusedDB02Functions() throws SQLException {
        try (Connection connection = databaseConfig.getTargetDatabaseConnectionInfo().getConnection()) {
            Statement statement = connection.createStatement();
            ResultSet rs;

            LOG.info("Prüfen ob CM_PERSONAL_DELETE Procedure vorhanden ist.");
            // Each check-and-drop pair stands alone: the name is compared in lower case on both
            // sides, and the drop runs only when a row exists, so an object that is absent is
            // simply skipped.
            rs = statement.executeQuery("SELECT * FROM RDB$PROCEDURES WHERE lower(RDB$PROCEDURE_NAME) = lower('CM_PERSONAL_DELETE')");
            if (rs.next()) {
                LOG.info("Löschen von CM_PERSONAL_DELETE Procedure.");
                connection.prepareStatement("drop Procedure CM_PERSONAL_DELETE").execute();
                rs.close();
            }

            LOG.info("Prüfen ob CM_ABTEILUNG_BEFORE_IUD Trigger vorhanden ist.");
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

    public void convertUDFFunctions() throws SQLException {
        DatabaseUtils.convertUDFFunctions(databaseConfig.getTargetDatabaseConnectionInfo());
    }

    public List<ConnectionInfo> getConnections() throws SQLException {
        return DatabaseUtils.getConnectionInfoList(databaseConfig.getSourceDatabaseConnectionInfo());
    }

    protected abstract boolean isDatabaseServerValidSource(ServerInfo s);

    protected abstract String getHost();

    protected abstract Integer getPort();

    protected abstract boolean isDatabaseServerValidTarget(ServerInfo s);

    protected abstract String getTargetServerHost();

    /**
     * Overwrites versionInfo on each call. setupConfig calls it again after each change of source
     * server, so the stored info belongs to the server tried last.
     */
    public void loadDatabaseVersionInfo() throws SQLException {
        DatabaseVersionInfo versionInfo = DatabaseUtils.getInfo(databaseConfig.getSourceDatabaseConnectionInfo());
        databaseConfig.setVersionInfo(versionInfo);
    }

    private void loadDataVersionInfo() throws SQLException {
        // Runs only when the source has a GDIDEF table; otherwise dataVersionInfo keeps whatever
        // value it had, possibly null.
        if (DatabaseUtils.hasTable(databaseConfig.getSourceDatabaseConnectionInfo(), "GDIDEF")) {
            Version version = DatabaseUtils.getDataVersion(databaseConfig.getSourceDatabaseConnectionInfo());
            databaseConfig.setDataVersionInfo(version);
        }
    }

    /**
     * The message names the target's major.minor version. setupConfig stores this exception as the
     * target-server error.
     */
    protected OdsAlreadyUpdatedException buildNoConvertException(ServerInfo serverInfo) {
        return new OdsAlreadyUpdatedException(
                "Die Datenbank kann nicht konvertiert werden, da diese schon die passende ODS Version f\u00fcr Firebird " + serverInfo.getVersion().onlyMajorMinor() + " hat"
        );
    }

    /**
     * The order is data version, then source server, then target server. The list is new and
     * mutable, and it is empty when no error is recorded.
     */
    public List<Throwable> getErrors() {
        List<Throwable> errors = new ArrayList<>();
        if (Objects.nonNull(databaseConfig.getDataVersionThrowable()))
            errors.add(databaseConfig.getDataVersionThrowable());
        if (Objects.nonNull(databaseConfig.getSourceServerThrowable()))
            errors.add(databaseConfig.getSourceServerThrowable());
        if (Objects.nonNull(databaseConfig.getTargetServerThrowable()))
            errors.add(databaseConfig.getTargetServerThrowable());
        return errors;
    }

    public abstract void saveConfig() throws IOException;

    public void clearErrors() {
        databaseConfig.setDataVersionThrowable(null);
        databaseConfig.setSourceServerThrowable(null);
        databaseConfig.setTargetServerThrowable(null);
    }

    public void setupConfig(Version minDataVersion) {
        LOG.info("Assoziiere Server f\u00fcr \"{}\"", databaseConfig.getDatabasePath());
        String host = getHost();
        Integer port = getPort();
        // The target is looked up first. Without one, the source search is skipped entirely and
        // only the target error is set, in the else branch.
        Optional<ServerInfo> targetOpt = Data.getTargetServerForHost(getTargetServerHost());
        if (targetOpt.isPresent()) {
            databaseConfig.setTargetServer(targetOpt.get());
            String errorMsg = "Es konnte kein passender Firebird Quellserver f\u00fcr die Konvertierung gefunden werden";
            // Clears the source server so a failed candidate is not kept. Because each failure
            // overwrites the error, only the last candidate's error survives the loop.
            Consumer<Throwable> setException = t -> {
                databaseConfig.setSourceServer(null);
                databaseConfig.setSourceServerThrowable(new RuntimeException(errorMsg, t));
                LOG.error(t);
            };
            // Candidates are servers with a known version on the same host, ignoring case. They
            // are copied into a mutable list so they can be sorted, and the reverse order puts the
            // greatest first.
            ArrayList<ServerInfo> servers = new ArrayList<>(Data.getServers(
                    s -> Objects.nonNull(s.getVersion()) && host.equalsIgnoreCase(s.getServerConnectionInfo().getHost())
            ));
            servers.sort(Comparator.reverseOrder());
            for (ServerInfo server : servers) {
                // Objects.equals lets a null port match only a null port. Only this first pass
                // filters by port; the later passes reuse the same list without that check.
                if (!Objects.equals(port, server.getServerConnectionInfo().getPort())) continue;
                // use this server as source
                databaseConfig.setSourceServer(server);
                // load version info
                try {
                    loadDatabaseVersionInfo();
                } catch (SQLException firstTryError) {
                    // check if error maybe because database is down, try starting
                    if (!FBErrorTyp.IS_DB_SHUTDOWN.isSQLError(firstTryError)) { // other error occured
                        setException.accept(firstTryError);
                        continue;
                    }
                    try {
                        LOG.info(
                                "Datenbank {} auf dem Host {} wurde heruntergefahren, es wird versucht diese zu starten",
                                databaseConfig.getDatabasePath().toString(), databaseConfig.getSourceServer().getServerConnectionInfo().getHost()
                        );
                        // try start
                        startSource();
                        // yes start
                        loadDatabaseVersionInfo();
                    } catch (SQLException secondTryError) { // started, second attempt error occured
                        setException.accept(secondTryError);
                        continue;
                    }
                }
                // The first candidate whose version info loads ends the search and clears an
                // earlier candidate's error.
                databaseConfig.setSourceServerThrowable(null);
                break;
            }
            // if the db dialect is '0' it means the server found for connection and the server the db was created on dont match
            if (Objects.nonNull(databaseConfig.getSourceServer()) && Objects.nonNull(databaseConfig.getSourceServer().getVersion()) &&
                Objects.nonNull(databaseConfig.getVersionInfo()) &&
                // the check for when the dialect is 0 that indicated the above condition is true
                databaseConfig.getVersionInfo().databaseDialect() == 0) {
                // reset server
                databaseConfig.setSourceServer(null);
                // From here the search starts over across all candidates on the host, whatever
                // their port.
                databaseConfig.setSourceServerThrowable(null);

                // try fo find exactly the version then
                for (ServerInfo server : servers) {
                    // Takes the first candidate whose version matches the version stored in the
                    // database, reloads the info and stops once the dialect is positive. A dialect
                    // of zero or less moves on. If no candidate reaches a positive dialect, the
                    // last matched server stays set.
                    if (!databaseConfig.getVersionInfo().databaseVersion().matches(server.getVersion())) continue;
                    databaseConfig.setSourceServer(server);
                    databaseConfig.setSourceServerThrowable(null);
                    boolean error = false;
                    try {
                        loadDatabaseVersionInfo();
                    } catch (SQLException e) {
                        databaseConfig.setSourceServer(null);
                        databaseConfig.setSourceServerThrowable(e);
                        LOG.error(databaseConfig.getSourceServerThrowable());
                        error = true;
                    }
                    // An SQL error ends this pass with the error recorded. Because the error is
                    // then non-null, the ODS pass below does not run either.
                    if (error) break;
                    if (!Objects.nonNull(databaseConfig.getVersionInfo()) || databaseConfig.getVersionInfo().databaseDialect() <= 0)
                        continue;
                    break;
                }

                // if it still didn't work then find the server with a db version that matches the ods version
                if (Objects.isNull(databaseConfig.getSourceServer()) && Objects.isNull(databaseConfig.getSourceServerThrowable())) {
                    for (ServerInfo server : servers) {
                        // Runs only when no candidate matched the database version. It compares
                        // the database's ODS major with the major of the ODS that FBUtils.mapFB
                        // derives from each server version, the same mapping used for targetODS
                        // below.
                        if (databaseConfig.getVersionInfo().odsVersion().getMajor() != FBUtils.mapFB(server.getVersion()).getMajor())
                            continue;
                        databaseConfig.setSourceServer(server);
                        databaseConfig.setSourceServerThrowable(null);
                        boolean error = false;
                        try {
                            loadDatabaseVersionInfo();
                        } catch (SQLException e) {
                            databaseConfig.setSourceServer(null);
                            databaseConfig.setSourceServerThrowable(e);
                            LOG.error(databaseConfig.getSourceServerThrowable());
                            error = true;
                        }
                        if (error) break;
                        if (!Objects.nonNull(databaseConfig.getVersionInfo()) || databaseConfig.getVersionInfo().databaseDialect() <= 0)
                            continue;
                        break;
                    }
                }
            }
            // if the source server has not been found
            if (Objects.isNull(databaseConfig.getSourceServer())) {
                // if there was an error then wrap it
                if (!Objects.isNull(databaseConfig.getSourceServerThrowable())) {
                    // Returning here skips both the target comparison and the data-version check.
                    databaseConfig.setSourceServerThrowable(new RuntimeException(errorMsg, databaseConfig.getSourceServerThrowable()));
                    LOG.error(databaseConfig.getSourceServerThrowable());
                    return;
                }
                // otherwise provide a generic error
                databaseConfig.setSourceServerThrowable(new RuntimeException(errorMsg));
                // Reached when no candidate matched at all, for example no server known on this
                // host and port. There is no return, so the data-version check still runs.
                LOG.error(databaseConfig.getSourceServerThrowable());
            } else {
                Version targetODS = FBUtils.mapFB(targetOpt.get().getVersion());
                // if it has been found check for equality conditions between source and target
                if (targetOpt.get().getVersion().isGreaterThanOrEqualTo(Version.of(4))) {
                    if (
                            databaseConfig.getSourceServer().getVersion().onlyMajorMinor().matches(targetOpt.get().getVersion().onlyMajorMinor())
                            && databaseConfig.getVersionInfo().odsVersion().isGreaterThanOrEqualTo(targetODS)
                    ) {
                        databaseConfig.setTargetServerThrowable(buildNoConvertException(targetOpt.get()));
                        LOG.error(databaseConfig.getTargetServerThrowable());
                    }
                } else if (databaseConfig.getSourceServer().getVersion().onlyMajorMinor().matches(targetOpt.get().getVersion().onlyMajorMinor())) {
                    databaseConfig.setTargetServerThrowable(buildNoConvertException(targetOpt.get()));
                    LOG.error(databaseConfig.getTargetServerThrowable());
                }
            }
            // This check runs whether or not a source server was found, unless a source-server
            // error returned above. It applies only to the main database.
            if (databaseConfig.isMainDatabase()) {
                try {
                    loadDataVersionInfo();
                    // A null data version, for example when there is no GDIDEF table, raises no
                    // error. Otherwise a version below minDataVersion sets the throwable, and an
                    // equal or greater one does not.
                    if (Objects.nonNull(databaseConfig.getDataVersionInfo()) &&
                            !databaseConfig.getDataVersionInfo().isGreaterThanOrEqualTo(minDataVersion)) {
                        databaseConfig.setDataVersionThrowable(new RuntimeException(
                                "Die Datenversion entspricht nicht der erforderlichen Mindestversion " +
                                        "(%s)".formatted(minDataVersion))
                        );
                    }
                } catch (SQLException e) {
                    databaseConfig.setDataVersionThrowable(new RuntimeException("Es konnte keine Datenversion ermittelt werden", e));
                    LOG.error("Es konnte keine Datenversion ermittelt werden", e);
                }
            }
        } else {
            // Only the target fields change here; the source server, version info and other errors
            // keep their earlier values.
            databaseConfig.setTargetServer(null);
            databaseConfig.setTargetServerThrowable(
                    new RuntimeException("Es konnte kein passender Firebird Zielserver f\u00fcr die Konvertierung auf dem Host \"" + getTargetServerHost() + "\" gefunden werden")
            );
            LOG.error(databaseConfig.getTargetServerThrowable());
        }
    }

    public void backup() throws SQLException, IOException, InterruptedException {
        // The backup path is null when the .fbk belongs beside the .fdb; FBUtils receives that
        // null as it is.
        FBUtils.backupDatabase(databaseConfig.getSourceDatabaseConnectionInfo(), getDatabaseBackupPathAsString());
    }

    public void restore() throws SQLException, IOException, InterruptedException {
        FBUtils.restoreDatabase(databaseConfig.getTargetDatabaseConnectionInfo(), getDatabaseBackupPathAsString());
    }

    public void zipOldDatabase() throws IOException {
        String host = databaseConfig.getSourceServer().getServerConnectionInfo().getHost();
        // Only a database on the local host is moved into the zip at Data.getZipPath(); on a
        // remote host the file is left untouched.
        if (LocalhostUtils.isLocalHost(host)) {
            ZipUtils.moveFileIntoZip(databaseConfig.getDatabasePath(), Data.getZipPath());
        }
    }

    public String getDatabaseBackupPathAsString() {
        // While fbkBesideFdb is true this returns null, and fbkRootPath is ignored.
        if (!Data.isFbkBesideFdb()) {
            return getDatabaseBackupPathAsString(Data.getFbkRootPath());
        }
        return null;
    }

    public String getDatabaseBackupPathAsString(Path root) {
        // Returns null when either the database path or the root is missing.
        if (!Objects.isNull(databaseConfig.getDatabasePath()) && !Objects.isNull(root)) {
            String fileName = databaseConfig.getDatabasePath().getFileName().toString();
            int pos = fileName.lastIndexOf(".");
            // pos > 0 keeps a name that starts with its only dot whole. "KUNDE.FDB" becomes
            // "KUNDE.fbk", "a.b.fdb" becomes "a.b.fbk", and "DATA" becomes "DATA.fbk".
            if (pos > 0) {
                fileName = fileName.substring(0, pos);
            }
            fileName += ".fbk";

            return root.resolve(fileName).toString();
        }
        return null;
    }
}
