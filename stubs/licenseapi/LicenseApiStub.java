package licenseapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence web API that the licence client calls (the URL in license.conf). It
 * listens on 127.0.0.1 and refuses every request with HTTP 403 and a JSON body
 * {"message": "..."} that names the refused request. It never hands out a licence.
 * <p>
 * Start: {@code java stubs/licenseapi/LicenseApiStub.java PORT} (port 0 picks a free one; the port
 * is printed).
 */
public class LicenseApiStub {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LicenseApiStub::refuse);
        server.start();
        return server;
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        String message = "Lizenzserver-Attrappe: Anfrage abgelehnt (" + request + ")";
        byte[] body = ("{\"message\": \"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Lizenzserver-Attrappe auf http://127.0.0.1:" + server.getAddress().getPort());
    }
}
