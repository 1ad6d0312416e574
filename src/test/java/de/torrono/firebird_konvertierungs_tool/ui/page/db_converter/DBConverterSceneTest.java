/*
 * Runs one real conversion through DBConverterScene on the local Firebird 3.0 server with three
 * databases that differ in backup/restore and rebuild settings. Setup creates the databases and
 * holds one connection open to A. It then fills Data with the server, configs and ZIP location and
 * switches to the scene. The ordered tests share that state: the open-connections window lists and
 * kills A's attachment, the finished databases are queried, and the ZIP from the conversion is
 * used to revert. Running a later test without the earlier ones breaks this chain.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_converter;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.find;
import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.onFx;
import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.FirebirdTestSupport;
import de.torrono.firebird_konvertierungs_tool.FxTestSupport;
import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.page.open_connections.OpenConnectionsStage;
import de.torrono.firebird_konvertierungs_tool.utils.FBUtils;
import de.torrono.firebird_konvertierungs_tool.utils.RevertUtils;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipFile;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Single databases converted on the Firebird 3.0 stand-in as the backup page starts it: open
 * connections, conversion with and without rebuild and UDFs only in place, revert from the ZIP.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DBConverterSceneTest {

    private static Path folder;
    private static Path zip;
    private static Path fdbA;
    private static Path fdbB;
    private static Path fdbC;
    /**
     * Kept open from setup so the converter finds one attachment on A; test 1 expects it to be
     * killed.
     */
    private static Connection openConnection;
    /**
     * Number of log lines before the conversion starts, so test 2 only looks at lines written
     * after setup.
     */
    private static long logStart;

    /**
     * Legacy declarations, which Firebird 3 accepts with UdfAccess=None. PSQL that calls them does
     * not compile there, and 3.0's restore leaves PSQL function arguments that Jaybird's metadata
     * cannot read, so the dependants are covered by DatabaseManagerTest on a database not restored.
     */
    private static void createDatabase(Path fdb) throws Exception {
        // Every database gets four legacy function declarations, table T holding -1 and one GDIDEF
        // row; the checks after conversion expect exactly this content.
        FirebirdTestSupport.createDatabase(fdb,
                "DECLARE EXTERNAL FUNCTION ABS DOUBLE PRECISION RETURNS DOUBLE PRECISION BY VALUE ENTRY_POINT 'IB_UDF_abs' MODULE_NAME 'ib_udf'",
                "DECLARE EXTERNAL FUNCTION STRLEN CSTRING(32767) RETURNS INTEGER BY VALUE ENTRY_POINT 'IB_UDF_strlen' MODULE_NAME 'ib_udf'",
                "DECLARE EXTERNAL FUNCTION DIV INTEGER, INTEGER RETURNS DOUBLE PRECISION BY VALUE ENTRY_POINT 'IB_UDF_div' MODULE_NAME 'ib_udf'",
                "DECLARE EXTERNAL FUNCTION DOW TIMESTAMP RETURNS CSTRING(15) ENTRY_POINT 'fn_day_of_week' MODULE_NAME 'fbudf'",
                "CREATE TABLE T (A DOUBLE PRECISION)",
                "CREATE TABLE GDIDEF (SATZART VARCHAR(10), IND1 VARCHAR(20), F1 VARCHAR(40), W4 VARCHAR(60))",
                "INSERT INTO GDIDEF VALUES ('VI', 'BLINE', '5.1.0', 'WI-V2.5')",
                "INSERT INTO T (A) VALUES (-1)");
    }

    private static String query(Path fdb, String sql) throws SQLException {
        try (Connection c = FirebirdTestSupport.connect(fdb); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            // Each first-column value is trimmed, which removes the padding of CHAR columns such
            // as RDB$FUNCTION_NAME, and rows are joined with commas in result order.
            List<String> rows = new ArrayList<>();
            while (rs.next()) rows.add(rs.getString(1).trim());
            return String.join(",", rows);
        }
    }

    /** The database config as AddDBDialog builds it. */
    private static CustomDatabaseConfig config(ServerInfo server, Path fdb, boolean backupRestore, boolean rebuildOld) throws SQLException {
        CustomDatabaseConfig cfg = new CustomDatabaseConfig();
        cfg.setSourceServer(server);
        cfg.setTargetServer(server);
        cfg.setDatabasePath(fdb);
        cfg.setBackupRestore(backupRestore);
        cfg.setUdfConvert(true);
        cfg.setRebuildOld(rebuildOld);
        cfg.setSqlDialect(1);
        cfg.getController().loadDatabaseVersionInfo();
        return cfg;
    }

    @BeforeAll
    static void startConversion() throws Exception {
        folder = FirebirdTestSupport.folder("h6-converter");
        fdbA = folder.resolve("A.FDB");
        fdbB = folder.resolve("B.FDB");
        fdbC = folder.resolve("C.FDB");
        createDatabase(fdbA);
        createDatabase(fdbB);
        createDatabase(fdbC);
        // Opened before the application starts, so the attachment already exists when the
        // converter looks for open connections.
        openConnection = FirebirdTestSupport.connect(fdbA);

        FxTestSupport.startApplication();
        // Counted after the start, so lines from earlier tests and from start-up are skipped in
        // test 2.
        logStart = Files.readAllLines(Path.of("gdi-firebird-konverter.log")).size();
        ServerInfo server = new ServerInfo();
        server.getServerConnectionInfo().setHost(FirebirdTestSupport.HOST);
        server.getServerConnectionInfo().setPort(FirebirdTestSupport.PORT);
        server.getServerConnectionInfo().setUsername(FirebirdTestSupport.USER);
        server.getServerConnectionInfo().setPassword(FirebirdTestSupport.password());
        FBUtils.checkServerInfo(server);
        Data.setServers(List.of(server));
        // C: "Sichern & Wiederherstellen" off, UDFs converted in place (same server version)
        Data.setDbConfigs(List.of(config(server, fdbA, true, false), config(server, fdbB, true, true), config(server, fdbC, false, false)));

        // "Speicherplatz": the .fbk files go into the folder named like the ZIP, which the user
        // lets the server write (BackupFolderSelectionScene's hint)
        zip = folder.resolve("GDI-FB-BACKUP.zip");
        Data.setZipPath(zip);
        Data.setFbkBesideFdb(false);
        Data.setFbkRootPath(folder.resolve("GDI-FB-BACKUP"));
        // Without the firebird owner the server could not write the .fbk files into it.
        Files.createDirectories(Data.getFbkRootPath());
        FirebirdTestSupport.giveToFirebird(Data.getFbkRootPath());
        onFx(() -> UIUtils.changeScene(DBConverterScene.INSTANCE));
    }

    /**
     * Looks up one node in the converter scene on the FX thread; if none matches, the orElseThrow
     * failure arrives wrapped in IllegalStateException.
     */
    private static <T extends javafx.scene.Node> T node(Class<T> type, java.util.function.Predicate<T> filter) {
        return onFx(() -> find(DBConverterScene.INSTANCE.getRoot(), type, filter).orElseThrow());
    }

    @Test
    @Order(1)
    void openConnectionsAreListedRefreshedAndKilled() {
        // Polls until the open-connections window shows a table with exactly one row, the
        // attachment held by openConnection.
        waitFor(() -> onFx(() -> FxTestSupport.window(OpenConnectionsStage.class)
                .map(stage -> find(stage.getScene().getRoot(), TableView.class, t -> t.getItems().size() == 1).isPresent())
                .orElse(false)), Duration.ofSeconds(30));
        OpenConnectionsStage stage = onFx(() -> FxTestSupport.window(OpenConnectionsStage.class).orElseThrow());
        TableView<?> table = onFx(() -> find(stage.getScene().getRoot(), TableView.class, t -> true).orElseThrow());
        Button refresh = onFx(() -> find(stage.getScene().getRoot(), Button.class, b -> "Aktualisieren".equals(b.getText())).orElseThrow());
        Button kill = onFx(() -> find(stage.getScene().getRoot(), Button.class, b -> "Alle Verbindungen beenden".equals(b.getText())).orElseThrow());
        waitFor(() -> onFx(() -> !refresh.isDisabled()), Duration.ofSeconds(30));

        // Clearing the rows by hand shows that "Aktualisieren" reloads them rather than keeping
        // old rows.
        onFx(() -> table.getItems().clear());
        onFx(refresh::fire);
        waitFor(() -> onFx(() -> !refresh.isDisabled()), Duration.ofSeconds(30));
        assertEquals(1, onFx(() -> table.getItems().size()));
        assertTrue(onFx(stage::isShowing));
        @SuppressWarnings("unchecked")
        ListView<GlyphStatusable<CustomDatabaseConfig>> list = node(ListView.class, l -> true);
        // While the window is open, the first database still shows LOADING, so its conversion has
        // not moved past it.
        assertEquals(EDBConverterGlyphStatus.LOADING, onFx(() -> list.getItems().get(0).getGlyphStatus()));

        // "Alle Verbindungen beenden" asks first; OK kills the attachment and the window closes
        Platform.runLater(kill::fire);
        waitFor(() -> onFx(() -> dialog().isPresent()), Duration.ofSeconds(10));
        onFx(() -> ((Button) dialog().orElseThrow().lookupButton(ButtonType.OK)).fire());
        waitFor(() -> onFx(() -> !stage.isShowing()), Duration.ofSeconds(30));
        // The killed attachment makes any later statement on the old connection fail.
        assertThrows(SQLException.class, () -> openConnection.createStatement().executeQuery("SELECT 1 FROM RDB$DATABASE"));
    }

    private static Optional<DialogPane> dialog() {
        // Unlike FxTestSupport.window, this searches every window with a scene, the primary stage
        // included, for the first DialogPane.
        return Window.getWindows().stream().filter(w -> w.getScene() != null)
                .flatMap(w -> find(w.getScene().getRoot(), DialogPane.class, p -> true).stream()).findFirst();
    }

    @Test
    @Order(2)
    void convertsEachDatabaseAndEnablesBeenden() throws Exception {
        Button beenden = node(Button.class, b -> "Beenden".equals(b.getText()));
        // Three minutes allow for backup, rebuild and restore of all three databases on the
        // server.
        waitFor(() -> onFx(() -> !beenden.isDisabled()), Duration.ofMinutes(3));
        @SuppressWarnings("unchecked")
        ListView<GlyphStatusable<CustomDatabaseConfig>> list = node(ListView.class, l -> true);
        assertEquals(List.of(EDBConverterGlyphStatus.SUCCESS, EDBConverterGlyphStatus.SUCCESS, EDBConverterGlyphStatus.SUCCESS),
                onFx(() -> list.getItems().stream().map(GlyphStatusable::getGlyphStatus).toList()));

        for (Path fdb : List.of(fdbA, fdbB, fdbC)) {
            // ABS (built in) and DOW dropped, STRLEN now PSQL, DIV kept: 3.0 has no UDR udf_compat (logged)
            assertEquals("DIV:1,STRLEN:0", query(fdb,
                    "SELECT TRIM(RDB$FUNCTION_NAME) || ':' || COALESCE(RDB$LEGACY_FLAG, 0) FROM RDB$FUNCTIONS ORDER BY 1"));
            // STRLEN now returns 3 for "abc" as PSQL, and the rows of T and GDIDEF come through
            // the conversion unchanged.
            assertEquals("3", query(fdb, "SELECT STRLEN('abc') FROM RDB$DATABASE"));
            assertEquals("-1.0", query(fdb, "SELECT A FROM T"));
            assertEquals("VI BLINE 5.1.0", query(fdb, "SELECT SATZART || ' ' || IND1 || ' ' || F1 FROM GDIDEF"));
        }
        // only the backed-up databases are moved into the ZIP; C stays at its path
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            // Entries are compared by file name only, sorted, so their folders inside the archive
            // do not matter.
            assertEquals(List.of("A.FDB", "B.FDB"), zipFile.stream().map(e -> Path.of(e.getName()).getFileName().toString()).sorted().toList());
        }
        // only B is rebuilt on its source server (restoreOldFB) before the restore on the target
        assertEquals(List.of("[" + fdbB + "] Neuaufbau"), Files.readAllLines(Path.of("gdi-firebird-konverter.log")).stream()
                .skip(logStart).filter(l -> l.endsWith("Neuaufbau")).map(l -> l.substring(l.lastIndexOf('['))).toList());
        assertFalse(Files.exists(Data.getFbkRootPath()));
    }

    @Test
    @Order(3)
    void revertFromZipPutsTheOriginalsBack() throws Exception {
        // Needs the ZIP written in test 2; C was never put into it, so only A and B are checked.
        RevertUtils.revertFromZipPath(zip, null);

        for (Path fdb : List.of(fdbA, fdbB)) {
            // The restored files are handed back to the firebird user first so the server can open
            // them.
            FirebirdTestSupport.giveToFirebird(fdb);
            // All four original declarations are back, ABS and DOW included, which the converted
            // files no longer had.
            assertEquals("ABS,DIV,DOW,STRLEN", query(fdb, "SELECT RDB$FUNCTION_NAME FROM RDB$FUNCTIONS ORDER BY 1"));
        }
    }
}
