/*
 * Holds application-wide state in static lists of products, servers and database configs, plus a
 * zip path and the last-used directory. Each list setter replaces that list's contents in place
 * and sorts it, so the getters always see sorted data. Getters return a read-only view when no
 * filter is given, or a new list of the elements that pass every predicate. Two queries pick,
 * among selected servers, the greatest one per host.
 */
package de.torrono.firebird_konvertierungs_tool;

import de.torrono.firebird_konvertierungs_tool.config.CustomDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class Data {
    /**
     * The lists are final and shared, and setters refill them in place, so views returned earlier
     * show later replacements.
     */
    private static final List<Product> products = new ArrayList<>();
    private static final List<ServerInfo> servers = new ArrayList<>();
    private static final List<CustomDatabaseConfig> dbConfigs = new ArrayList<>();

    @Getter
    @Setter
    private static Path zipPath;

    @Getter
    @Setter
    private static File lastDirectory;

    /**
     * sort(null) relies on the elements' own compareTo; if they are not mutually comparable, the
     * sort throws.
     */
    public static void setServers(List<ServerInfo> serverList) {
        servers.clear();
        servers.addAll(serverList);
        servers.sort(null); // natural order
    }

    public static void setProducts(List<Product> list) {
        Data.products.clear();
        Data.products.addAll(list);
        Data.products.sort(null); // natural order
    }

    public static void setDbConfigs(List<CustomDatabaseConfig> list) {
        Data.dbConfigs.clear();
        Data.dbConfigs.addAll(list);
        Data.dbConfigs.sort(null); // natural order
    }

    /**
     * Predicates are combined as AND: with two filters, a config must pass both. The filtered
     * result is an unmodifiable snapshot, while the unfiltered view tracks the live list.
     */
    public static List<CustomDatabaseConfig> getDbConfigs(Predicate<CustomDatabaseConfig>... filter) {
        if (Objects.isNull(filter) || filter.length == 0) return Collections.unmodifiableList(dbConfigs);
        Stream<CustomDatabaseConfig> result = dbConfigs.stream();
        for (Predicate<CustomDatabaseConfig> f : filter) result = result.filter(f);
        return result.toList();
    }

    public static List<Product> getProducts(Predicate<Product>... filter) {
        if (Objects.isNull(filter) || filter.length == 0) return Collections.unmodifiableList(products);

        Stream<Product> result = products.stream();
        for (Predicate<Product> f : filter) result = result.filter(f);
        return result.toList();
    }

    public static List<ServerInfo> getServers(Predicate<ServerInfo>... filter) {
        if (Objects.isNull(filter) || filter.length == 0) return Collections.unmodifiableList(servers);

        Stream<ServerInfo> result = servers.stream();
        for (Predicate<ServerInfo> f : filter) result = result.filter(f);
        return result.toList();
    }

    /**
     * Groups selected servers by exact host string and keeps the maximum of each group. For
     * example, selected hosts a, a, b give two results. The output order follows the grouping map,
     * not the sorted list.
     */
    public static List<ServerInfo> getTargetServerList() {
        return servers.stream()
                .filter(ServerInfo::isSelected)
                .collect(Collectors.groupingBy(server -> server.getServerConnectionInfo().getHost()))
                .values()
                .stream()
                .map(serverInfos -> serverInfos.stream().max(Comparator.naturalOrder()))
                .filter(Optional::isPresent)  // only emit those that have serverInfos
                .map(Optional::get)   // get() -> ServerInfo
                .toList();
    }

    /**
     * Unlike the grouping above, the host match ignores case. The result is empty when no selected
     * server matches.
     */
    public static Optional<ServerInfo> getTargetServerForHost(String host) {
        return servers.stream()
                .filter(ServerInfo::isSelected)
                .filter(server -> server.getServerConnectionInfo().getHost().equalsIgnoreCase(host))
                .max(Comparator.naturalOrder());
    }
}
