/*
 * Static helper for base64url decoding; the URL decoder rejects the "+" and "/" of the standard
 * alphabet.
 */
package de.torrono.license.client.utils;

import java.util.Base64;

public class Base64Utils {

    private Base64Utils() {
    }

    /**
     * Decodes a JWT segment (base64url without padding). Invalid input throws
     * IllegalArgumentException.
     */
    public static byte[] decodeBase64(String value) {
        return Base64.getUrlDecoder().decode(value);
    }
}
