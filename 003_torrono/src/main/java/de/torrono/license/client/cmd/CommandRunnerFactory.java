/*
 * Picks the runner class for a parsed command and hands it the collaborators it needs from the set
 * given at construction. Only the download runner gets the config service, which it uses to save
 * the config. Only the read runner gets the license activator. The temporary download gets no file
 * paths and no install hash service, since it never touches the local license file.
 */
package de.torrono.license.client.cmd;

import de.torrono.license.client.activate.LicenseActivator;
import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.config.ConfigService;
import de.torrono.license.client.data.Command;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.parser.JWTParser;

import java.nio.file.Path;
import java.util.Objects;

public class CommandRunnerFactory {

  private final Path jwtFile;
  private final Path tmpJwtFile;
  private final JWTParser jwtParser;
  private final InstallHashService installHashService;
  private final ApiClient apiClient;
  private final ConfigService configService;
  private final Config config;
  private final LicenseActivator licenseActivator;

  public CommandRunnerFactory(
      Path jwtFile,
      Path tmpJwtFile,
      JWTParser jwtParser,
      InstallHashService installHashService,
      ApiClient apiClient,
      ConfigService configService,
      Config config,
      LicenseActivator licenseActivator) {
    this.jwtFile = jwtFile;
    this.tmpJwtFile = tmpJwtFile;
    this.jwtParser = jwtParser;
    this.installHashService = installHashService;
    this.apiClient = apiClient;
    this.configService = configService;
    this.config = config;
    this.licenseActivator = licenseActivator;
  }

  public CommandRunner create(Command command) throws CustomException {
    // A missing command or command type yields the invalid-command error instead of a
    // NullPointerException from the switch below.
    if (Objects.isNull(command) || Objects.isNull(command.commandType())) {
      throw CustomException.asInvalidCommand();
    }

    CommandRunner runner;
    switch (command.commandType()) {
      case READ_LICENSE:
        runner = new ReadLicense(command, jwtFile, jwtParser, installHashService, licenseActivator);
        break;
      case REFRESH_LICENSE:
        runner =
            new RefreshLicense(
                command, jwtFile, tmpJwtFile, jwtParser, installHashService, apiClient, config);
        break;
      case DOWNLOAD_LICENSE:
        runner =
            new DownloadLicense(
                command,
                jwtFile,
                tmpJwtFile,
                jwtParser,
                installHashService,
                apiClient,
                configService,
                config);
        break;
      case TMP_DOWNLOAD_LICENSE:
        runner = new TmpDownloadLicense(command, jwtParser, apiClient);
        break;
      // Reached only by a command type not handled above. It throws an Error, which Main's outer
      // catch of Exception does not catch.
      default:
        throw new IncompatibleClassChangeError();
    }

    return runner;
  }
}
