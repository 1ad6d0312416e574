/*
 * Base for helpers that work on one JDBC connection. When built from a DatabaseConnectionInfo it
 * owns the connection and closes it in close(); when handed an existing Connection it leaves
 * closing to the caller. The URL is read once at construction, and a failure is kept and rethrown
 * later by getJDBCConnectionString, so building from a Connection never throws.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

import lombok.Getter;

public abstract class AbstractManager implements AutoCloseable {

    @Getter
    protected final Connection connection;

    private final String jdbcConnectionString;
    private final SQLException sqlException;

    @Getter
    private final boolean managedConnection;

    /**
     * Metadata errors are caught below, so a SQLException from this constructor can only come from
     * getConnection.
     */
    public AbstractManager(final DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        this.connection = databaseConnectionInfo.getConnection();
        // Owned connection, so close() shuts it.
        this.managedConnection = true;

        String connectionString = null;
        SQLException exception = null;

        try {
            connectionString = this.connection.getMetaData().getURL();
        } catch (final SQLException e) {
            exception = e;
        }

        this.jdbcConnectionString = connectionString;
        // Exactly one of the URL and the exception is set when the read failed; both stay null
        // only if the driver returned a null URL.
        this.sqlException = exception;
    }

    public AbstractManager(final Connection connection) {
        this.connection = connection;
        // Borrowed connection; close() leaves it open.
        this.managedConnection = false;

        String connectionString = null;
        SQLException exception = null;

        try {
            connectionString = this.connection.getMetaData().getURL();
        } catch (final SQLException e) {
            exception = e;
        }

        this.jdbcConnectionString = connectionString;
        this.sqlException = exception;
    }

    /**
     * Rethrows the same exception instance caught at construction on every call.
     */
    protected String getJDBCConnectionString () throws SQLException {
        if (Objects.nonNull(sqlException)) {
            throw sqlException;
        }

        return jdbcConnectionString;
    }

    @Override
    public final void close () throws SQLException {
        if (managedConnection) connection.close();
    }

}
