/*
 * Builds the BLine product with real databases, runs the whole product conversion from the
 * converter scene and checks every database and file it touches. prepareBLine starts the
 * application and creates the main, DB01 and DB02 databases with the objects the steps change. It
 * points BLine.cfg at the main database, selects one target, runs FBServerValidateTask and sets
 * the ZIP and .fbk locations in Data. The revert test reuses prepareBLine, query and waitForEnd.
 * The test then switches to the converter scene, waits for "Beenden" and checks log lines, UDFs,
 * version and session rows, the Mandant, design and cfg files, deleted files and the ZIP entries.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.find;
import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.onFx;
import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.torrono.core.crypt.GDICrypt;
import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.FirebirdTestSupport;
import de.torrono.firebird_konvertierungs_tool.FxTestSupport;
import de.torrono.firebird_konvertierungs_tool.bline_cfg.BlineCfg;
import de.torrono.firebird_konvertierungs_tool.bline_cfg.controller.BLineCfgMapper;
import de.torrono.firebird_konvertierungs_tool.design.DesignTxt;
import de.torrono.firebird_konvertierungs_tool.design.controller.DesignTxtMapper;
import de.torrono.firebird_konvertierungs_tool.mandant.MandantTxt;
import de.torrono.firebird_konvertierungs_tool.mandant.controller.MandantTxtMapper;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.product.controller.ProductController;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FBServerValidateTask;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeTask;
import de.torrono.firebird_konvertierungs_tool.utils.FileUtils;
import de.torrono.firebird_konvertierungs_tool.utils.LocalhostUtils;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;
import de.torrono.firebird_konvertierungs_tool.version.FBServerVersion;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;

/**
 * The BLine test product (Mandant, DB01 and DB02 databases, design, lexikon, BLine.cfg) converted on the
 * Firebird 3.0 stand-in as the backup page starts it, with "Speicherplatz" and "Quelldatenbanken neuaufbauen".
 */
class ProductConverterSceneTest {

    /**
     * This host name is written into the connection strings in the databases, and the asserts
     * compare the rewritten strings against it.
     */
    static final String HOST = LocalhostUtils.HOST_NAME;

