/*
 * Mutable holder for a license-server request that turns itself into a java.net.http.HttpRequest.
 * Callers fill the header fields, URI and optional body through the setters. toJavaNetHttpRequest
 * then adds only headers that carry a value, a fixed resource_version header and basic auth when
 * both credentials are given, and it picks GET, PUT or POST from the body settings. The conversion
 * doesn't change the fields, so the same object can be converted again with other credentials.
 */
package de.torrono.license.client.http;

import de.torrono.license.client.utils.HeaderUtils;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class HttpRequest {
    public static final String HTTP_CONTENT_TYPE_APPLICATION_JSON = "application/json";

    /**
     * Header values are kept exactly as given; trimming and dropping of blank values happen only
     * during conversion.
     */
    private String refreshTokenHeader;
    private String installHashHeader;
    private String licenseVersionHeader;
    /**
     * Sent as its decimal string without trimming, e.g. 42 becomes "serial_number: 42".
     */
    private Integer serialNumberHeader;
    private String licensePasswordHeader;
    private String productVersionHeader;
    private String productAbbreviationHeader;
    private String licenseOemHeader;

    private URI uri;
    /**
     * Body, method and content type are set together by setBody. Both body and method must be
     * non-null for the body to be sent.
     */
    private byte[] body = null;
    private HttpUpdateMethod updateMethod = null;
    private String contentType;

    public void setProductVersionHeader(String productVersionHeader) {
        this.productVersionHeader = productVersionHeader;
    }

    public void setProductAbbreviationHeader(String productAbbreviationHeader) {
        this.productAbbreviationHeader = productAbbreviationHeader;
    }

    public java.net.http.HttpRequest toJavaNetHttpRequest(String basicAuthUser, char[] basicAuthPassword) {
        java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder();

        // Each string header is trimmed and left out when null or blank, e.g. "  abc " is sent as
        // "abc" and "   " is not sent at all.
        Optional.ofNullable(this.refreshTokenHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("refresh_token", s));
        Optional.ofNullable(this.installHashHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("install_hash", s));
        Optional.ofNullable(this.licenseVersionHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("license_version", s));
        Optional.ofNullable(this.serialNumberHeader)
                .ifPresent(s -> builder.header("serial_number", s.toString()));
        Optional.ofNullable(this.licensePasswordHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("license_password", s));
        Optional.ofNullable(this.productAbbreviationHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("product_abbreviation", s));
        Optional.ofNullable(this.productVersionHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("product_version", s));
        Optional.ofNullable(this.licenseOemHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("license_oem", s));
        // Without a URI, the final build call throws IllegalStateException.
        Optional.ofNullable(this.uri)
                .ifPresent(builder::uri);
        // setHeader replaces any earlier value, so exactly one resource_version header with value
        // "1" is sent.
        builder.setHeader("resource_version", "1");

        // Authorization is added only when the trimmed user is non-empty and the password array is
        // non-null and non-empty. The trimmed user is what goes into
        // HeaderUtils.buildBasicAuthHeaderValue.
        Optional.ofNullable(basicAuthUser)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .filter(s -> Objects.nonNull(basicAuthPassword))
                .filter(s -> basicAuthPassword.length > 0)
                .ifPresent(user -> builder.header("authorization", HeaderUtils.buildBasicAuthHeaderValue(user, basicAuthPassword)));

        // Content-Type is sent whenever it was set, even if the request ends up as GET.
        Optional.ofNullable(this.contentType)
                .ifPresent(s -> builder.header("Content-Type", s));

        // A body without a method, or a method without a body, falls back to GET and the body is
        // not sent.
        if (Objects.nonNull(this.updateMethod) && Objects.nonNull(this.body)) {
            final java.net.http.HttpRequest.BodyPublisher bodyPublisher = java.net.http.HttpRequest.BodyPublishers.ofByteArray(this.body);
            switch (this.updateMethod) {
                case PUT:
                    builder.PUT(bodyPublisher);
                    break;
                case POST:
                    builder.POST(bodyPublisher);
                    break;
                default:
                    break;
            }
        } else {
            builder.GET();
        }

        return builder.build();
    }

    public void setRefreshTokenHeader(String refreshTokenHeader) {
        this.refreshTokenHeader = refreshTokenHeader;
    }

    public void setInstallHashHeader(String installHashHeader) {
        this.installHashHeader = installHashHeader;
    }

    public void setLicenseVersionHeader(String licenseVersionHeader) {
        this.licenseVersionHeader = licenseVersionHeader;
    }

    public void setSerialNumberHeader(Integer serialNumberHeader) {
        this.serialNumberHeader = serialNumberHeader;
    }

    public void setLicensePasswordHeader(String licensePasswordHeader) {
        this.licensePasswordHeader = licensePasswordHeader;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public void setLicenseOemHeader(String licenseOemHeader) {
        this.licenseOemHeader = licenseOemHeader;
    }

    /**
     * Passing null for body or updateMethod makes the next conversion a GET.
     */
    public void setBody(byte[] body, HttpUpdateMethod updateMethod, String contentType) {
        this.body = body;
        this.updateMethod = updateMethod;
        this.contentType = contentType;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getBody() {
        return body;
    }

    public String getRefreshTokenHeader() {
        return refreshTokenHeader;
    }

    public String getInstallHashHeader() {
        return installHashHeader;
    }

    /**
     * Only these two methods carry a body; GET is chosen when no method is set.
     */
    public enum HttpUpdateMethod {
        POST,
        PUT
    }

}
