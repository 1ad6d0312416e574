/*
 * Contract for turning a JSON payload into a signed JWT string.
 */
package de.torrono.license.client.jwt;

import com.fasterxml.jackson.databind.JsonNode;

import de.torrono.license.client.exceptions.CustomException;

public interface JwtBuilder {

    String build(JsonNode payload) throws CustomException;

}
