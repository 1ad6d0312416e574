/*
 * Loads an RSA public key from a PEM class-path resource named by the caller in two stages. A
 * missing or unreadable resource is reported as not found; bad content is reported as an invalid
 * key.
 */
package de.torrono.license.client.utils;

import de.torrono.license.client.Const;
import de.torrono.license.client.exceptions.CustomException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;

/**
 * Loads a bundled RSA public key (PEM, X.509) from the class path.
 */
public class PublicKeyProvider {

    private PublicKeyProvider() {
    }

    public static RSAPublicKey get(String resource) throws CustomException {
        final String pem;
        try (InputStream inputStream = PublicKeyProvider.class.getResourceAsStream(resource)) {
            if (Objects.isNull(inputStream)) {
                throw CustomException.asPublicKeyFileNotFound();
            }
            pem = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
            throw CustomException.asPublicKeyFileNotFound();
        }
        try {
            // Removing the BEGIN and END lines and using the MIME decoder, which skips line
            // breaks, leaves the DER bytes of the X.509 key.
            final byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            // A failed cast to RSAPublicKey is caught below like any decode error and reported as
            // an invalid key.
            return (RSAPublicKey) KeyFactory.getInstance(Const.RSA).generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
            throw CustomException.asInvalidPublicKey();
        }
    }
}
