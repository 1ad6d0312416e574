/*
 * Reads, rewrites and deletes rows of the SESSIONNAME table through the JDBC connection held by
 * AbstractManager, and turns each row into a SessionEntry with its ServerConnectionInfo. The table
 * and column names are shared constants, so the SELECT, UPDATE and DELETE statements and the
 * schema check in hasValidSessionTable all refer to the same seven columns. The password column
 * passes through GDICrypt.xorCrypt both when read and before being written, and is logged only
 * masked. Reading and the schema check swallow SQL errors, while update and delete log them and
 * then rethrow them.
 */
package de.torrono.firebird_konvertierungs_tool.utils.session;

import de.torrono.core.crypt.GDICrypt;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseServerPathInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.session.SessionEntry;
import de.torrono.firebird_konvertierungs_tool.utils.AbstractManager;
import de.torrono.firebird_konvertierungs_tool.utils.database.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manager, welcher die Funktionalitäten zum Auslesen, Modifizieren und Entfernen von Einträgen aus der Tabelle der Sessions implementiert.
 */
public class SessionManager extends AbstractManager
{
    /**
     * The table itself is also named SESSIONNAME, so this constant serves as both the table name
     * and the key column.
     */
    public static final String SESSION_NAME = "SESSIONNAME";
    public static final String DATABASE_NAME = "DATABASENAME";
    public static final String DB_USERNAME = "DBUSERNAME";
    public static final String DB_SQL_DIALECT = "DBSQLDIALECT";
    public static final String DB_CHARSET = "DBCHARSET";
    public static final String DB_PASSWORD = "DBPASSWORD";
    public static final String LIBRARY_NAME = "LIBRARYNAME";

    public static final String GDI$SEPA = "GDI$SEPA";
    public static final String GDI$DB01 = "GDI$DB01";
    public static final String GDI$DB02 = "GDI$DB02";
    public static final String GDI$LEXIKON = "GDI$Lexikon";

    private static final Logger LOG = LogManager.getLogger(SessionManager.class);

    public SessionManager(final DatabaseConnectionInfo databaseConnectionInfo) throws SQLException
    {
        super(databaseConnectionInfo);
    }

    public SessionManager(final Connection connection)
    {
        super(connection);
    }

    public List<SessionEntry> getSessionEntries() throws SQLException
    {
        LOG.info("[{}] Lese Tabelle {}", this.getJDBCConnectionString(), SESSION_NAME);
        // Columns are read by name below, so the order of the SELECT list does not matter.
        final String sql = "SELECT %s, %s, %s, %s, %s, %s, %s FROM %s;".formatted(SESSION_NAME, DATABASE_NAME, DB_USERNAME, DB_PASSWORD, LIBRARY_NAME, DB_SQL_DIALECT, DB_CHARSET, SESSION_NAME);

        final List<SessionEntry> sessionEntries = new ArrayList<>();
        // Try-with-resources closes both the statement and the result set, even when reading a row
        // fails.
        try (final PreparedStatement stmt = this.connection.prepareStatement(sql); final ResultSet resultSet = stmt.executeQuery())
        {
            while (resultSet.next())
            {
                final String sessionName = resultSet.getString(SESSION_NAME);
                final String databaseName = resultSet.getString(DATABASE_NAME);
                final String dbUsername = resultSet.getString(DB_USERNAME);
                // The stored value goes through the same GDICrypt.xorCrypt call that
                // updateSessionEntry applies before writing, so reading and writing use one
                // transformation.
                final String dbPassword = GDICrypt.xorCrypt(resultSet.getString(DB_PASSWORD));
                final String libraryName = resultSet.getString(LIBRARY_NAME);
                // JDBC getInt yields 0 for a NULL dialect column.
                final int sqlDialect = resultSet.getInt(DB_SQL_DIALECT);
                DatabaseConnectionInfo.GdiCharset charset;

                // valueOf throws NullPointerException for a NULL column and
                // IllegalArgumentException for a name that is not a GdiCharset constant; both fall
                // back to WIN1252, so a row never fails on its charset.
                try
                {
                    charset = DatabaseConnectionInfo.GdiCharset.valueOf(resultSet.getString(DB_CHARSET));
                }
                catch (final IllegalArgumentException | NullPointerException e)
                {
                    charset = DatabaseConnectionInfo.GdiCharset.WIN1252;
                }

                LOG.info("[{}] Session gefunden (Name={}, DB={}, Benutzer={}, Passwort={}, DLL={}, SqlDialect={}, Charset={})", this.getJDBCConnectionString(), sessionName, databaseName, dbUsername, this.maskPassword(dbPassword), libraryName, sqlDialect, charset);
                // Rows whose DATABASENAME makes DatabaseServerPathInfo.parse return null are
                // logged above but skipped, so the result can hold fewer entries than the table
                // has rows.
                final DatabaseServerPathInfo databaseServerPathInfo = DatabaseServerPathInfo.parse(databaseName);
                if (Objects.nonNull(databaseServerPathInfo))
                {
                    sessionEntries.add(new SessionEntry(sessionName, databaseServerPathInfo.databasePath(), libraryName, sqlDialect, charset, new ServerConnectionInfo(databaseServerPathInfo, dbUsername, dbPassword)));
                }
            }
        }
        catch (final SQLException e)
        {
            // A failing query or row read is logged, not rethrown, and the entries collected
            // before the failure are still returned. The method still declares SQLException
            // because getJDBCConnectionString can throw it, as the guard in hasValidSessionTable
            // shows.
            LOG.error("[%s] Auslesen der Tabelle %s fehlgeschlagen".formatted(this.getJDBCConnectionString(), SESSION_NAME), e);
        }

        return sessionEntries;
    }

