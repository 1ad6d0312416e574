/*
 * Contract for writing a license file bound to an installation's hash, and for deciding from a
 * license payload whether that binding is still pending.
 */
package de.torrono.license.client.activate;

import de.torrono.license.client.data.Payload;
import de.torrono.license.client.exceptions.CustomException;

public interface LicenseActivator {

    /**
     * sets the LicenseInstance installHash and writes the result to the license file
     * @param string a JWT or a JSON object containing JWT tokens
     * @param installHash String representation of the record hash
     */
    void activate(String string, String installHash) throws CustomException;

    /**
     * checks if an activation is possible by the given installHash and iat
     * @param current payload
     * @return boolean
     */
    boolean canActivate(Payload current) throws CustomException;
}
