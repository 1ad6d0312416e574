/*
 * Sends an HttpRequest over java.net.http. Each call builds a fresh HTTP/2 client with the
 * configured connect timeout and optional SSL context, converts the request, sends it
 * synchronously and copies the status code and UTF-8 body into an HttpResponse. Transport failures
 * are printed to stderr and mapped to CustomException.
 */
package de.torrono.license.client.http;

import de.torrono.license.client.Const;
import de.torrono.license.client.exceptions.CustomException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Objects;

public class HttpClientImpl implements HttpClient {
    private java.net.http.HttpClient buildClient() {
        // HTTP/2 is only a preference: the JDK client falls back to HTTP/1.1 when the server does
        // not negotiate HTTP/2.
        final java.net.http.HttpClient.Builder builder = java.net.http.HttpClient.newBuilder()
                .version(java.net.http.HttpClient.Version.HTTP_2)
                .connectTimeout(Duration.ofSeconds(Const.HTTP_CONNECTION_TIMEOUT));
        // When SSL.buildSSLContext returns empty, the builder keeps the JDK's default SSL context.
        SSL.buildSSLContext().ifPresent(builder::sslContext);
        return builder.build();
    }

    @Override
    public HttpResponse send(HttpRequest request, String username, char[] password) throws CustomException {
        final java.net.http.HttpClient httpClient = buildClient();
        final java.net.http.HttpRequest httpRequest = request.toJavaNetHttpRequest(username, password);
        try {
            final java.net.http.HttpResponse<String> httpResponse = httpClient.send(httpRequest, java.net.http.HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Any status code, including 4xx and 5xx, is returned as a normal response; only I/O
            // and interrupt failures throw.
            final HttpResponse response = new HttpResponse();
            response.setStatusCode(httpResponse.statusCode());
            response.setBody(httpResponse.body());
            return response;
        } catch (IOException | InterruptedException e) {
            // A null message is reported as a failed connection together with the URI. A message
            // ending with the certificate path text becomes asCertificateNotFound, and every other
            // case ends in asHttpIO.
            if (Objects.isNull(e.getMessage())) {
                System.err.println("Es konnte keine Verbindung aufgebaut werden!");
                System.err.println("URL: " + httpRequest.uri());
            } else {
                if (e.getMessage().endsWith("unable to find valid certification path to requested target")) {
                    // es konnte kein Zertifikat gefunden bzw. verifiziert werden

                    System.err.println("URL: " + httpRequest.uri());
                    throw CustomException.asCertificateNotFound();
                } else {
                    System.err.println(e.getLocalizedMessage());
                }
            }
            throw CustomException.asHttpIO();
        }
    }
}
