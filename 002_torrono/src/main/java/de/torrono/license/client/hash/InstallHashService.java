/*
 * Defines the install-hash contract plus shared helpers: a pattern for a 0x-prefixed file ID,
 * lowercase hex encoding and a SHA3-256 digest.
 */
package de.torrono.license.client.hash;

import com.google.common.io.BaseEncoding;

import de.torrono.license.client.exceptions.CustomException;

import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public interface InstallHashService {
    String hash(Path path) throws CustomException;

    /**
     * Matches "0x" followed by letters or digits, e.g. "0x00ab", with the prefix included in the
     * match.
     */
    Pattern REGEX = Pattern.compile("(?<id>0x[0-9a-zA-Z]+)");

    BaseEncoding HEX = BaseEncoding
            .base16()
            .lowerCase();

    default MessageDigest getSHA3_256_Instance() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA3-256");
    }
}
