/*
 * Collects license headers, a URI and an optional body, then converts them into a
 * java.net.http.HttpRequest for HttpClientImpl. Callers fill the mutable fields through setters,
 * or through setInfo, which copies the four product values from an Info. They then call
 * toJavaNetHttpRequest once a URI is set. A request becomes PUT or POST only when setBody supplied
 * both a body and a method; otherwise it is sent as GET.
 */
package de.torrono.license.client.http;

import de.torrono.license.client.data.Info;
import de.torrono.license.client.utils.HeaderUtils;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class HttpRequest {
    public static final String HTTP_CONTENT_TYPE_APPLICATION_JSON = "application/json";

    private String refreshTokenHeader;
    private String installHashHeader;
    private String licenseVersionHeader;
    /**
     * Kept as an Integer so that null means the serial_number header is left out.
     */
    private Integer serialNumberHeader;
    private String licensePasswordHeader;
    private String productVersionHeader;
    private String productAbbreviationHeader;
    private String licenseOemHeader;

    private URI uri;
    /**
     * Body and method stay null until setBody is called, and while null they make
     * toJavaNetHttpRequest choose GET.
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

        var builder = java.net.http.HttpRequest.newBuilder();
        // String headers are trimmed and dropped when null or blank, so "  " sends no header while
        // " abc " is sent as "abc".
        Optional.ofNullable(refreshTokenHeader).map(String::trim).filter(Predicate.not(String::isEmpty)).ifPresent(v -> builder.header("refresh_token", v));
        Optional.ofNullable(installHashHeader).map(String::trim).filter(Predicate.not(String::isEmpty)).ifPresent(v -> builder.header("install_hash", v));
        Optional.ofNullable(licenseVersionHeader).map(String::trim).filter(Predicate.not(String::isEmpty)).ifPresent(v -> builder.header("license_version", v));
        Optional.ofNullable(serialNumberHeader).ifPresent(v -> builder.header("serial_number", v.toString()));
        Optional.ofNullable(licensePasswordHeader).map(String::trim).filter(Predicate.not(String::isEmpty)).ifPresent(v -> builder.header("license_password", v));
        Optional.ofNullable(productAbbreviationHeader).map(String::trim).filter(Predicate.not(String::isEmpty)).ifPresent(v -> builder.header("product_abbreviation", v));
        Optional.ofNullable(productVersionHeader).map(String::trim).filter(Predicate.not(String::isEmpty)).ifPresent(v -> builder.header("product_version", v));
        Optional.ofNullable(licenseOemHeader).map(String::trim).filter(Predicate.not(String::isEmpty)).ifPresent(v -> builder.header("license_oem", v));
        // With no URI set, the builder's build() call at the end throws IllegalStateException.
        Optional.ofNullable(uri).ifPresent(builder::uri);
        // setHeader replaces any earlier value, so resource_version is always sent once, with the
        // value 2.
        builder.setHeader("resource_version", "2");

        // The os header carries the trimmed os.name system property and is skipped when that
        // property is missing or blank.
        String os = System.getProperty("os.name");
        if (Objects.nonNull(os)) {
            os = os.trim();
            if (!os.isEmpty()) builder.setHeader("os", os);
        }

        // Basic authorization is added only when the trimmed user is non-blank and the password
        // array is non-null and non-empty; the password itself is not trimmed.
        Optional.ofNullable(basicAuthUser)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .filter(s -> Objects.nonNull(basicAuthPassword))
                .filter(s -> basicAuthPassword.length > 0)
                .ifPresent(user -> builder.header("authorization", HeaderUtils.buildBasicAuthHeaderValue(user, basicAuthPassword)));

        // Content-Type is sent whenever it was set, even if the request falls back to GET.
        Optional.ofNullable(contentType).ifPresent(c -> builder.header("Content-Type", c));

        // Method and body must both be non-null; setBody(null, POST, "application/json") still
        // yields a GET with a Content-Type header.
        if (Objects.nonNull(updateMethod) && Objects.nonNull(body)) {

            java.net.http.HttpRequest.BodyPublisher bodyPublisher = java.net.http.HttpRequest.BodyPublishers.ofByteArray(body);

            // The switch covers both enum values, so this branch always sets either PUT or POST.
            switch (updateMethod) {
                case PUT  -> builder.PUT(bodyPublisher);
                case POST -> builder.POST(bodyPublisher);
            }
        } else {
            builder.GET();
        }

        return  builder.build();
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

    public void setLicenseOemHeader(String licenseOemHeader) { this.licenseOemHeader = licenseOemHeader; }

    public void setBody(byte[] body, HttpUpdateMethod updateMethod, String contentType) {
        this.body = body;
        this.updateMethod = updateMethod;
        this.contentType = contentType;
    }

    public enum HttpUpdateMethod { POST, PUT }

    /**
     * Returns the stored array itself, so changes made by the caller alter the body sent later.
     */
    public byte[] getBody() {
        return body;
    }
    
    public String getRefreshTokenHeader() { return refreshTokenHeader; }
    
    public String getInstallHashHeader() { return installHashHeader; }
    
    /**
     * Overwrites all four product headers from the record; null components leave those headers out
     * when the request is built.
     */
    public void setInfo(Info info) {
        this.productAbbreviationHeader=info.productAbbreviation();
        this.productVersionHeader=info.productVersion();
        this.licenseVersionHeader=info.licenseVersion();
        this.licenseOemHeader=info.oem();
    }
}
