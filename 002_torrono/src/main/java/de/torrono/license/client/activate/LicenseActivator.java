/*
 * Contract for turning a downloaded license payload into the local JWT file, and for deciding
 * whether an offline license still awaits its first activation.
 */
package de.torrono.license.client.activate;

import com.fasterxml.jackson.databind.JsonNode;

import de.torrono.license.client.data.Payload;
import de.torrono.license.client.exceptions.CustomException;

public interface LicenseActivator {
    void activate(final JsonNode payload, String installHash) throws CustomException;

    boolean canActivate(final Payload payload) throws CustomException;
}
