/*
 * Downloads a license tied to this installation and stores it as the local JWT file. Under the
 * file lock it makes sure the license file exists, takes its install hash and asks the server for
 * a license. It parses the answer, writes it, and then records progNr and serial number in the
 * config. An IOException becomes a concurrent-download error when it is a
 * FileAlreadyExistsException, and a generic IO error otherwise.
 */
package de.torrono.license.client.cmd;

import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.config.ConfigService;
import de.torrono.license.client.data.Command;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.lock.FileLock;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.utils.LicenseFileUtils;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;

public class DownloadLicense implements CommandRunner {
  private final Command command;
  private final Path jwtFile;
  private final Path tmpJwtFile;
  private final JWTParser jwtParser;
  private final InstallHashService installHashService;
  private final ApiClient apiClient;
  private final ConfigService configService;
  private final Config config;

  public DownloadLicense(
      Command command,
      Path jwtFile,
      Path tmpJwtFile,
      JWTParser jwtParser,
      InstallHashService installHashService,
      ApiClient apiClient,
      ConfigService configService,
      Config config) {
    this.command = command;
    this.jwtFile = jwtFile;
    this.tmpJwtFile = tmpJwtFile;
    this.jwtParser = jwtParser;
    this.installHashService = installHashService;
    this.apiClient = apiClient;
    this.configService = configService;
    this.config = config;
  }

  @SuppressWarnings("PMD.CloseResource")
  @Override
  public Result runCommand() throws CustomException {
    try (FileLock lock = new FileLock(tmpJwtFile, jwtFile)) {
      // Created first so the file exists when its install hash is taken on the next line.
      LicenseFileUtils.createIfNotFound(jwtFile);
      String installHash = installHashService.hash(jwtFile);
      String jwt =
          apiClient.downloadLicense(
              command.productAbbreviation(),
              command.productVersion(),
              command.licenseVersion(),
              command.serialNumber(),
              command.progNr(),
              command.password(),
              installHash,
              command.oem());
      // If parsing throws, writeToFile is never reached and the stored license stays as it was.
      Payloads pair = jwtParser.parse(jwt);
      lock.writeToFile(jwt);
      // The config is saved only after the license was written, so a failed download leaves the
      // autofill values unchanged.
      config.getAutoFill().setProgNr(command.progNr());
      config.getAutoFill().setSerialNumber(command.serialNumber());
      configService.saveConfig(config);
      return Result.valid(pair.rawPayload());
    } catch (IOException e) {
      System.err.println(e.getLocalizedMessage());
      if (e instanceof FileAlreadyExistsException) {
        throw CustomException.asConcurrentDownload();
      }
      throw CustomException.asIO();
    }
  }
}
