/*
 * Decides whether a host string refers to this machine. Cheap name comparisons come first, then a
 * DNS resolution whose every address is checked. The machine name is looked up once when the class
 * loads and falls back to "localhost" if the lookup fails.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Erkennt, ob ein Host-Name oder eine Adresse diesen Rechner bezeichnet.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class LocalhostUtils {

    private static final Logger LOG = LogManager.getLogger(LocalhostUtils.class);

    private static final String LOCALHOST = "localhost";

    /**
     * Name dieses Rechners; "localhost", wenn er nicht ermittelt werden kann.
     */
    public static final String HOST_NAME = determineHostName();

    private static String determineHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            LOG.warn("Der Name dieses Rechners konnte nicht ermittelt werden", e);
            return LOCALHOST;
        }
    }

    /**
     * @param host Host-Name oder IP-Adresse (IPv6 auch in eckigen Klammern)
     * @return true, wenn host "localhost", der Name dieses Rechners, eine Loopback-Adresse oder eine Adresse einer
     * Netzwerkschnittstelle dieses Rechners ist; false für null, einen leeren oder einen nicht auflösbaren Host
     */
    public static boolean isLocalHost(String host) {
        if (Objects.isNull(host) || host.isBlank()) {
            return false;
        }

        String name = host.trim();
        // Strips IPv6 brackets: "[::1]" becomes "::1", which getAllByName accepts as a literal
        // address.
        if (name.startsWith("[") && name.endsWith("]")) {
            name = name.substring(1, name.length() - 1);
        }

        // Name checks ignore case and need no DNS lookup.
        if (name.equalsIgnoreCase(LOCALHOST) || name.equalsIgnoreCase(HOST_NAME)) {
            return true;
        }

        try {
            for (InetAddress address : InetAddress.getAllByName(name)) {
                if (address.isLoopbackAddress() || address.isAnyLocalAddress()
                        || Objects.nonNull(NetworkInterface.getByInetAddress(address))) {
                    return true;
                }
            }
        } catch (UnknownHostException | SocketException e) {
            // A name that cannot be resolved is logged at debug level only and ends in false.
            LOG.debug("Host \"{}\" konnte nicht aufgelöst werden", name, e);
        }

        return false;
    }

}
