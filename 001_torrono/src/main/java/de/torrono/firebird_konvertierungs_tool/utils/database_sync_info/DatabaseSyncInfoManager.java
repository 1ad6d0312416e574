/*
 * Reads and rewrites the database path entries of the GDI$DATENBANK_SYNCINFO table over the
 * connection held by AbstractManager. Only rows whose FELDNAME is "Databasename" are touched.
 * getDatenbankSyncInfoList turns each such row into a DatabaseSyncInfo by parsing FELDWERT.
 * updateDatenbankSyncInfo writes a path back with toString, so a round trip relies on parse and
 * toString using the same format.
 */
package de.torrono.firebird_konvertierungs_tool.utils.database_sync_info;

import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseServerPathInfo;
import de.torrono.firebird_konvertierungs_tool.utils.AbstractManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseSyncInfoManager extends AbstractManager {

    public static final String DATENBANK_SYNC_INFO_TABLE_NAME = "GDI$DATENBANK_SYNCINFO";
    private static final String RELEVANT_FELDNAME = "Databasename";
    private static final String ID_COLUMN_NAME = "ID";
    private static final String FELDWERT_COLUMN_NAME = "FELDWERT";
    private static final Logger LOG = LogManager.getLogger(DatabaseSyncInfoManager.class);

    /**
     * Both constructors leave setup to AbstractManager: this one from connection details, which
     * may fail with SQLException, the other around an existing Connection.
     */
    public DatabaseSyncInfoManager(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        super(databaseConnectionInfo);
    }

    public DatabaseSyncInfoManager(Connection connection) {
        super(connection);
    }

    public void updateDatenbankSyncInfo(DatabaseSyncInfo datenbankSyncInfo) throws SQLException {
        // String.formatted fills %s with the table name first, leaving {} for Log4j to fill with
        // the connection string.
        LOG.info("[{}] Aktualisiere Tabelle \"%s\"".formatted(DATENBANK_SYNC_INFO_TABLE_NAME), getJDBCConnectionString());

        // The table name is formatted into the SQL because identifiers cannot be bound as JDBC
        // parameters; only the values use placeholders.
        String UPDATE_SQL =
                """
                        UPDATE %s
                        SET
                         FELDWERT = ?
                        WHERE ID = ? AND FELDNAME = ?
                        """
                        .formatted(DATENBANK_SYNC_INFO_TABLE_NAME);

        try (PreparedStatement statement = connection.prepareStatement(UPDATE_SQL)) {
            statement.setString(1, datenbankSyncInfo.databaseServerPathInfo().toString());
            statement.setInt(2, datenbankSyncInfo.id());
            statement.setString(3, RELEVANT_FELDNAME);
            // The affected row count is not checked, so an ID with no matching Databasename row
            // leaves the table unchanged without any error.
            statement.executeUpdate();
        } catch (SQLException e) {
            LOG.error("[%s] Aktualisierung der Tabelle \"%s\" fehlgeschlagen".formatted(getJDBCConnectionString(), DATENBANK_SYNC_INFO_TABLE_NAME), e);

            throw e;
        }
    }

    public List<DatabaseSyncInfo> getDatenbankSyncInfoList() throws SQLException {
        LOG.info("[{}] Lese Tabelle \"%s\"".formatted(DATENBANK_SYNC_INFO_TABLE_NAME), getJDBCConnectionString());

        ArrayList<DatabaseSyncInfo> databaseSyncInfoList = new ArrayList<>();

        String SELECT_SQL_TEMPLATE =
                """
                        SELECT ID, FELDWERT, MD5S
                        FROM %s
                        WHERE FELDNAME = ?
                        """
                        .formatted(DATENBANK_SYNC_INFO_TABLE_NAME);

        try (PreparedStatement statement = connection.prepareStatement(SELECT_SQL_TEMPLATE)) {
            statement.setString(1, RELEVANT_FELDNAME);
            // With no ORDER BY the rows arrive in whatever order the database returns them; if no
            // row matches, the list is returned empty.
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    int id = resultSet.getInt(ID_COLUMN_NAME);
                    DatabaseServerPathInfo databaseServerPathInfo = DatabaseServerPathInfo.parse(resultSet.getString(FELDWERT_COLUMN_NAME));

                    databaseSyncInfoList.add(new DatabaseSyncInfo(id, databaseServerPathInfo));
                }
            }
        } catch (SQLException e) {
            LOG.error("[%s] Auslesen von Tabelle \"%s\" fehlgeschlagen".formatted(getJDBCConnectionString(), DATENBANK_SYNC_INFO_TABLE_NAME), e);

            throw e;
        }

        return databaseSyncInfoList;
    }
}
