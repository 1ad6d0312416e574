/*
 * Builds the runner for a command from its command type, handing each runner only the
 * collaborators it uses: license file paths, parser, install hash service, API client,
 * configuration service, configuration and activator, all fixed at construction. Every call
 * returns a new runner, so no runner state carries over from one command to the next. A null
 * command or a command without a type is refused with CustomException.asInvalidCommand before any
 * runner is built.
 */
package de.torrono.license.client.command_runner;

import de.torrono.license.client.activate.LicenseActivator;
import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.config.ConfigService;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.command.AddOrUpdateLicenseValueTimeRelatedCommand;
import de.torrono.license.client.data.command.Command;
import de.torrono.license.client.data.command.DeleteLicenseValueTimeRelatedCommand;
import de.torrono.license.client.data.command.DownloadCommand;
import de.torrono.license.client.data.command.SyncLicenseValueMonthlyCommand;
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

    public CommandRunnerFactory(Path jwtFile, Path tmpJwtFile,
                                JWTParser jwtParser, InstallHashService installHashService,
                                ApiClient apiClient, ConfigService configService,
                                Config config, LicenseActivator licenseActivator) {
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
        if (Objects.isNull(command) || Objects.isNull(command.getCommandType())) {
            throw CustomException.asInvalidCommand();
        } else {
            // The switch expression has no default branch, so Java requires a case for every
            // command type constant; a new constant without a case here is rejected when building.
            return switch (command.getCommandType()) {
                // READ_LICENSE and REFRESH_LICENSE accept the plain Command, so they need no cast
                // and read only product, version and OEM from it.
                case READ_LICENSE ->
                        new ReadLicenseCommandRunner(command, jwtFile, jwtParser, installHashService, licenseActivator);
                case REFRESH_LICENSE ->
                        new RefreshLicenseCommandRunner(command, jwtFile, tmpJwtFile, jwtParser, installHashService, apiClient, config);
                // The casts here rely on each command type being carried by the matching command
                // class; a command whose type and class disagree fails with ClassCastException.
                // DOWNLOAD_LICENSE and TMP_DOWNLOAD_LICENSE both take a DownloadCommand.
                case DOWNLOAD_LICENSE ->
                        new DownloadLicenseCommandRunner((DownloadCommand) command, jwtFile, tmpJwtFile, jwtParser, installHashService, apiClient, configService, config);
                // The temporary download runner gets neither file path nor install hash service,
                // as it never touches the local license.
                case TMP_DOWNLOAD_LICENSE ->
                        new TmpDownloadLicenseCommandRunner((DownloadCommand) command, jwtParser, apiClient);
                case SYNC_LICENSE_VALUE_MONTHLY ->
                        new SyncLicenseValueMonthlyCommandRunner((SyncLicenseValueMonthlyCommand) command, config, apiClient, installHashService, jwtFile, tmpJwtFile, jwtParser);
                case DELETE_LICENSE_VALUE_TIME_RELATED ->
                    new DeleteLicenseValueTimeRelatedCommandRunner((DeleteLicenseValueTimeRelatedCommand) command, config, apiClient, installHashService, jwtFile, tmpJwtFile, jwtParser);
                // UPDATE_LICENSE_VALUE_TIME_RELATED is served by the add-or-update runner, which
                // receives the same collaborators as the sync and delete runners.
                case UPDATE_LICENSE_VALUE_TIME_RELATED ->
                    new AddOrUpdateLicenseValueTimeRelatedCommandRunner((AddOrUpdateLicenseValueTimeRelatedCommand) command, config, apiClient, installHashService, jwtFile, tmpJwtFile, jwtParser);
            };
        }
    }
}
