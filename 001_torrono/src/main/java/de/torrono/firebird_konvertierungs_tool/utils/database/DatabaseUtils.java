/*
 * Static helpers that each open a short-lived DatabaseManager for one call, hand it a single query
 * or change, and close it again through try-with-resources, so no manager is shared between calls.
 * Failures are logged with their message and rethrown, except in hasTable, which turns them into
 * false. getInfo works without DatabaseManager: it reads the ODS version, server version, dialect
 * and default character set over a plain connection. When the server refuses the file, it recovers
 * the ODS version from the error text.
 */
package de.torrono.firebird_konvertierungs_tool.utils.database;

import de.torrono.firebird_konvertierungs_tool.database.ConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseVersionInfo;
import de.torrono.firebird_konvertierungs_tool.reorg.dependency.Dependency;
import de.torrono.firebird_konvertierungs_tool.reorg.function.Function;
import de.torrono.firebird_konvertierungs_tool.reorg.procedure.Procedure;
import de.torrono.firebird_konvertierungs_tool.reorg.trigger.Trigger;
import de.torrono.firebird_konvertierungs_tool.utils.FBErrorTyp;
import de.torrono.firebird_konvertierungs_tool.utils.FBUtils;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.firebirdsql.gds.ng.FbDatabase;
import org.firebirdsql.jdbc.FBConnection;

public class DatabaseUtils {

    private static final Logger LOG = LogManager.getLogger(DatabaseUtils.class);

    /**
     * Any SQLException, whether from opening the manager, the lookup or closing, is logged as a
     * warning and reported as false, so a caller cannot tell an unreachable database from a
     * missing table.
     */
    public static boolean hasTable(DatabaseConnectionInfo databaseConnectionInfo, String tableName) {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {

            return databaseManager.hasTable(tableName);
        } catch (SQLException e) {
            LOG.warn(e.getLocalizedMessage());

            return false;
        }
    }

