/*
 * Maps a license issuer or API address to a license system by looking for marker words in the host
 * name.
 */
package de.torrono.license.client.utils;

import de.torrono.license.client.data.ESystem;

import java.net.URI;
import java.util.Locale;
import java.util.Objects;

/**
 * Tells which license system (production, test, development) a license issuer or an API URL
 * belongs to, by the name of the host.
 */
public class SystemUtils {

    private SystemUtils() {
    }

    public static ESystem getSystemFromIssuer(String issuer) {
        return getSystemFromName(issuer);
    }

    public static ESystem getSystemFromUrl(String url) {
        // URI.create throws IllegalArgumentException for a malformed URL. A URL without a host
        // part is matched as a whole string.
        String host = URI.create(url).getHost();
        return getSystemFromName(Objects.nonNull(host) ? host : url);
    }

    private static ESystem getSystemFromName(String name) {
        String lower = Objects.toString(name, "").toLowerCase(Locale.ROOT);
        // "dev" is checked before "test", so a host such as "devtest" gives DEV. Null, or a name
        // with neither word, gives PROD.
        if (lower.contains("dev")) {
            return ESystem.DEV;
        } else if (lower.contains("test")) {
            return ESystem.TEST;
        }
        return ESystem.PROD;
    }
}
