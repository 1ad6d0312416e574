/*
 * Holds one Firebird server's connection data, detected version, last error and a selection flag,
 * and decides from them whether the server may be chosen as a target or may be hidden. fromManager
 * copies host, port, user and password from a Jaybird ServiceManager into a new instance.
 * setSelected checks isSelectable, so version, throwable, password and gdiSystemUserAvailable must
 * be filled in before a row can be selected. Lombok @Data generates the remaining accessors,
 * equals, hashCode and toString, and compareTo orders servers by host, version and port.
 */
package de.torrono.firebird_konvertierungs_tool.server;

import de.torrono.firebird_konvertierungs_tool.version.FBServerVersion;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

import org.firebirdsql.management.ServiceManager;

@Data
public class ServerInfo implements Comparable<ServerInfo>, Cloneable {

    /**
     * Created once and never replaced; clone() is a shallow Object.clone, so a clone shares this
     * same connection object with the original.
     */
    private final ServerConnectionInfo serverConnectionInfo = new ServerConnectionInfo();

    private boolean selected;

    /**
     * Null means not yet determined; isSelectable treats null like false.
     */
    private Boolean gdiSystemUserAvailable;
    private FBServerVersion version;
    /**
     * Any non-null value blocks both isSelectable and canBeHidden.
     */
    private Throwable throwable;

    public static ServerInfo fromManager(ServiceManager manager, FBServerVersion version) {
        ServerInfo instance = new ServerInfo();

        ServerConnectionInfo serverConnectionInfo = instance.getServerConnectionInfo();
        serverConnectionInfo.setHost(manager.getServerName());
        serverConnectionInfo.setPort(manager.getPortNumber());
        serverConnectionInfo.setUsername(manager.getUser());
        serverConnectionInfo.setPassword(manager.getPassword());

        instance.setVersion(version);

        return instance;
    }

    public boolean isSelectable() {
        // Example: version 5.0, no error and a password set, but gdiSystemUserAvailable still
        // null, gives false; the same server with TRUE gives true.
        return Objects.nonNull(version) && version.isGreaterThanOrEqualTo(Version.of(5, 0))
               && Objects.isNull(throwable) && Objects.nonNull(getServerConnectionInfo().getPassword())
               && Boolean.TRUE.equals(gdiSystemUserAvailable);
    }

    public boolean canBeHidden() {
        // Covers reachable servers with a password below 5.0, e.g. 4.0 gives true, while 5.0 never
        // does, so no server is both selectable and hideable.
        return Objects.nonNull(version) && Objects.isNull(throwable) && Objects.nonNull(getServerConnectionInfo().getPassword()) && !version.isGreaterThanOrEqualTo(Version.of(5, 0));
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Only selecting is checked; deselecting always succeeds.
        if (selected && !isSelectable()) {
            throw new RuntimeException("Dieser Server ist nicht als Zielserver geeignet");
        }
        this.selected = selected;
    }

    @Override
    public int compareTo(ServerInfo o) {
        // A null other sorts before this instance.
        if (Objects.isNull(o)) {
            return 1;
        }

        Comparator<ServerInfo> byHost = Comparator.comparing(serverInfo -> serverInfo.getServerConnectionInfo().getHost());
        // A missing version counts as 0.0, so on the same host a server with unknown version sorts
        // before one reporting 3.0.
        Comparator<ServerInfo> byMajor = Comparator.comparingInt(x -> Optional.ofNullable(x.getVersion()).map(Version::getMajor).orElse(0));
        Comparator<ServerInfo> byMinor = Comparator.comparingInt(x -> Optional.ofNullable(x.getVersion()).map(Version::getMinor).orElse(0));
        Comparator<ServerInfo> byPort = Comparator.comparingInt(serverInfo -> serverInfo.getServerConnectionInfo().getPort());

        return Comparator
                .nullsFirst(byHost)
                .thenComparing(Comparator.nullsFirst(byMajor))
                .thenComparing(Comparator.nullsFirst(byMinor))
                .thenComparing(Comparator.nullsFirst(byPort))
                .compare(this, o);
    }

    @Override
    public ServerInfo clone() {
        try {
            // The class implements Cloneable, so super.clone() does not throw here.
            return (ServerInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
