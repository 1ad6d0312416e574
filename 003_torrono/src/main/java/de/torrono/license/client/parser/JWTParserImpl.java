/*
 * Verifies an RS256-signed JWT and returns its payload both as a Payload object and as a raw JSON
 * tree. parse first reads the unverified payload through isOffline to choose between the offline
 * and online public key resources. It then verifies the signature and time claims with that key
 * and maps the payload. Both steps turn off FAIL_ON_UNKNOWN_PROPERTIES on the shared Const mapper
 * and turn it back on in finally. Verification failures whose message mentions expiry become the
 * expired exception, and every other failure becomes the invalid-JWT exception.
 */
package de.torrono.license.client.parser;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;

import de.torrono.license.client.Const;
import de.torrono.license.client.data.Payload;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.utils.Base64Utils;
import de.torrono.license.client.utils.PublicKeyProvider;

import java.io.IOException;
import java.security.interfaces.RSAPublicKey;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class JWTParserImpl implements JWTParser {

    private DecodedJWT verify(final Algorithm algorithm, final String jwt) {
        // The leeway of 300 seconds applies to the exp, nbf and iat claims: a token that expired 4
        // minutes ago still passes, while one that expired 6 minutes ago does not.
        return JWT
                .require(algorithm)
                .acceptLeeway(TimeUnit.MINUTES.toSeconds(5L)) // leeway of 5 minutes
                .build()
                .verify(jwt);
    }

    /**
     * Reads license.offline from the payload without checking the signature, and only to pick the
     * key; the chosen key still has to verify the token in parse. A missing license object or
     * offline field counts as online, and any value that Jackson's asBoolean does not read as true
     * also counts as online.
     */
    private boolean isOffline(final String jwt) throws CustomException {
        if (Objects.isNull(jwt) || !jwt.contains(".")) {
            throw CustomException.asInvalidJWT(); // the token is obviously not in JWT format
        } else {
            // A token such as "a.b.c" splits into three parts, and the middle one is the payload.
            // Both "a.b" and "a.b.c.d" fail here, and so does "a.b." because split drops trailing
            // empty parts.
            final String[] parts = jwt.split("\\.");
            if (parts.length != 3) {
                throw CustomException.asInvalidJWT(); // the token is obviously not in JWT format
            }
            final String payload = parts[1];
            final byte[] bytes = Base64Utils.decodeBase64(payload);
            Const.OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                final JsonNode json = Const.OBJECT_MAPPER.readTree(bytes);
                if (!Objects.nonNull(json)) {
                    return false; // assume that the token is online
                }
                final JsonNode license = json.get("license");
                if (!Objects.nonNull(license)) {
                    return false; // assume that the token is online
                }
                final JsonNode offline = license.get("offline");
                if (!Objects.nonNull(offline)) {
                    return false; // assume that the token is online
                }
                return offline.asBoolean();
            } catch (IOException e) {
                System.err.println(e.getLocalizedMessage());
                throw CustomException.asInvalidJWT(); // the payload is not valid JSON
            } finally {
                Const.OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true);
            }
        }
    }

    @Override
    public Payloads parse(String jwt) throws CustomException {
        final String path;
        // Example: a payload with license.offline true selects /offline/id_rsa.pub, and anything
        // else selects /online/id_rsa.pub.
        if (isOffline(jwt)) {
            path = "/offline/id_rsa.pub";
        } else {
            path = "/online/id_rsa.pub";
        }
        final RSAPublicKey publicKey = PublicKeyProvider.get(path);
        try {
            final Algorithm algorithm = Algorithm.RSA256(publicKey);
            final DecodedJWT decodedJWT = verify(algorithm, jwt);
            // The payload is decoded again from the verified token rather than reused from
            // isOffline, so the returned data is what the signature covers.
            final byte[] decodedData = Base64Utils.decodeBase64(decodedJWT.getPayload());
            Const.OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                final Payload payload = Const.OBJECT_MAPPER.readValue(decodedData, Payload.class);
                // The same bytes are parsed twice: the typed Payload ignores unknown fields, while
                // the raw tree keeps every field.
                final JsonNode rawPayload = Const.OBJECT_MAPPER.readTree(decodedData);
                return new Payloads(payload, rawPayload);
            } finally {
                Const.OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true);
            }
        } catch (JWTVerificationException e) {
            System.err.println(e.getLocalizedMessage());
            // Expiry is told apart from other failures only by the word "expired" in the library's
            // message, so a token past its exp claim gives asExpired, while a bad signature gives
            // asInvalidJWT.
            if (e.getMessage().contains("expired")) {
                throw CustomException.asExpired();
            }
            throw CustomException.asInvalidJWT();
        } catch (IllegalArgumentException | IOException e) {
            System.err.println(e.getLocalizedMessage());
            throw CustomException.asInvalidJWT();
        }
    }

}
