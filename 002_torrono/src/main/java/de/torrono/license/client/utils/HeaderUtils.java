/*
 * Builds HTTP basic authentication header values.
 */
package de.torrono.license.client.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HeaderUtils {

    private HeaderUtils() {
    }

    /**
     * Value of a basic auth header: "Basic " and base64 of the UTF-8 bytes of "user:password".
     */
    public static String buildBasicAuthHeaderValue(String user, char[] password) {
        // Example: user "a" and password "b" give "a:b", which is encoded to "Basic YTpi".
        final byte[] credentials = (user + ":" + new String(password)).getBytes(StandardCharsets.UTF_8);
        return "Basic " + Base64.getEncoder().encodeToString(credentials);
    }
}
