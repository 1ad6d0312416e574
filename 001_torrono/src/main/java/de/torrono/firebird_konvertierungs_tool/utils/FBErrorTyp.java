/*
 * Names Firebird vendor error codes. isSQLError recognises an exception when both its vendor code
 * and its SQLSTATE match, comparing the SQLSTATE ignoring case.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import java.sql.SQLException;

import static java.util.Objects.nonNull;

public enum FBErrorTyp {

    IS_DB_SHUTDOWN(335544528),
    UNSUPPORTED_ON_DISK_STRUCTURE(335544379),

    ;

    /**
     * Default SQLSTATE for constants declared with a code only.
     */
    private static final String HY000 = "HY000";

    private final int errorCode;
    private final String sqlState;

    FBErrorTyp(final int errorCode) {
        this.errorCode = errorCode;
        this.sqlState = HY000;
    }

    FBErrorTyp(final int errorCode, final String sqlState) {
        this.errorCode = errorCode;
        this.sqlState = sqlState;
    }

    public boolean isSQLError (final SQLException sqlException) {
        // A null SQLSTATE never matches, so the error code alone is not enough.
        return nonNull(sqlException.getSQLState()) &&
                sqlException.getSQLState().equalsIgnoreCase(sqlState) &&
                sqlException.getErrorCode() == errorCode;
    }

}
