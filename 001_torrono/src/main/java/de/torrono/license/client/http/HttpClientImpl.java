/*
 * Sends a prepared request through the JDK HTTP client and returns its status code and UTF-8 body,
 * turning connection failures into a CustomException. Each call builds its own client, so no
 * connection state is shared between sends.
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

        var builder = java.net.http.HttpClient.newBuilder()
                .version(java.net.http.HttpClient.Version.HTTP_2)
                .connectTimeout(Duration.ofSeconds(Const.HTTP_CONNECTION_TIMEOUT));

        // A custom SSL context is used only when SSL supplies one; otherwise the client keeps the
        // JDK default.
        SSL.buildSSLContext().ifPresent(builder::sslContext);

        return builder.build();
    }

    @Override
    public HttpResponse send(HttpRequest request, String username, char[] password) throws CustomException {

        java.net.http.HttpClient httpClient = buildClient();
        java.net.http.HttpRequest httpRequest = request.toJavaNetHttpRequest(username, password);

        try {

            // Any status code, including 4xx and 5xx, comes back as a normal response; only
            // transport failures reach the catch block.
            java.net.http.HttpResponse<String> httpResponse = httpClient.send(httpRequest, java.net.http.HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

            HttpResponse response = new HttpResponse();
            response.setStatusCode(httpResponse.statusCode());
            response.setBody(httpResponse.body());

            return response;

        } catch (IOException | InterruptedException e) {

            if (Objects.isNull(e.getMessage())) {
                System.err.println("Es konnte keine Verbindung aufgebaut werden!");
                System.err.println("URL: " + httpRequest.uri());
            } else {

                // A failed certificate path check is reported as CertificateNotFound instead of
                // the generic network error.
                if (e.getMessage().endsWith("unable to find valid certification path to requested target")) {

                    System.err.println("URL: " + httpRequest.uri());
                    throw CustomException.asCertificateNotFound();
                }else {
                    System.err.println(e.getLocalizedMessage());
                }
            }

            e.printStackTrace();
        }

        // Every other IOException or InterruptedException ends here after being printed to stderr.
        throw CustomException.asHttpIO();
    }


}
