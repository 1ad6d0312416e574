/*
 * Keeps a typed Payload together with a raw JsonNode form.
 */
package de.torrono.license.client.data;

import com.fasterxml.jackson.databind.JsonNode;

public record Payloads(Payload payload, JsonNode rawPayload) {
	
}
