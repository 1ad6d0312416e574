package de.torrono.firebird_konvertierungs_tool.ui.page.open_connections;

import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.database.ConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.product.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.concurrent.Task;

/**
 * Task um offene Verbindungen abzufragen.
 */
public class RefreshOpenConnectionsTask extends Task<List<ConnectionInfo>> {

    private final Product product;
    private final DatabaseConfig databaseConfig;

    /**
     * Initialisiert den Task mit einem Product.
     *
     * @param product Product, auf das alle offenen Verbindungen abgefragt werden sollen.
     */
    public RefreshOpenConnectionsTask(Product product) {
        this.product = product;
        this.databaseConfig = null;
    }

    /**
     * Initialisiert den Task mit einer DatabaseConfig.
     *
     * @param databaseConfig DatabaseConfig, auf die alle offenen Verbindungen abgefragt werden sollen.
     */
    public RefreshOpenConnectionsTask(DatabaseConfig databaseConfig) {
        this.product = null;
        this.databaseConfig = databaseConfig;
    }

    @Override
    protected List<ConnectionInfo> call() throws Exception {
        List<ConnectionInfo> list = new ArrayList<>();
        if (Objects.nonNull(product)) {
            for (Mandant mandant : product.getMandantenWithoutError()) {
                if (mandant.isSelected()) {
                    for (DatabaseConfig databaseConfig : mandant.getDatabaseConfigList()) {
                        list.addAll(databaseConfig.getController().getConnections());
                    }
                }
            }
        } else if (Objects.nonNull(databaseConfig)) {
            list.addAll(databaseConfig.getController().getConnections());
        }

        return list;
    }
}