    /**
     * Replaces each character with '*' and keeps the length, so a 6-character password logs as
     * ******; null stays null, so logging a missing password does not fail.
     */
    private String maskPassword(final String pw)
    {
        if (Objects.isNull(pw))
        {
            return null;
        }

        return pw.replaceAll(".", "*");
    }

    /**
     * Rewrites the database path, user name, password and library of the row whose SESSIONNAME
     * equals the entry's name; the dialect and charset are not written. The path string is rebuilt
     * from the server info and the database path via DatabaseServerPathInfo.of and toString.
     */
    public void updateSessionEntry(final SessionEntry sessionEntry) throws SQLException
    {
        LOG.info("[{}] Aktualisiere Session \"{}\"", this.getJDBCConnectionString(), sessionEntry.sessionName());
        final String sql = "UPDATE %s SET %s = ?, %s = ?, %s = ?, %s = ? WHERE %s = ?;".formatted(SESSION_NAME, DATABASE_NAME, DB_USERNAME, DB_PASSWORD, LIBRARY_NAME, SESSION_NAME);

        final ServerConnectionInfo serverConnectionInfo = sessionEntry.serverConnectionInfo();
        final DatabaseServerPathInfo databaseServerPathInfo = DatabaseServerPathInfo.of(serverConnectionInfo, sessionEntry.databasePath());

        try (final PreparedStatement stmt = this.connection.prepareStatement(sql))
        {
            // Parameter indexes follow the placeholder order in the UPDATE: first the four SET
            // values, then the WHERE key.
            stmt.setString(1, databaseServerPathInfo.toString());
            stmt.setString(2, serverConnectionInfo.getUsername());
            stmt.setString(3, GDICrypt.xorCrypt(serverConnectionInfo.getPassword()));
            stmt.setString(4, sessionEntry.libraryName());
            stmt.setString(5, sessionEntry.sessionName());
            // The row count is ignored, so an unknown session name updates nothing and raises no
            // error.
            stmt.executeUpdate();
        }
        catch (final SQLException e)
        {
            LOG.error("[%s] Session \"%s\" konnte nicht aktualisiert werden".formatted(this.getJDBCConnectionString(), sessionEntry.sessionName()), e);
            // Unlike getSessionEntries, this rethrows after logging, so callers learn that the
            // write failed.
            throw e;
        }
    }

    /**
     * Deletes every row whose SESSIONNAME equals the entry's name; with no match nothing happens
     * and no error is raised. Errors are logged and rethrown.
     */
    public void deleteSessionEntry(final SessionEntry sessionEntry) throws SQLException
    {
        LOG.info("[{}] Lösche Session \"{}\"", this.getJDBCConnectionString(), sessionEntry.sessionName());
        final String sql = "DELETE FROM %s WHERE %s = ?;".formatted(SESSION_NAME, SESSION_NAME);

        try (final PreparedStatement stmt = this.connection.prepareStatement(sql))
        {
            stmt.setString(1, sessionEntry.sessionName());
            stmt.execute();
        }
        catch (final SQLException e)
        {
            LOG.error("[%s] Session \"%s\" konnte nicht gelöscht werden".formatted(this.getJDBCConnectionString(), sessionEntry.sessionName()), e);
            throw e;
        }
    }

    /**
     * Returns true only if the table exists and contains all seven expected columns; any exception
     * yields false.
     */
    public boolean hasValidSessionTable()
    {
        try (DatabaseManager databaseManager = new DatabaseManager(this.connection))
        {
            if (!databaseManager.hasTable(SESSION_NAME))
            {
                return false;
            }

            final Set<String> expectedColumns = Set.of(
                    SESSION_NAME,
                    DATABASE_NAME,
                    DB_USERNAME,
                    DB_PASSWORD,
                    LIBRARY_NAME,
                    DB_SQL_DIALECT,
                    DB_CHARSET);

            final Set<String> columns = databaseManager.getColumnList(SESSION_NAME);
            // Dropping the columns outside the expected set lets extra columns pass, while the
            // equality check still fails if any expected column is missing, for example a table
            // without DBCHARSET.
            columns.retainAll(expectedColumns);

            return expectedColumns.equals(columns);
        }
        catch (final Exception e)
        {
            // getJDBCConnectionString can itself throw, so the prefix is built separately and left
            // empty on failure; this makes sure the warning is still logged.
            String prefix = "";
            try
            {
                prefix = "[%s] ".formatted(this.getJDBCConnectionString());
            }
            catch (final SQLException ignored)
            {
                // Ignore here
            }
            LOG.warn("%sPrüfung der Tabelle %s fehlgeschlagen".formatted(prefix, SESSION_NAME), e);
        }
        return false;
    }
}
