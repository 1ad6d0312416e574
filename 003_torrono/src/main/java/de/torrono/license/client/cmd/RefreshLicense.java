/*
 * Renews the stored license through the server. Under the file lock it reads and parses the
 * current JWT and checks product, version, OEM and install hash. It then requires that the license
 * was issued by the same system the configured API URL points to. Only after that does it send the
 * old JWT as refresh token, writing the new one once it parses. Every check runs before the
 * request goes out, and IO errors are mapped as in DownloadLicense.
 */
package de.torrono.license.client.cmd;

import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.data.Command;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.ESystem;
import de.torrono.license.client.data.Payload;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.lock.FileLock;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.utils.LicenseFileUtils;
import de.torrono.license.client.utils.SystemUtils;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;

public class RefreshLicense implements CommandRunner {

  private final Command command;
  private final Path jwtFile;
  private final Path tmpJwtFile;
  private final JWTParser jwtParser;
  private final InstallHashService installHashService;
  private final ApiClient apiClient;
  private final Config config;

  public RefreshLicense(
      Command command,
      Path jwtFile,
      Path tmpJwtFile,
      JWTParser jwtParser,
      InstallHashService installHashService,
      ApiClient apiClient,
      Config config) {
    this.command = command;
    this.jwtFile = jwtFile;
    this.tmpJwtFile = tmpJwtFile;
    this.jwtParser = jwtParser;
    this.installHashService = installHashService;
    this.apiClient = apiClient;
    this.config = config;
  }

  /**
   * Derives one system from the payload's iss claim and another from the configured URL, and
   * requires them to match, so a license is only refreshed against the system that issued it.
   */
  public void compareIssuer(Payload payload) throws CustomException {
    ESystem expected = SystemUtils.getSystemFromIssuer(payload.iss());
    ESystem actual = SystemUtils.getSystemFromUrl(config.getLicenseApi().getUrl().toString());
    if (expected != actual) {
      throw CustomException.asDifferentSystem(expected, actual);
    }
  }

  @SuppressWarnings("PMD.CloseResource")
  @Override
  public Result runCommand() throws CustomException {
    try (FileLock lock = new FileLock(tmpJwtFile, jwtFile)) {
      String oldJwt = LicenseFileUtils.read(jwtFile);
      Payloads oldPair = jwtParser.parse(oldJwt);

      check(oldPair.payload(), command.product(), command.licenseVersion(), command.oem());

      String installHash = installHashService.hash(jwtFile);

      check(oldPair.payload(), installHash);

      compareIssuer(oldPair.payload());

      // The hash sent is the one just checked against the stored license.
      String newJwt =
          apiClient.refreshLicense(
              command.productAbbreviation(),
              command.productVersion(),
              installHash,
              oldJwt,
              command.oem());

      // Parsed before writing, so an unparsable reply leaves the old file in place. The new
      // payload is not run through the product or install hash checks.
      Payloads newPair = jwtParser.parse(newJwt);

      lock.writeToFile(newJwt);

      return Result.valid(newPair.rawPayload());
    } catch (IOException e) {
      System.err.println(e.getLocalizedMessage());
      if (e instanceof FileAlreadyExistsException) {
        throw CustomException.asConcurrentDownload();
      }
      throw CustomException.asIO();
    }
  }
}
