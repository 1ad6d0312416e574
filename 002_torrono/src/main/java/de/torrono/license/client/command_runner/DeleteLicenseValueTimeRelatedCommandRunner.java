/*
 * Deletes a time-related license value on the license server and replaces the local license with
 * the token the server returns. runCommand locks the license file together with its temporary
 * path, reads and parses the stored token, and checks product, version and OEM, the install hash
 * and the issuing system before sendData is called. The returned token is parsed first and only
 * then written through the lock, and the result carries its raw payload.
 */
package de.torrono.license.client.command_runner;

import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.Info;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.data.command.DeleteLicenseValueTimeRelatedCommand;
import de.torrono.license.client.data.dto.LicenseValueTimeRelatedDeletionDTO;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.lock.FileLock;
import de.torrono.license.client.mapper.DeleteLicenseValueTimeRelatedMapper;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.utils.LicenseFileUtils;

import java.io.IOException;
import java.nio.file.Path;

public class DeleteLicenseValueTimeRelatedCommandRunner extends CommandRunner {

    private final DeleteLicenseValueTimeRelatedCommand command;
    private final ApiClient apiClient;
    private final InstallHashService installHashService;
    private final Path jwtFile;
    private final Path tmpJwtFile;
    private final JWTParser jwtParser;
    private final Config config;

    public DeleteLicenseValueTimeRelatedCommandRunner(
            DeleteLicenseValueTimeRelatedCommand command,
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
     * Maps the command to a deletion DTO and sends it with the install hash and the current token;
     * the returned string becomes the new stored token in runCommand.
     */
    public String sendData(String installHash, String jwt) throws CustomException {
        LicenseValueTimeRelatedDeletionDTO dto = DeleteLicenseValueTimeRelatedMapper.toDTO(command);
        return apiClient.deleteTimeRelatedValue(Info.from(command), installHash, jwt, dto);
    }


    @Override
    public Result runCommand() throws CustomException {
        // The lock is released by try-with-resources on every exit; an IOException from reading,
        // hashing or writing is turned into CustomException.asIO without its message.
        try (FileLock lock = new FileLock(tmpJwtFile, jwtFile)) {
            String oldJwt = LicenseFileUtils.read(jwtFile);
            Payloads oldPair = jwtParser.parse(oldJwt);
            check(oldPair.payload(), command.getProduct(), command.getLicenseVersion(), command.getOem());
            // The hash is taken before the request and compared with the token's recorded value,
            // so a moved license file fails here without contacting the server.
            String installHash = installHashService.hash(jwtFile);
            check(oldPair.payload(), installHash);
            checkLicenseSystemFromIssuer(config, oldPair.payload());
            // Sending happens only after all three checks pass, and the stored token travels with
            // the request.
            String newJwt = sendData(installHash, oldJwt);
            Payloads newPair = jwtParser.parse(newJwt);
            // If the reply does not parse, the exception leaves before this write and the old
            // license stays in place.
            lock.writeToFile(newJwt);
            return Result.valid(newPair.rawPayload());
        } catch (IOException e) {
            throw CustomException.asIO();
        }
    }
}