    /**
     * Copies BLine with databases holding what the steps touch, then builds the state of the earlier screens: a
     * Firebird 5 target selected (here the 3.0 server on 3050), the configs set up by "Weiter" (FBServerValidateTask),
     * the ZIP chosen on the backup page. Returns the product folder.
     */
    static Path prepareBLine(String folder, boolean libraryNameColumn) throws Exception {
        FxTestSupport.startApplication();
        waitFor(WelcomeTask.INSTANCE::isDone, Duration.ofSeconds(60));
        Path bline = FirebirdTestSupport.copyProduct("BLine", FirebirdTestSupport.folder(folder));
        Path m1 = bline.resolve("Mandanten/M1");
        Path main = m1.resolve("BLine.fdb");
        // The main database holds the GDI_CHAR255 domain used by the optional LIBRARYNAME column,
        // the two UDFs STRLEN and DIV, which convert differently, and a GDIDEF row whose W4 is
        // later replaced. It also holds two sync entries: one on this host and port 3051, which
        // becomes 3050, and one on OTHER, which stays as it is.
        FirebirdTestSupport.createDatabase(main,
                "CREATE DOMAIN GDI_CHAR255 VARCHAR(255)",
                "DECLARE EXTERNAL FUNCTION STRLEN CSTRING(32767) RETURNS INTEGER BY VALUE ENTRY_POINT 'IB_UDF_strlen' MODULE_NAME 'ib_udf'",
                "DECLARE EXTERNAL FUNCTION DIV INTEGER, INTEGER RETURNS DOUBLE PRECISION BY VALUE ENTRY_POINT 'IB_UDF_div' MODULE_NAME 'ib_udf'",
                "CREATE TABLE GDIDEF (SATZART VARCHAR(10), IND1 VARCHAR(20), F1 VARCHAR(40), W4 VARCHAR(60))",
                "INSERT INTO GDIDEF VALUES ('VI', 'BLINE', '3.9.2', 'WI-V3.0')",
                "CREATE TABLE GDI$DATENBANK_SYNCINFO (ID INTEGER, FELDNAME VARCHAR(40), FELDWERT VARCHAR(255), MD5S VARCHAR(32))",
                "INSERT INTO GDI$DATENBANK_SYNCINFO VALUES (1, 'Databasename', '" + HOST + "/3051:" + main + "', NULL)",
                "INSERT INTO GDI$DATENBANK_SYNCINFO VALUES (2, 'Databasename', 'OTHER/3051:" + m1.resolve("BLine_DB01.fdb") + "', NULL)",
                "CREATE TABLE SESSIONNAME (SESSIONNAME VARCHAR(40), DATABASENAME VARCHAR(255), DBUSERNAME VARCHAR(40),"
                        + " DBPASSWORD VARCHAR(60), DBSQLDIALECT INTEGER, DBCHARSET VARCHAR(10)" + (libraryNameColumn ? ", LIBRARYNAME GDI_CHAR255)" : ")"));
        // Session rows are inserted by a prepared statement; each password goes in through
        // GDICrypt.xorCrypt, and LIBRARYNAME stays unset.
        try (Connection c = FirebirdTestSupport.connect(main); PreparedStatement s = c.prepareStatement(
                "INSERT INTO SESSIONNAME (SESSIONNAME, DATABASENAME, DBUSERNAME, DBPASSWORD, DBSQLDIALECT, DBCHARSET) VALUES (?, ?, 'SYSDBA', ?, 3, 'UTF8')")) {
            // There are four sessions: DB01, SEPA on the main database and Lexikon on port 3051,
            // and KASSE on DB02 on port 3050. After the conversion the Lexikon row is gone, and
            // the other three point to 3050 with fbclient50.dll.
            for (String[] row : new String[][]{{"GDI$DB01", "3051:" + m1.resolve("BLine_DB01.fdb")}, {"GDI$SEPA", "3051:" + main},
                    {"GDI$Lexikon", "3051:" + bline.resolve("Lexikon/Lexikon.fdb")}, {"KASSE", "3050:" + m1.resolve("BLine_DB02.fdb")}}) {
                s.setString(1, row[0]);
                // Gives DATABASENAME values such as HOST/3051:<path of BLine_DB01.fdb>.
                s.setString(2, HOST + "/" + row[1]);
                s.setString(3, GDICrypt.xorCrypt(FirebirdTestSupport.password()));
                s.execute();
            }
        }
        FirebirdTestSupport.createDatabase(m1.resolve("BLine_DB01.fdb"));
        // The exception, trigger and procedure created here are what the BLine-only step drops;
        // the test later expects all three catalog queries to be empty.
        FirebirdTestSupport.createDatabase(m1.resolve("BLine_DB02.fdb"),
                "CREATE EXCEPTION GDI_DATA_IN_USE 'in use'",
                "CREATE TABLE ABTEILUNG (ID INTEGER)",
                "CREATE TRIGGER CM_ABTEILUNG_BEFORE_IUD FOR ABTEILUNG BEFORE INSERT AS BEGIN IF (NEW.ID IS NULL) THEN EXCEPTION GDI_DATA_IN_USE; END",
                "CREATE PROCEDURE CM_PERSONAL_DELETE AS BEGIN EXCEPTION GDI_DATA_IN_USE; END");
        Path cfgPath = bline.resolve("BLineServer/BLine.cfg");
        BlineCfg cfg = BLineCfgMapper.readFromFile(cfgPath);
        // BLine.cfg is rewritten to name the created main database.
        cfg.setDatabase(main.toString());
        BLineCfgMapper.writeToFile(cfgPath, cfg);

        ServerInfo target = new ServerInfo();
        target.getServerConnectionInfo().setHost(HOST);
        target.getServerConnectionInfo().setPort(FirebirdTestSupport.PORT);
        target.getServerConnectionInfo().setUsername(FirebirdTestSupport.USER);
        target.getServerConnectionInfo().setPassword(FirebirdTestSupport.password());
        // Version 5.0.3 is set before setSelected, as in the UI tests, where only such servers
        // could be selected.
        target.setVersion(new FBServerVersion(5, 0, 3, 0, "LI-V5.0.3 Firebird 5.0", "Firebird"));
        target.setGdiSystemUserAvailable(true);
        target.setSelected(true);
        // The target is the only server in Data.
        Data.setServers(List.of(target));
        Product product = ProductController.getByPath(bline);
        Data.setProducts(List.of(product));
        FBServerValidateTask validate = new FBServerValidateTask();
        // run() executes on the test thread, so get() doesn't wait; the test requires a null
        // result before continuing.
        validate.run();
        assertNull(validate.get());

        // The ZIP lies beside the product folder, and the .fbk root is the same path without its
        // extension, for example GDI-FB-BACKUP.zip and the GDI-FB-BACKUP folder.
        Path zip = bline.getParent().resolve("GDI-FB-BACKUP.zip");
        Data.setFbkRootPath(FileUtils.removeExtension(zip));
        Data.setZipPath(zip);
        // With fbkBesideFdb true the .fbk files go next to the databases; the main test switches
        // this to false.
        Data.setFbkBesideFdb(true);
        return bline;
    }

