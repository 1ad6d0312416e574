/*
 * Declares the one step that turns a license token string into Payloads, reporting any failure as
 * CustomException.
 */
package de.torrono.license.client.parser;

import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.exceptions.CustomException;

/**
 * Verifies a license JWT and returns its typed and raw payload.
 */
public interface JWTParser {

    Payloads parse(String jwt) throws CustomException;

}
