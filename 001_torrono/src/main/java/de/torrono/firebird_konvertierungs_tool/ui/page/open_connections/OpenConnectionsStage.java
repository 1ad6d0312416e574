package de.torrono.firebird_konvertierungs_tool.ui.page.open_connections;

import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.utils.IconProvider;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.util.concurrent.Semaphore;

import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stage um alle offenen Verbindungen anzuzeigen.
 */
public class OpenConnectionsStage extends Stage {

    private static final Logger LOG = LogManager.getLogger(OpenConnectionsStage.class);


    private final OpenConnectionsScene scene;
    /**
     * Shared with other stages. Each stage holds one permit from construction until it is hidden.
     */
    private final Semaphore semaphore;

    /**
     * Initialisiert die Stage mit einem Product.
     *
     * @param semaphore Semaphore für gleichzeitiges Öffnen von mehreren Stages
     * @param product   Product, für das alle offenen Verbindungen angezeigt werden
     */
    public OpenConnectionsStage(Semaphore semaphore, Product product) {
        this.semaphore = semaphore;
        scene = new OpenConnectionsScene(this, product);
        init();
    }

    /**
     * Initialisiert die Stage mit einer DatabaseConfig.
     *
     * @param semaphore      Semaphore für gleichzeitiges Öffnen von mehreren Stages
     * @param databaseConfig DatabaseConfig, für die alle offenen Verbindungen angezeigt werden
     */
    public OpenConnectionsStage(Semaphore semaphore, DatabaseConfig databaseConfig) {
        this.semaphore = semaphore;
        scene = new OpenConnectionsScene(this, databaseConfig);
        init();
    }

    private void init() {
        setScene(scene);
        scene.getStylesheets().add(OpenConnectionsStage.class.getResource("/assets/styles.css").toExternalForm());
        setWidth(1100.0D);
        setHeight(500.0D);
        // Stays on top until the scene's initial query ends.
        setAlwaysOnTop(true);
        UIUtils.centerOnScreen(this);
        setTitle("GDI Firebird-Konverter");
        getIcons().add(IconProvider.MAIN_ICON);

        // Blocks the calling thread until a permit is free. If interrupted, the error is logged
        // and setup continues.
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            LOG.error("Lock nicht erhalten", e);
        }

        // Every hide returns the permit, including when the scene hides itself after finding no
        // connections.
        setOnHidden(e -> semaphore.release());
        // The user can close the window only after the scene has set empty. Until then the close
        // request is consumed.
        setOnCloseRequest(e -> {
            if (scene.empty.get()) {
                e.toString();
            } else {
                e.consume();
            }
        });
    }
}
