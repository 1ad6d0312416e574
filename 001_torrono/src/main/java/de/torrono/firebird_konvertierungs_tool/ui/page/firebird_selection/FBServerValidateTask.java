/*
 * Runs off the UI thread to check the current server selection and, if the selection passes, to
 * prepare each product's database configuration. It returns null on success and a user-facing
 * German message on the first rule broken. The selection scene treats a null value as permission
 * to move on. Product setup happens only after every selection check has passed.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.constants.FBConstants;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Task, um die zulässige Auswahl zu verifizieren, und die {@link de.torrono.firebird_konvertierungs_tool.product.Product}e mit den dazugehörigen Datenbanken
 * zu erstellen.
 */
public class FBServerValidateTask extends Task<String> {
    private static final Logger LOG = LogManager.getLogger(FBServerValidateTask.class);


    @Override
    protected String call() {
        // With no selected server the checks stop here. For example, three known servers with none
        // selected give the first message.
        List<ServerInfo> selectedServers = Data.getServers(ServerInfo::isSelected);
        if (selectedServers.isEmpty()) {
            return "Bitte wählen Sie einen Zielserver aus";
        }

        // Groups every known server, selected or not, by host name. Two instances on one host with
        // different ports therefore fall into the same group.
        Set<Map.Entry<String, List<ServerInfo>>> groupedData = Data.getServers().stream()
                .collect(Collectors.groupingBy(serverInfo -> serverInfo.getServerConnectionInfo().getHost())).entrySet();

        for (Map.Entry<String, List<ServerInfo>> entry : groupedData) {
            List<ServerInfo> selection = entry.getValue().stream().filter(ServerInfo::isSelected).toList();
            // Per host, two or more selected instances fail, for example ports 3050 and 3051 on
            // the same host. The null-version branch must come before the size-one branch, because
            // that branch calls a method on the version.
            if (selection.size() > 1) {
                // Es kann je Server nur eine Firebird Instanz ausgewählt werden
                return "Es kann für einen Server nur eine Firebird Instanz ausgewählt werden";
            } else if (selection.stream().anyMatch(serverInfo -> Objects.isNull(serverInfo.getVersion()))) {
                // Es können nur Firebird Server ausgewählt werden, bei welchen eine Version zuvor ermittelt werden konnte
                return "Sie können keine Firebird Instanz auswählen, bei welcher keine Version erkannt werden konnte (Server=%s)"
                        .formatted(entry.getKey());
            } else if (selection.size() == 1) {
                ServerInfo selectedServer = selection.get(0);
                if (!selectedServer.getVersion().isGreaterThanOrEqualTo(FBConstants.MIN_FIREBIRD_VERSION)) {
                    return "Bitte wählen Sie einen Firebird Server ab Version %s aus".formatted(FBConstants.MIN_FIREBIRD_VERSION);
                } else if (Boolean.FALSE.equals(selectedServer.getGdiSystemUserAvailable())) {
                    return "Bitte wählen Sie ab Firebird 4.0 nur eine GDI Edition aus (Server=%s)".formatted(entry.getKey());
                }
            }
        }

        for (Product product : Data.getProducts()) {
            try {
                // A failure is logged for its product and does not stop the loop or change the
                // result, so the task still returns null.
                product.getController().setupDatabaseConfig();
            } catch (Exception e) {
                LOG.error("Produkt \"%s\" konnte nicht initialisiert werden".formatted(product.getPath()), e);
            }
        }

        return null;
    }
}
