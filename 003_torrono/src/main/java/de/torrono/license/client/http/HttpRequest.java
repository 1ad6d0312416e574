/*
 * Collects header values and a target URI through setters and turns them into a java.net GET
 * request. Callers set the fields that apply, then call toJavaNetHttpRequest. Fields left null,
 * and string fields that are blank after trimming, are left out, so one class serves requests that
 * need different sets of headers. String headers are sent trimmed, the serial number goes as its
 * decimal text, a fixed resource_version header is always added, and basic authentication is
 * attached only when both user and password are non-empty.
 */
package de.torrono.license.client.http;

import de.torrono.license.client.utils.HeaderUtils;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class HttpRequest {

    /**
     * Each header field maps to the request header with the matching snake_case name, and null
     * means that header is not sent.
     */
    private String refreshTokenHeader;
    private String installHashHeader;
    private String licenseVersionHeader;
    /**
     * Because this is an Integer, null leaves the header out. Any non-null value, zero and
     * negatives included, is sent as decimal text, so 42 becomes "42".
     */
    private Integer serialNumberHeader;
    private String licensePasswordHeader;
    private String productVersionHeader;
    private String productAbbreviationHeader;
    private String licenseOemHeader;
    private URI uri;

    public void setProductVersionHeader(final String productVersionHeader) {
        this.productVersionHeader = productVersionHeader;
    }

    public void setProductAbbreviationHeader(final String productAbbreviationHeader) {
        this.productAbbreviationHeader = productAbbreviationHeader;
    }

    /**
     * Builds a new request from the current field values, so setter calls made later do not change
     * a request already built. Example: an install hash of "  ab12 " is sent as install_hash:
     * ab12, while "   " adds no header at all.
     */
    public java.net.http.HttpRequest toJavaNetHttpRequest(final String basicAuthUser, final char[] basicAuthPassword) {
        final java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder();
        Optional.ofNullable(refreshTokenHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("refresh_token", s));
        Optional.ofNullable(installHashHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("install_hash", s));
        Optional.ofNullable(licenseVersionHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("license_version", s));
        Optional.ofNullable(serialNumberHeader)
                .ifPresent(s -> builder.header("serial_number", s.toString()));
        Optional.ofNullable(licensePasswordHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("license_password", s));
        Optional.ofNullable(productAbbreviationHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("product_abbreviation", s));
        Optional.ofNullable(productVersionHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("product_version", s));
        Optional.ofNullable(licenseOemHeader)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .ifPresent(s -> builder.header("license_oem", s));
        // If no URI was set, the build() call at the end throws IllegalStateException, so setUri
        // must be called before this method.
        Optional.ofNullable(uri)
                .ifPresent(builder::uri);
        // setHeader replaces any earlier value under that name, so exactly one resource_version
        // header with the value 1 is sent.
        builder.setHeader("resource_version", "1");
        // The authorization header is added only if the trimmed user is non-empty and the password
        // is a non-null, non-empty array. A null or empty password sends the request without
        // credentials. The password array is passed on as given, without trimming.
        Optional.ofNullable(basicAuthUser)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .filter(s -> Objects.nonNull(basicAuthPassword))
                .filter(s -> basicAuthPassword.length > 0)
                .ifPresent(user -> builder.header("authorization", HeaderUtils.buildBasicAuthHeaderValue(
                        user,
                        basicAuthPassword
                )));
        // Every request built here is a GET with no body.
        return builder
                .GET()
                .build();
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

    public void setLicenseOemHeader(final String licenseOemHeader) {
        this.licenseOemHeader = licenseOemHeader;
    }

}