    /**
     * The list comes straight from the manager; an error is logged at error level and rethrown
     * unchanged, so callers still receive the original SQLException.
     */
    public static List<ConnectionInfo> getConnectionInfoList(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {
            return databaseManager.getConnectionInfoList();
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());

            throw e;
        }
    }

    /**
     * Runs through a DatabaseManager instance of its own; the termination itself happens in
     * DatabaseManager.killAllConnections, and a failure is logged and rethrown.
     */
    public static void killAllConnections(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {
            databaseManager.killAllConnections();
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());

            throw e;
        }
    }

    /**
     * Returns null when the connection is not a Jaybird FBConnection, because the ODS version and
     * dialect are read from its FbDatabase; the connection is still closed by the try block.
     */
    public static DatabaseVersionInfo getInfo(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        LOG.info("[{}] Prüfe Datenbankversion", databaseConnectionInfo.getConnectionString());

        try (Connection connection = databaseConnectionInfo.getConnection()) {
            if (!(connection instanceof FBConnection fbConnection)) {
                return null;
            }

            FbDatabase db = fbConnection.getFbDatabase();
            DatabaseMetaData meta = fbConnection.getMetaData();

            // Stays null if the database reports no character set, or one other than UTF8/UTF-8 or
            // WIN1252; the name is trimmed first because Firebird pads CHAR system columns with
            // blanks, and it is compared case-insensitively.
            DatabaseConnectionInfo.GdiCharset charset = null;
            try (PreparedStatement stmt = connection.prepareStatement("SELECT RDB$CHARACTER_SET_NAME FROM RDB$DATABASE");
                 ResultSet resultSet = stmt.executeQuery()) {
                if (resultSet.next()) {
                    String csName = resultSet.getString(1);
                    if (csName != null) {
                        csName = csName.trim();
                        if (csName.equalsIgnoreCase("UTF8") || csName.equalsIgnoreCase("UTF-8")) {
                            charset = DatabaseConnectionInfo.GdiCharset.UTF8;
                        } else if (csName.equalsIgnoreCase("WIN1252")) {
                            charset = DatabaseConnectionInfo.GdiCharset.WIN1252;
                        }
                    }
                }
            }

            // Combines the on-disk structure version from the FbDatabase handle with the server's
            // major/minor version from JDBC metadata and the dialect of the attached database.
            DatabaseVersionInfo info = new DatabaseVersionInfo(
                    Version.of(db.getOdsMajor(), db.getOdsMinor()),
                    Version.of(meta.getDatabaseMajorVersion(), meta.getDatabaseMinorVersion()),
                    db.getDatabaseDialect(),
                    charset
            );

            LOG.info("[{}] ODS: {} FB: {}", databaseConnectionInfo.getConnectionString(), info.odsVersion().toString(), info.databaseVersion().toString());

            return info;
        } catch (SQLException e) {
            // The server cannot open the file; derive the ODS version from the error message instead
            if (FBErrorTyp.UNSUPPORTED_ON_DISK_STRUCTURE.isSQLError(e)
                    && Objects.nonNull(e.getMessage())
                    && e.getMessage().startsWith("unsupported on-disk structure")) {
                // Only a message with exactly one semicolon is accepted; the text after it, e.g. "
                // found 13.0, support 12.2", is what holds the versions.
                String[] messageParts = e.getMessage().split(";");
                if (messageParts.length != 2 || Objects.isNull(messageParts[1])) {
                    LOG.error("[{}] Version konnte nicht ermittelt werden", databaseConnectionInfo.getConnectionString());
                    throw e;
                }

                String msg = messageParts[1].trim();
                // For "found 13.0, support 12.2" the named groups give foundMajor 13 and
                // foundMinor 0; the supported version must be present but is not captured, and
                // find() also accepts surrounding text.
                Pattern pattern = Pattern.compile("found (?<foundMajor>[0-9]+)\\.(?<foundMinor>[0-9]+), support [0-9]+\\.[0-9]+");
                Matcher matcher = pattern.matcher(msg);

                if (matcher.find()) {
                    int foundMajor = Integer.parseInt(matcher.group("foundMajor"));
                    int foundMinor = Integer.parseInt(matcher.group("foundMinor"));
                    Version odsVersion = Version.of(foundMajor, foundMinor);

                    // With no attachment there is no dialect or character set to read, so 0 and
                    // null are passed; the server version is derived from the ODS by
                    // FBUtils.mapODS.
                    DatabaseVersionInfo info = new DatabaseVersionInfo(odsVersion, FBUtils.mapODS(odsVersion), 0, null);

                    LOG.info("[{}] ODS: {} FB: {}", databaseConnectionInfo.getConnectionString(), info.odsVersion().toString(), info.databaseVersion().toString());

                    return info;
                }
            }

            // Reached for every other SQLException, including a failing charset query inside the
            // try, and when the ODS text does not match the pattern.
            LOG.error("[{}] Version konnte nicht ermittelt werden", databaseConnectionInfo.getConnectionString());
            throw e;
        }
    }

    /**
     * newFBVersion is handed to the manager unchanged; any failure is logged and rethrown.
     */
    public static void modifyGDIDEF(DatabaseConnectionInfo databaseConnectionInfo, String newFBVersion) throws SQLException {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {
            databaseManager.modifyGDIDEF(newFBVersion);
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());

            throw e;
        }
    }

    /**
     * Unlike getInfo there is no fallback here, so a database the server cannot open surfaces as
     * the rethrown SQLException.
     */
    public static Version getDataVersion(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {
            return databaseManager.getDataVersion();
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());

            throw e;
        }
    }

    public static void convertUDFFunctions(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {
            databaseManager.convertUDFFunctions();
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());

            throw e;
        }
    }

    /**
     * getProcedures, getFunctions, getTriggers and getDependencies each create their own
     * DatabaseManager, so the four lists are read through separate manager instances.
     */
    public static List<Procedure> getProcedures(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {
            return databaseManager.getProcedures();
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());

            throw e;
        }
    }

    public static List<Function> getFunctions(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {
            return databaseManager.getFunctions();
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());

            throw e;
        }
    }

    public static List<Trigger> getTriggers(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {
            return databaseManager.getTriggers();
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());

            throw e;
        }
    }

    public static List<Dependency> getDependencies(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {
            return databaseManager.getDependencies();
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());

            throw e;
        }
    }

    /**
     * As in the other wrappers, the manager is closed before the catch block runs, so it is
     * released even when the exception propagates.
     */
    public static void addLibraryNameColumn(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        try (DatabaseManager databaseManager = new DatabaseManager(databaseConnectionInfo)) {
            databaseManager.addLibraryNameColumn();
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());

            throw e;
        }
    }
}
