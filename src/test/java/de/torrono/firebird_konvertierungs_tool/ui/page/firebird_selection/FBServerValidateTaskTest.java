/*
 * Exercises the "Weiter" validation on the Firebird selection page and the database configs it
 * sets up. The test copies the Zeit product, creates its Mandant database in UTF8, scans the
 * product's connection infos and then adds Firebird 5 targets built by target(). Each wrong
 * selection (none, two on one host, a version below 5.0.3) goes through weiter(), which returns
 * the alert text and closes the alert. The valid selection moves to the product page and fills the
 * first Mandant's config from the scanned source. Finally a refusing duplicate of the source is
 * put ahead, and setupDatabaseConfig is rerun.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.FirebirdTestSupport;
import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.product.controller.ProductController;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.page.product_selection.ProductSelectionScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeTask;
import de.torrono.firebird_konvertierungs_tool.utils.FBUtils;
import de.torrono.firebird_konvertierungs_tool.utils.LocalhostUtils;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;
import de.torrono.firebird_konvertierungs_tool.version.FBServerVersion;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** "Weiter" validates the target server choice and sets up the products' database configs. */
public class FBServerValidateTaskTest {

    /** A target server as a Firebird 5 selection would give (here a port without a server). */
    public static ServerInfo target(int port, int patch) {
        // Only the local host name, SYSDBA with the test password, the version, the GDI system
        // user flag and the selection are set; the other tests build valid targets from exactly
        // this.
        ServerInfo server = new ServerInfo();
        server.getServerConnectionInfo().setHost(LocalhostUtils.HOST_NAME);
        server.getServerConnectionInfo().setPort(port);
        server.getServerConnectionInfo().setUsername("SYSDBA");
        server.getServerConnectionInfo().setPassword(FirebirdTestSupport.password());
        // The version is 5.0.patch. Patch 3 gives 5.0.3, which passes the page's minimum; patch 1
        // gives 5.0.1, which the test shows is rejected.
        server.setVersion(new FBServerVersion(5, 0, patch, 0, "LI-V5.0." + patch + " Firebird 5.0", "Firebird"));
        server.setGdiSystemUserAvailable(true);
        // setSelected(true) succeeds here once a Firebird 5 version is set; the same call on the
        // scanned 3.0 server throws in the test.
        server.setSelected(true);
        return server;
    }

    /**
     * weiter() fires the button on the FX thread, then waits for the alert, returns its text and
     * closes it, so consecutive calls each see a fresh alert.
     */
    private static String weiter(Stage stage) {
        onFx(() -> FirebirdSelectionScene2Test.button(stage.getScene().getRoot(), "Weiter").fire());
        return FirebirdSelectionScene2Test.alertText();
    }

    @Test
    void weiterValidatesSelectionAndReadsDatabaseInfoFromServer() throws Exception {
        Stage stage = startApplication();
        waitFor(WelcomeTask.INSTANCE::isDone, Duration.ofSeconds(60));
        Path folder = FirebirdTestSupport.folder("h5-validate");
        Path zeit = FirebirdTestSupport.copyProduct("Zeit", folder);
        Path fdb = zeit.resolve("Mandanten/M1/Zeit.fdb");
        FirebirdTestSupport.createDatabase(fdb, "ALTER DATABASE SET DEFAULT CHARACTER SET UTF8");
        // The product is read from the copied folder; its controller supplies the credentials that
        // scanPorts uses.
        Product product = ProductController.getByPath(zeit);
        Data.setProducts(List.of(product));
        List<ServerInfo> servers = new ArrayList<>(FBUtils.scanPorts(product.getController().getServerConnectionInfoList()));
        ServerInfo source = servers.get(0);
        Data.setServers(servers);
        onFx(() -> UIUtils.changeScene(FirebirdSelectionScene2.INSTANCE));

        // The 3.0 server found cannot be chosen as target.
        assertThrows(RuntimeException.class, () -> source.setSelected(true));
        // The 3.0 server can't be selected, so nothing is selected and the page asks for a target.
        assertEquals("Bitte wählen Sie einen Zielserver aus", weiter(stage));
        // Both targets use the local host name, on ports 23056 and 23057. Two selected instances
        // on one host give the "only one Firebird instance" message.
        servers.add(target(23056, 3));
        servers.add(target(23057, 3));
        Data.setServers(servers);
        assertEquals("Es kann für einen Server nur eine Firebird Instanz ausgewählt werden", weiter(stage));
        // Indexes are 0 the source, 1 the first target and 2 the second target, so remove(2)
        // leaves one target.
        servers.remove(2);
        Data.setServers(servers);
        // Only the version of the same object changes to 5.0.1, so it stays selected and the
        // version check is the one that fails.
        servers.get(1).setVersion(target(23056, 1).getVersion());
        assertEquals("Bitte wählen Sie einen Firebird Server ab Version 5.0.3 aus", weiter(stage));

        servers.get(1).setVersion(target(23056, 3).getVersion());
        // With 5.0.3 restored no alert appears; success shows as the switch to the product page
        // within 30 seconds.
        onFx(() -> FirebirdSelectionScene2Test.button(stage.getScene().getRoot(), "Weiter").fire());
        waitFor(() -> onFx(() -> stage.getScene() == ProductSelectionScene.INSTANCE), Duration.ofSeconds(30));
        DatabaseConfig config = product.getMandanten().get(0).getDatabaseConfigList().get(0);
        assertSame(source, config.getSourceServer());
        assertSame(servers.get(1), config.getTargetServer());
        // ODS, dialect and charset are read from the created database; UTF8 comes from the ALTER
        // DATABASE statement used when it was created.
        assertEquals("12.0", config.getVersionInfo().odsVersion().toString());
        assertEquals(3, config.getVersionInfo().databaseDialect());
        assertEquals(DatabaseConnectionInfo.GdiCharset.UTF8, config.getVersionInfo().charset());
        // Validation also marks the Mandant as selected.
        assertTrue(product.getMandanten().get(0).isSelected());

        // A server on the same host and port that is tried first and refuses the login: the next one is the source, without error.
        ServerInfo refusing = new ServerInfo();
        refusing.getServerConnectionInfo().setHost(source.getServerConnectionInfo().getHost());
        refusing.getServerConnectionInfo().setPort(source.getServerConnectionInfo().getPort());
        refusing.getServerConnectionInfo().setUsername("SYSDBA");
        refusing.getServerConnectionInfo().setPassword("falsch");
        refusing.setVersion(source.getVersion());
        // The insert at index 0 shifts the source to index 1 while leaving it the same object.
        servers.add(0, refusing);
        Data.setServers(servers);
        // setupDatabaseConfig is called directly, outside the UI, and updates the same config
        // object that was read earlier.
        product.getController().setupDatabaseConfig();
        assertSame(source, config.getSourceServer());
        // The refused login leaves no entry in the config's error list.
        assertEquals(List.of(), config.getController().getErrors());
    }
}
