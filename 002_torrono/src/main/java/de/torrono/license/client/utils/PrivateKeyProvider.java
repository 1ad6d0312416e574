/*
 * Loads the offline RSA private key from an encrypted class-path resource in two stages. Failures
 * while reading the resource are reported as a missing key file. Failures while decrypting or
 * parsing are reported as an invalid key.
 */
package de.torrono.license.client.utils;

import de.torrono.core.crypt.GDICryptUtils;
import de.torrono.license.client.Const;
import de.torrono.license.client.exceptions.CustomException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;

/**
 * Loads the bundled offline RSA private key (PEM, PKCS#8). The resource is stored encrypted
 * (see build/Build), so it is decrypted before it is read.
 */
public class PrivateKeyProvider {

    private PrivateKeyProvider() {
    }

    public static RSAPrivateKey getOffline() throws CustomException {
        final String encrypted;
        try (InputStream inputStream = PrivateKeyProvider.class.getResourceAsStream(Const.ID_RSA_OFFLINE)) {
            if (Objects.isNull(inputStream)) {
                throw CustomException.asPrivateKeyFileNotFound();
            }
            // The whole resource is read as UTF-8 text before decryption, because decrypt takes a
            // String.
            encrypted = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
            throw CustomException.asPrivateKeyFileNotFound();
        }
        try {
            final String pem = GDICryptUtils.decrypt(encrypted);
            // Removing the BEGIN and END lines and using the MIME decoder, which skips line
            // breaks, leaves the DER bytes of the PKCS#8 key.
            final byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            // A failed cast to RSAPrivateKey is caught below like any decryption or parsing error
            // and reported as an invalid key.
            return (RSAPrivateKey) KeyFactory.getInstance(Const.RSA).generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
            throw CustomException.asInvalidPrivateKey();
        }
    }
}
