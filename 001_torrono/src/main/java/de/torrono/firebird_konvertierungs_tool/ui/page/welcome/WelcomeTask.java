/*
 * Runs the start-up scan on a worker thread, reporting each stage through updateMessage. Candidate
 * folders come either from the Windows registry plus a disk search, or only from a preset product
 * path. Each folder that ProductController recognises becomes a product, and the products are
 * stored in Data. The connection infos of all products are then merged, probed by
 * FBUtils.scanPorts, and the greatest selectable server is preselected before the list goes to
 * Data. A JavaFX Task runs only once, so the shared INSTANCE serves a single scan, and
 * setInitProductPath must be called before it starts.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.welcome;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.product.controller.ProductController;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.utils.FBUtils;
import de.torrono.firebird_konvertierungs_tool.utils.FileUtils;
import de.torrono.firebird_konvertierungs_tool.utils.RegistryUtils;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import javafx.concurrent.Task;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.val;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class WelcomeTask extends Task<Void> {

    private static final Logger LOG = LogManager.getLogger(WelcomeTask.class);

    /**
     * Single shared task; the private constructor leaves this as the only instance.
     */
    public static final WelcomeTask INSTANCE = new WelcomeTask();

    /**
     * Set from the caller's thread and read inside call() on the worker thread; the
     * AtomicReference makes the value visible across the two.
     */
    private final AtomicReference<Path> atomicPath = new AtomicReference<>();

    /*
     * Der folgende Parameter dient zum initialen Produktpfad,
     * damit die Abfrage des Systems nach GDI Komponenten
     * deaktiviert werden kann und nur Server Instanzen in dem Pfad
     * durchsucht werden.
     */

    public void setInitProductPath (Path path) {
        // Leaving it null keeps the full registry and disk search.
        atomicPath.set(path);
    }

    @Override
    protected Void call() {
        try {
            // The TreeSet sorts the paths and merges a folder found by both the registry and the
            // disk search, so it is checked only once.
            Set<Path> paths = new TreeSet<>();
            val initProductPath = atomicPath.get();

            if (Objects.isNull(initProductPath)) {
                updateMessage("Lese Windows Registry...");
                val registryPaths = RegistryUtils.findGDIInstallLocations();

                updateMessage("Lese Ordnerstruktur...");
                val diskPaths = FileUtils.findGDIInstallations();

                paths.addAll(registryPaths);
                paths.addAll(diskPaths);
            } else {
                LOG.info("Das Programm liegt in einer GDI Produktinstallation und ein weiteres Durchsuchen des Systems wurde deaktiviert");
                paths.add(initProductPath);
            }

            paths.forEach(p -> LOG.info("Pfad \"{}\" gefunden", p));

            updateMessage("Filtere GDI Produktinstallationen...");
            // getByPath yields null for folders that are not a recognised product, and the filter
            // drops those.
            val products = paths
                    .stream()
                    .map(ProductController::getByPath)
                    .filter(Objects::nonNull)
                    .toList();

            Data.setProducts(products);

            updateMessage("Suche Firebird-Server...");
            // Several products may name the same server; the HashSet keeps it once, as far as
            // ServerConnectionInfo equality allows.
            val serverInfos = new HashSet<ServerConnectionInfo>();
            products.forEach(product -> serverInfos.addAll(product.getController().getServerConnectionInfoList()));

            val servers = FBUtils.scanPorts(serverInfos);

            // Auswahl des in natürlicher Ordnung größten selektierbaren Servers
            servers
                    .stream()
                    .filter(ServerInfo::isSelectable)
                    .max(Comparator.naturalOrder())
                    .ifPresent(serverInfo -> serverInfo.setSelected(true));

            // Stored after the selection step so that Data already carries the preselected flag.
            Data.setServers(servers);

            updateMessage("Vorgang abgeschlossen");
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing makes the Task end as FAILED with this exception, instead of succeeding
            // with partial data.
            throw new RuntimeException(e);
        }

        return null;
    }

}
