/*
 * Plain mutable holder for a server response; statusCode stays 0 and body null until they are set.
 */
package de.torrono.license.client.http;

/**
 * Status code and UTF-8 body of a response from the license server.
 */
public class HttpResponse {
    private int statusCode;
    private String body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
