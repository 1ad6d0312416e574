/*
 * Runs DatabaseUtils.convertUDFFunctions on a database whose procedure, function and trigger call
 * a function named ABS, and then queries the result. The checks show that ABS is dropped, that the
 * dependants now call the built-in ABS, and that their parameter defaults, trigger position and
 * NOT NULL parameter survive being rewritten.
 */
package de.torrono.firebird_konvertierungs_tool.utils.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.torrono.firebird_konvertierungs_tool.FirebirdTestSupport;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class DatabaseManagerTest {

    /**
     * Returns the first column of the first row as a string, or null for an SQL NULL.
     */
    private static String query(Path fdb, String sql) throws Exception {
        try (Connection c = FirebirdTestSupport.connect(fdb); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    /**
     * A procedure, a function and a trigger that call ABS are emptied, ABS is dropped and they are
     * written back from the generated DDL, now calling the built-in ABS. (Firebird 3 compiles no
     * PSQL calling a real UDF with UdfAccess=None, so ABS here is a PSQL function of that name.)
     */
    @Test
    void dependantsOfDroppedFunctionsAreRestoredFromGeneratedDdl() throws Exception {
        Path fdb = FirebirdTestSupport.folder("h6-dependencies").resolve("D.FDB");
        FirebirdTestSupport.createDatabase(fdb,
                "CREATE FUNCTION ABS (X DOUBLE PRECISION) RETURNS DOUBLE PRECISION AS BEGIN RETURN X; END",
                "CREATE TABLE T (A DOUBLE PRECISION, S VARCHAR(20) CHARACTER SET WIN1252 NOT NULL)",
                "CREATE PROCEDURE P_ABS (X DOUBLE PRECISION, S VARCHAR(20) CHARACTER SET WIN1252 NOT NULL) RETURNS (Y DOUBLE PRECISION) AS BEGIN Y = ABS(X); SUSPEND; END",
                "CREATE FUNCTION F_ABS (X DOUBLE PRECISION, N INTEGER = 1) RETURNS DOUBLE PRECISION AS BEGIN RETURN ABS(X) * N; END",
                "CREATE TRIGGER T_BI ACTIVE BEFORE INSERT POSITION 3 ON T AS BEGIN NEW.A = ABS(NEW.A); END");

        DatabaseUtils.convertUDFFunctions(DatabaseConnectionInfo.fromParam(FirebirdTestSupport.HOST, FirebirdTestSupport.PORT,
                FirebirdTestSupport.USER, FirebirdTestSupport.password(), fdb.toString(), 3, null));

        assertEquals("0", query(fdb, "SELECT COUNT(*) FROM RDB$FUNCTIONS WHERE RDB$FUNCTION_NAME = 'ABS'"));
        // The PSQL ABS returned X unchanged, so -2 would come out as -2.0; 2.0 shows that the
        // built-in ABS is now called.
        assertEquals("2.0", query(fdb, "SELECT Y FROM P_ABS(-2, 'x')"));
        // The default N = 1 survives, so ABS(-3) * 1 gives 3.0.
        assertEquals("3.0", query(fdb, "SELECT F_ABS(-3) FROM RDB$DATABASE"));
        assertEquals(null, query(fdb, "SELECT F_ABS(NULL) FROM RDB$DATABASE"));
        FirebirdTestSupport.execute(fdb, "INSERT INTO T (A, S) VALUES (-4, 'x')");
        // The rewritten trigger still runs before the insert, turning -4 into 4.0.
        assertEquals("4.0", query(fdb, "SELECT A FROM T"));
        // POSITION 3 from CREATE TRIGGER is kept as RDB$TRIGGER_SEQUENCE.
        assertEquals("3", query(fdb, "SELECT RDB$TRIGGER_SEQUENCE FROM RDB$TRIGGERS WHERE RDB$TRIGGER_NAME = 'T_BI'"));
        // A null flag of 1 shows that the NOT NULL on parameter S survived.
        assertEquals("1", query(fdb, "SELECT RDB$NULL_FLAG FROM RDB$PROCEDURE_PARAMETERS WHERE RDB$PARAMETER_NAME = 'S'"));
    }
}
