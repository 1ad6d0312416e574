/*
 * Holds the program's shared state in static fields: the loaded products, servers and custom
 * database configs, plus settings for zipping, backup file placement and the last directory used.
 * Each set method replaces a list's contents and sorts it by its elements' natural ordering, so
 * every reader sees sorted data. Each get method returns either the whole list as a read-only view
 * or a filtered copy. Target-server lookup reads only servers marked selected and picks the
 * greatest by ServerInfo's ordering.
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

    private static final List<Product> products = new ArrayList<>();

    private static final List<ServerInfo> servers = new ArrayList<>();

    private static final List<CustomDatabaseConfig> dbConfigs = new ArrayList<>();
    @Getter
    @Setter
    private static Path zipPath = null;

    /**
     * Defaults to true. While it is true, DatabaseConfigController.getDatabaseBackupPathAsString()
     * returns null instead of building a path under fbkRootPath.
     */
    @Getter
    @Setter
    private static boolean fbkBesideFdb = true;

    @Getter
    @Setter
    private static boolean rebuildOld;

    @Getter
    @Setter
    private static Path fbkRootPath;

    @Getter
    @Setter
    private static File lastDirectory;

    /**
     * Replaces the contents rather than appending to them. sort(null) uses ServerInfo's compareTo,
     * so the order of the caller's list is not kept.
     */
    public static void setServers(List<ServerInfo> list) {
        servers.clear();
        servers.addAll(list);
        servers.sort(null);
    }

    public static void setProducts(List<Product> list) {
        products.clear();
        products.addAll(list);
        products.sort(null);
    }

    public static void setDbConfigs(List<CustomDatabaseConfig> list) {
        dbConfigs.clear();
        dbConfigs.addAll(list);
        dbConfigs.sort(null);
    }

    /**
     * Each predicate adds its own filter, so a config must pass all of them. With no predicates,
     * or a null array, the result is a read-only view that reflects later setDbConfigs calls. With
     * any predicate, it is an unmodifiable snapshot from Stream.toList().
     */
    public static List<CustomDatabaseConfig> getDbConfigs(Predicate<CustomDatabaseConfig>... predicates) {
        if (Objects.isNull(predicates) || predicates.length == 0) {
            return Collections.unmodifiableList(dbConfigs);
        } else {
            Stream<CustomDatabaseConfig> stream = dbConfigs.stream();
            for (Predicate<CustomDatabaseConfig> predicate : predicates) {
                stream = stream.filter(predicate);
            }
            return stream.toList();
        }
    }

    public static List<Product> getProducts(Predicate<Product>... predicates) {
        if (Objects.isNull(predicates) || predicates.length == 0) {
            return Collections.unmodifiableList(products);
        } else {
            Stream<Product> stream = products.stream();
            for (Predicate<Product> predicate : predicates) {
                stream = stream.filter(predicate);
            }
            return stream.toList();
        }
    }


    public static List<ServerInfo> getServers(Predicate<ServerInfo>... predicates) {
        if (Objects.isNull(predicates) || predicates.length == 0) {
            return Collections.unmodifiableList(servers);
        } else {
            Stream<ServerInfo> stream = servers.stream();
            for (Predicate<ServerInfo> predicate : predicates) {
                stream = stream.filter(predicate);
            }
            return stream.toList();
        }
    }

    /**
     * Groups selected servers by the exact host string and keeps the maximum of each group. Hosts
     * that differ only in letter case therefore form separate entries, unlike in
     * getTargetServerForHost. The result follows the grouping map's order, not the sorted list.
     */
    public static List<ServerInfo> getTargetServerList() {
        return servers.stream()
                .filter(ServerInfo::isSelected)
                .collect(Collectors.groupingBy(e -> e.getServerConnectionInfo().getHost()))
                .values().stream()
                .map(l -> l.stream().max(Comparator.naturalOrder())).filter(Optional::isPresent)
                .map(Optional::get)
                .toList();
    }

    /**
     * Matches the host ignoring case, among selected servers only. The result is empty when no
     * selected server has that host.
     */
    public static Optional<ServerInfo> getTargetServerForHost(String host) {
        return servers.stream()
                .filter(ServerInfo::isSelected)
                .filter(server -> server.getServerConnectionInfo().getHost().equalsIgnoreCase(host))
                .max(Comparator.naturalOrder());
    }
}
