/*
 * Sends one request built by HttpRequest and returns the status code and UTF-8 body wrapped in
 * this client's own HttpResponse type. Each send call builds a new java.net client that prefers
 * HTTP/2 and uses the connect timeout from Const, so no connection state is kept between calls.
 * I/O errors and interruptions are printed to standard error and turned into one CustomException.
 */
package de.torrono.license.client.http;

import de.torrono.license.client.Const;
import de.torrono.license.client.exceptions.CustomException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Objects;

public class HttpClientImpl implements HttpClient {

    private java.net.http.HttpClient buildClient(final String productUsername, final char[] productPassword) {
        // The timeout is given in seconds from Const and limits only the connection setup, not the
        // wait for the response.
        return java.net.http.HttpClient.newBuilder()
                .version(java.net.http.HttpClient.Version.HTTP_2)
                .connectTimeout(Duration.ofSeconds(Const.HTTP_CONNECTION_TIMEOUT))
                .build();
    }

    @Override
    public HttpResponse send(final HttpRequest request, final String username, final char[] password) throws CustomException {
        final java.net.http.HttpClient httpClient = buildClient(username, password);
        // The same user and password become the authorization header of the request, and the
        // request also fixes the URI that the error branch below prints.
        final java.net.http.HttpRequest httpRequest = request.toJavaNetHttpRequest(username, password);
        try {
            final java.net.http.HttpResponse<String> httpResponse = httpClient.send(
                    httpRequest, java.net.http.HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            final HttpResponse response = new HttpResponse();
            response.setStatusCode(httpResponse.statusCode());
            response.setBody(httpResponse.body());
            return response;
        } catch (IOException | InterruptedException e) {
            // When the exception has no message, a fixed notice and the request URL are printed so
            // the failing endpoint is still visible. Either way callers only see the generic HTTP
            // I/O exception.
            if (Objects.isNull(e.getMessage())) {
                System.err.println("Es konnte keine Verbindung aufgebaut werden!");
                System.err.println("URL: " + httpRequest.uri());
            } else {
                System.err.println(e.getLocalizedMessage());
            }
            throw CustomException.asHttpIO();
        }
    }

}
