/*
 * Downloads a license for this installation and stores it as the local license file. Under the
 * file lock it makes sure the license file exists, computes the install hash, requests a license
 * with serial number, program number, password and that hash, parses the reply and writes it
 * through the lock. It then stores program and serial number in the auto-fill section of the
 * configuration and saves it. Unlike the refresh and value runners, it does not read or check any
 * license that is already stored.
 */
package de.torrono.license.client.command_runner;

import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.config.ConfigService;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.Info;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.data.command.DownloadCommand;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.lock.FileLock;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.utils.LicenseFileUtils;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;

public class DownloadLicenseCommandRunner extends CommandRunner {

    private final DownloadCommand command;
    private final Path jwtFile;
    private final Path tmpJwtFile;
    private final JWTParser jwtParser;
    private final InstallHashService installHashService;
    private final ApiClient apiClient;
    private final ConfigService configService;
    private final Config config;


    public DownloadLicenseCommandRunner(DownloadCommand command, Path jwtFile, Path tmpJwtFile,
                                        JWTParser jwtParser, InstallHashService installHashService,
                                        ApiClient apiClient, ConfigService configService,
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


    @Override
    public Result runCommand() throws CustomException {
        try (FileLock lock = new FileLock(tmpJwtFile, jwtFile)) {
            // Runs before hashing, so the hash step finds a license file even on a first download
            // when none was there.
            LicenseFileUtils.createIfNotFound(jwtFile);
            String installHash = installHashService.hash(jwtFile);
            // The password from the command is sent only in this request and is not written to the
            // configuration.
            String jwt = apiClient.downloadLicense(Info.from(command), command.getSerialNumber(), command.getProgNr(),
                    command.getPassword(), installHash);
            Payloads pair = jwtParser.parse(jwt);
            // The token is written only after it parses, so a reply that fails to parse never
            // reaches the license file.
            lock.writeToFile(jwt);

            /* Write to config file */
            config.getAutoFill().setProgNr(command.getProgNr());
            config.getAutoFill().setSerialNumber(command.getSerialNumber());
            // The configuration is saved after the license is written, so auto-fill values are
            // stored only for a download that succeeded and parsed.
            configService.saveConfig(config);

            return Result.valid(pair.rawPayload());

        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
            // The IOException message is printed to standard error first;
            // FileAlreadyExistsException is reported as a concurrent download and any other
            // IOException as CustomException.asIO.
            if (e instanceof FileAlreadyExistsException) {
                throw CustomException.asConcurrentDownload();
            } else {
                throw CustomException.asIO();
            }
        }
    }

}
