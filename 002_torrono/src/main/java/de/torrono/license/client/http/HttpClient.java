/*
 * Single-method contract for sending an HttpRequest with optional basic-auth credentials and
 * getting back an HttpResponse.
 */
package de.torrono.license.client.http;

import de.torrono.license.client.exceptions.CustomException;

@FunctionalInterface
public interface HttpClient {
    HttpResponse send(HttpRequest request, String username, char[] password) throws CustomException;
}
