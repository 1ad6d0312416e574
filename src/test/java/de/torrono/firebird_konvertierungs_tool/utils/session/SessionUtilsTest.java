/*
 * Reads the session rows from a real Firebird database holding a SESSIONNAME table with one row
 * that names UTF8 as its charset and one that leaves it NULL. The entries come back in row order,
 * and the NULL charset is read as WIN1252.
 */
package de.torrono.firebird_konvertierungs_tool.utils.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.torrono.firebird_konvertierungs_tool.FirebirdTestSupport;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.session.SessionEntry;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The SESSIONNAME table a product conversion reads. */
class SessionUtilsTest {

    @Test
    void sessionWithoutCharsetIsReadAsWin1252() throws Exception {
        Path fdb = FirebirdTestSupport.folder("h14-sessions").resolve("S.FDB");
        FirebirdTestSupport.createDatabase(fdb,
                "CREATE TABLE SESSIONNAME (SESSIONNAME VARCHAR(40), DATABASENAME VARCHAR(255), DBUSERNAME VARCHAR(40),"
                        + " DBPASSWORD VARCHAR(40), LIBRARYNAME VARCHAR(40), DBSQLDIALECT INTEGER, DBCHARSET VARCHAR(20))",
                "INSERT INTO SESSIONNAME VALUES ('GDI$DB01', 'localhost/3050:/db/a.fdb', 'SYSDBA', 'x', NULL, 3, 'UTF8')",
                "INSERT INTO SESSIONNAME VALUES ('GDI$DB02', 'localhost/3050:/db/b.fdb', 'SYSDBA', 'x', NULL, 3, NULL)");
        DatabaseConnectionInfo info = DatabaseConnectionInfo.fromParam(FirebirdTestSupport.HOST, FirebirdTestSupport.PORT,
                FirebirdTestSupport.USER, FirebirdTestSupport.password(), fdb.toString(), 3, null);

        // Connects with the same parameters the test used to create the database, so the rows
        // inserted above are what is read.
        List<SessionEntry> entries = SessionUtils.getSessionEntries(info);

        // DBCHARSET 'UTF8' maps to UTF8, and the NULL in the second row falls back to WIN1252.
        assertEquals(List.of(DatabaseConnectionInfo.GdiCharset.UTF8, DatabaseConnectionInfo.GdiCharset.WIN1252),
                entries.stream().map(SessionEntry::charset).toList());
    }
}
