/*
 * Fetches a license from the server without an install hash and returns its payload without
 * storing anything. No file lock is taken and no product or install hash checks run; the JWT is
 * only parsed so that its raw payload can be returned.
 */
package de.torrono.license.client.cmd;

import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.data.Command;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.parser.JWTParser;

public class TmpDownloadLicense implements CommandRunner {

  private final Command command;
  private final JWTParser jwtParser;
  private final ApiClient apiClient;

  public TmpDownloadLicense(Command command, JWTParser jwtParser, ApiClient apiClient) {
    this.command = command;
    this.jwtParser = jwtParser;
    this.apiClient = apiClient;
  }

  @Override
  public Result runCommand() throws CustomException {
    String jwt =
        apiClient.tmpDownloadLicense(
            command.productAbbreviation(),
            command.productVersion(),
            command.licenseVersion(),
            command.serialNumber(),
            command.progNr(),
            command.password(),
            command.oem());
    Payloads pair = jwtParser.parse(jwt);
    return Result.valid(pair.rawPayload());
  }
}
