/*
 * Signs a JSON payload as an RS256 JWT. The payload is re-read as a string-keyed map so its fields
 * become claims, then signed with the key from PrivateKeyProvider.getOffline.
 */
package de.torrono.license.client.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.type.MapType;

import de.torrono.license.client.Const;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.utils.PrivateKeyProvider;

import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.Map;

public class JwtBuilderImpl implements JwtBuilder {

    /**
     * Builds the HashMap<String, Object> type, so Jackson turns nested objects and arrays into
     * maps and lists.
     */
    private MapType typeReference() {
        return Const.OBJECT_MAPPER.getTypeFactory().constructMapType(HashMap.class, String.class, Object.class);
    }

    @Override
    public String build(JsonNode payload) throws CustomException {
        // A payload that isn't a JSON object, such as an array, fails to map. It is reported as
        // asIO after the parser message is printed.
        final String json = payload.toString();
        final Map<String, Object> map;
        try {
            //noinspection unchecked
            map = ((Map<String, Object>) Const.OBJECT_MAPPER.readValue(json, typeReference()));
        } catch (
                JsonProcessingException e) {
            System.err.println(e.getLocalizedMessage());
            throw CustomException.asIO();
        }

        final RSAPrivateKey key = PrivateKeyProvider.getOffline();
        final Algorithm algorithm = Algorithm.RSA256(key);
        return JWT.create()
                .withPayload(map)
                .sign(algorithm);
    }

}
