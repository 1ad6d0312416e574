/*
 * Adds or updates a time-related license value on the license server and stores the token the
 * server sends back as the new local license. runCommand holds a FileLock over the license file
 * and its temporary path, then reads and parses the stored token. It checks the token against the
 * command's product, version and OEM, against this installation's hash and against the system of
 * the configured license API, and only then calls sendData. The reply is parsed before it is
 * written through the lock, so if parsing throws, the stored license is left as it was.
 */
package de.torrono.license.client.command_runner;

import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.Info;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.data.command.AddOrUpdateLicenseValueTimeRelatedCommand;
import de.torrono.license.client.data.dto.LicenseValueTimeRelatedDTO;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.lock.FileLock;
import de.torrono.license.client.mapper.AddOrUpdateLicenseValueTimeRelatedMapper;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.utils.LicenseFileUtils;

import java.io.IOException;
import java.nio.file.Path;

public class AddOrUpdateLicenseValueTimeRelatedCommandRunner extends CommandRunner {

    private final AddOrUpdateLicenseValueTimeRelatedCommand command;
    private final ApiClient apiClient;
    private final InstallHashService installHashService;
    private final Path jwtFile;
    private final Path tmpJwtFile;
    private final JWTParser jwtParser;
    private final Config config;

    public AddOrUpdateLicenseValueTimeRelatedCommandRunner(
            AddOrUpdateLicenseValueTimeRelatedCommand command,
            Config config,
            ApiClient apiClient,
            InstallHashService installHashService,
            Path jwtFile,
            Path tmpJwtFile,
            JWTParser jwtParser
    ) {
        this.command = command;
        this.apiClient = apiClient;
        this.installHashService = installHashService;
        this.jwtFile = jwtFile;
        this.tmpJwtFile = tmpJwtFile;
        this.jwtParser = jwtParser;
        this.config = config;
    }

    /**
     * Maps the command to the request DTO and sends it with the current token and install hash;
     * the returned string is used by runCommand as the newly issued token.
     */
    String sendData(String installHash, String jwt) throws CustomException {
        LicenseValueTimeRelatedDTO dto = AddOrUpdateLicenseValueTimeRelatedMapper.toDTO(command);
        return apiClient.addOrUpdateTimeRelatedValue(Info.from(command), installHash, jwt, dto);
    }


    @Override
    public Result runCommand() throws CustomException {
        // try-with-resources closes the lock on every exit, including when a check throws
        // CustomException; only IOException is caught, and it becomes CustomException.asIO with
        // its detail dropped.
        try (FileLock lock = new FileLock(tmpJwtFile, jwtFile)) {
            String oldJwt = LicenseFileUtils.read(jwtFile);
            Payloads oldPair = jwtParser.parse(oldJwt);
            check(oldPair.payload(), command.getProduct(), command.getLicenseVersion(), command.getOem());
            // The current install hash is computed from the license file and compared with the one
            // recorded in the token, so a license copied to another place is stopped before any
            // request is sent.
            String installHash = installHashService.hash(jwtFile);
            check(oldPair.payload(), installHash);
            checkLicenseSystemFromIssuer(config, oldPair.payload());
            // The old token goes along with the request, so the server works from the license as
            // it is stored here.
            String newJwt = sendData(installHash, oldJwt);
            Payloads newPair = jwtParser.parse(newJwt);
            // Writing happens last, after the new token has parsed, so a failure at any earlier
            // step leaves the stored file untouched.
            lock.writeToFile(newJwt);
            return Result.valid(newPair.rawPayload());
        } catch (IOException e) {
            throw CustomException.asIO();
        }
    }
}