    /**
     * Joins the trimmed first column of each row with commas and returns an empty string when
     * there are no rows.
     */
    static String query(Path fdb, String sql) throws SQLException {
        try (Connection c = FirebirdTestSupport.connect(fdb); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            List<String> rows = new ArrayList<>();
            while (rs.next()) rows.add(rs.getString(1).trim());
            return String.join(",", rows);
        }
    }

    /** Waits until "Beenden" is enabled and returns the status of each product row. */
    static List<EProductConverterGlyphStatus> waitForEnd() {
        // "Beenden" becoming enabled marks the end of the run; the wait is bounded at three
        // minutes.
        Button beenden = onFx(() -> find(ProductConverterScene.INSTANCE.getRoot(), Button.class, b -> "Beenden".equals(b.getText())).orElseThrow());
        waitFor(() -> onFx(() -> !beenden.isDisabled()), Duration.ofMinutes(3));
        @SuppressWarnings("unchecked")
        ListView<GlyphStatusable<Product>> list = onFx(() -> find(ProductConverterScene.INSTANCE.getRoot(), ListView.class, l -> true).orElseThrow());
        return onFx(() -> list.getItems().stream().map(GlyphStatusable::getGlyphStatus).toList());
    }

    @Test
    void convertsDatabasesAndConfigFilesOfBLine() throws Exception {
        Path bline = prepareBLine("h7-product-converter", true);
        Path m1 = bline.resolve("Mandanten/M1");
        Path main = m1.resolve("BLine.fdb");
        // "Speicherplatz": the .fbk files go into the folder named like the ZIP, which the user lets the server write
        Data.setFbkBesideFdb(false);
        // The .fbk root must exist and go through giveToFirebird before the run.
        Files.createDirectories(Data.getFbkRootPath());
        FirebirdTestSupport.giveToFirebird(Data.getFbkRootPath());
        Data.setRebuildOld(true);
        // The current line count of the log in the working folder is taken so that only lines
        // written by this run are compared.
        long logStart = Files.readAllLines(Path.of("gdi-firebird-konverter.log")).size();
        onFx(() -> UIUtils.changeScene(ProductConverterScene.INSTANCE));

        assertEquals(List.of(EProductConverterGlyphStatus.SUCCESS), waitForEnd());
        // After a successful run the .fbk root folder no longer exists.
        assertFalse(Files.exists(Data.getFbkRootPath()));
        // each database is rebuilt on its source server (restoreOldFB) before the restore on the target
        assertEquals(List.of(main, m1.resolve("BLine_DB01.fdb"), m1.resolve("BLine_DB02.fdb")).stream().map(p -> "[" + p + "] Neuaufbau").sorted().toList(),
                Files.readAllLines(Path.of("gdi-firebird-konverter.log")).stream().skip(logStart)
                        .filter(l -> l.endsWith("Neuaufbau")).map(l -> l.substring(l.lastIndexOf('['))).sorted().toList());
        // UDFs: STRLEN became PSQL, DIV stays legacy (3.0 has no UDR module: the ALTER is logged)
        assertEquals("DIV:1,STRLEN:0", query(main,
                "SELECT TRIM(RDB$FUNCTION_NAME) || ':' || COALESCE(RDB$LEGACY_FLAG, 0) FROM RDB$FUNCTIONS ORDER BY 1"));
        // W4 now holds the target's version string instead of 'WI-V3.0'.
        assertEquals("LI-V5.0.3 Firebird 5.0", query(main, "SELECT W4 FROM GDIDEF"));
        // Row 1 went from HOST/3051 to HOST/3050, while row 2 on OTHER kept 3051.
        assertEquals("1 " + HOST + "/3050:" + main + ",2 OTHER/3051:" + m1.resolve("BLine_DB01.fdb"),
                query(main, "SELECT ID || ' ' || FELDWERT FROM GDI$DATENBANK_SYNCINFO ORDER BY ID"));
        // Only three session rows remain, with GDI$Lexikon gone, and each now carries port 3050
        // and fbclient50.dll in the added LIBRARYNAME.
        assertEquals("GDI$DB01 " + HOST + "/3050:" + m1.resolve("BLine_DB01.fdb") + " fbclient50.dll,"
                        + "GDI$SEPA " + HOST + "/3050:" + main + " fbclient50.dll,"
                        + "KASSE " + HOST + "/3050:" + m1.resolve("BLine_DB02.fdb") + " fbclient50.dll",
                query(main, "SELECT SESSIONNAME || ' ' || DATABASENAME || ' ' || LIBRARYNAME FROM SESSIONNAME ORDER BY 1"));
        // BLine only: the DB02 procedure, trigger and exception are dropped
        assertEquals("", query(m1.resolve("BLine_DB02.fdb"), "SELECT RDB$PROCEDURE_NAME FROM RDB$PROCEDURES UNION ALL "
                + "SELECT RDB$TRIGGER_NAME FROM RDB$TRIGGERS WHERE RDB$SYSTEM_FLAG = 0 UNION ALL SELECT RDB$EXCEPTION_NAME FROM RDB$EXCEPTIONS"));

        // All three Mandant files get the same user, password, dialect 3, target version and
        // library name.
        for (String name : List.of("Mandant.txt", "Mandant_DB01.txt", "Mandant_DB02.txt")) {
            MandantTxt mandantTxt = MandantTxtMapper.readFromFile(m1.resolve(name));
            assertEquals(List.of("SYSDBA", FirebirdTestSupport.password(), "3", "LI-V5.0.3 Firebird 5.0", "fbclient50.dll"),
                    List.of(mandantTxt.getUsername(), mandantTxt.getPassword(), mandantTxt.getSqlDialect().toString(),
                            mandantTxt.getFbVersion(), mandantTxt.getLibraryName()));
        }
        DesignTxt design = DesignTxtMapper.readFromFile(bline.resolve("Design/BLine_Design.txt"));
        assertEquals("FB50", design.getDefaultFBVersion());
        DesignTxt.PrefixedProperties fb50 = design.getPrefixedProperties().get("FB50");
        // The FB50 section carries port 3050, ODS 13.1, the library and the password.
        assertEquals(List.of(3050, 13, 1, "fbclient50.dll", FirebirdTestSupport.password()),
                List.of(fb50.getPort(), fb50.getOdsMajorVersion(), fb50.getOdsMinorVersion(), fb50.getLibraryName(), fb50.getPassword()));
        BlineCfg cfg = BLineCfgMapper.readFromFile(bline.resolve("BLineServer/BLine.cfg"));
        // Unlike the Mandant files, BLine.cfg names the library by its full path inside the
        // product folder.
        assertEquals(List.of(FirebirdTestSupport.password(), bline.resolve("fbclient50.dll").toString()),
                List.of(cfg.getServerConnectionInfo().getPassword(), cfg.getLibraryName()));
        assertFalse(Files.exists(bline.resolve("Lexikon/Lexikon.txt")));
        // With fbkBesideFdb false no .fbk file is left beside the main database.
        assertFalse(Files.exists(m1.resolve("BLine.fbk")));

        // Entries are compared by file name only and sorted, so folders inside the ZIP aren't
        // checked. Lexikon.txt is in the ZIP even though it was deleted from the product, and no
        // .fbk file is included.
        try (ZipFile zip = new ZipFile(Data.getZipPath().toFile())) {
            assertEquals(List.of("BLine.cfg", "BLine.fdb", "BLine_DB01.fdb", "BLine_DB02.fdb", "BLine_Design.txt", "Lexikon.txt",
                            "Mandant.txt", "Mandant_DB01.txt", "Mandant_DB02.txt"),
                    zip.stream().map(e -> Path.of(e.getName()).getFileName().toString()).sorted().toList());
        }
    }
}
