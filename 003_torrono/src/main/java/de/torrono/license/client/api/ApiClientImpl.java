/*
 * Sends license requests to the configured server and turns each reply into either a body string
 * or a CustomException. Each public method fills a fresh HttpRequest with header values and a URI
 * built from the base URL. It sends the request with the username and password given at
 * construction and passes the response to okOrThrow. Refresh targets base + "/refresh", and both
 * downloads target base + "/account/" + progNr.
 */
package de.torrono.license.client.api;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import de.torrono.license.client.Const;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.http.HttpClient;
import de.torrono.license.client.http.HttpRequest;
import de.torrono.license.client.http.HttpResponse;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class ApiClientImpl implements ApiClient {

  private final HttpClient httpClient;
  private final String productUsername;
  /**
   * Kept as a char[] and passed on unchanged to every send call.
   */
  private final char[] productPassword;
  private final URI baseUrl;

  public ApiClientImpl(
      HttpClient httpClient, String productUsername, char[] productPassword, URI baseUrl) {
    this.httpClient = httpClient;
    this.productUsername = productUsername;
    this.productPassword = productPassword;
    this.baseUrl = baseUrl;
  }

  /**
   * Exactly 200 returns the body. A 300 with a non-empty JSON array of LicenseName becomes a
   * multiple-choice exception. Otherwise a non-blank "message" field in a JSON body becomes the
   * error text. Failing all of these, an HTTP exception with only the status code is thrown. Parse
   * failures are printed to standard error and then fall through to the next rule.
   */
  private String okOrThrow(HttpResponse response) throws CustomException {
    if (response.getStatusCode() == Const.HTTP_STATUS_OK) {
      return response.getBody();
    }

    // A 300 whose body is an empty array, JSON null or not JSON at all does not stop here and goes
    // on to the message lookup below.
    if (response.getStatusCode() == Const.HTTP_STATUS_MULTIPLE_CHOICES) {
      try {
        LicenseName[] choices =
            Const.OBJECT_MAPPER.readValue(response.getBody(), LicenseName[].class);
        if (Objects.nonNull(choices) && choices.length > 0) {
          throw CustomException.asMultipleChoice(choices);
        }
      } catch (JsonProcessingException e) {
        // if it is not possible to deserialize, use the body as error
        System.err.println(e.getLocalizedMessage());
      }
    }

    // The raw body is echoed to standard error before parsing, so it stays visible even when no
    // message can be extracted.
    if (Objects.nonNull(response.getBody())) {
      System.err.println(response.getBody());
      try {
        // Example: the body {"message": "  expired "} yields "expired". The body {"message": "
        // "} trims to empty and is filtered out, and a body without "message" gives an empty
        // Optional because get returns null.
        Optional<String> message =
            Optional.ofNullable(Const.OBJECT_MAPPER.readTree(response.getBody()))
                .map(j -> j.get("message"))
                .map(JsonNode::asText)
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty));
        if (message.isPresent()) {
          throw CustomException.asHttp(response.getStatusCode(), message.get());
        }
      } catch (JacksonException e) {
        System.err.println(e.getLocalizedMessage());
      }
    }
    throw CustomException.asHttp(response.getStatusCode());
  }

  @Override
  public String refreshLicense(
      String productAbbreviation,
      String productVersion,
      String installHash,
      String jwt,
      String oem)
      throws CustomException {
    HttpRequest request = new HttpRequest();
    request.setProductAbbreviationHeader(productAbbreviation);
    request.setProductVersionHeader(productVersion);
    request.setRefreshTokenHeader(jwt);
    request.setInstallHashHeader(installHash);
    request.setUri(URI.create(baseUrl.toString() + Const.REFRESH));
    request.setLicenseOemHeader(oem);
    HttpResponse response = httpClient.send(request, productUsername, productPassword);
    return okOrThrow(response);
  }

  @Override
  public String downloadLicense(
      String productAbbreviation,
      String productVersion,
      String licenseVersion,
      Integer serialNumber,
      int progNr,
      char[] password,
      String installHash,
      String oem)
      throws CustomException {
    HttpRequest request = new HttpRequest();
    request.setProductAbbreviationHeader(productAbbreviation);
    request.setProductVersionHeader(productVersion);
    request.setInstallHashHeader(installHash);
    request.setLicenseVersionHeader(licenseVersion);
    request.setSerialNumberHeader(serialNumber);
    request.setLicensePasswordHeader(new String(password));
    // progNr becomes the last path segment, so progNr 42 gives base + "/account/42".
    request.setUri(URI.create(baseUrl.toString() + Const.ACCOUNT + progNr));
    request.setLicenseOemHeader(oem);
    HttpResponse response = httpClient.send(request, productUsername, productPassword);
    return okOrThrow(response);
  }

  @Override
  public String tmpDownloadLicense(
      String productAbbreviation,
      String productVersion,
      String licenseVersion,
      Integer serialNumber,
      int progNr,
      char[] password,
      String oem)
      throws CustomException {
    // Same request as downloadLicense except that no install hash header is set.
    HttpRequest request = new HttpRequest();
    request.setProductAbbreviationHeader(productAbbreviation);
    request.setProductVersionHeader(productVersion);
    request.setLicenseVersionHeader(licenseVersion);
    request.setSerialNumberHeader(serialNumber);
    request.setLicensePasswordHeader(new String(password));
    request.setUri(URI.create(baseUrl.toString() + Const.ACCOUNT + progNr));
    request.setLicenseOemHeader(oem);
    HttpResponse response = httpClient.send(request, productUsername, productPassword);
    return okOrThrow(response);
  }
}
