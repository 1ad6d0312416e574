/*
 * Sends a monthly license value synchronisation to the license server and stores the token it
 * returns as the new local license. runCommand takes the file lock over the license file and its
 * temporary path, reads and parses the stored token, and checks product, version and OEM, install
 * hash and issuing system in that order. Only after all checks pass does sendData contact the
 * server. The reply is parsed before it is written, so a reply that fails to parse leaves the
 * stored license unchanged.
 */
package de.torrono.license.client.command_runner;

import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.Info;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.data.command.SyncLicenseValueMonthlyCommand;
import de.torrono.license.client.data.dto.SyncLicenseValueMonthlyDTO;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.lock.FileLock;
import de.torrono.license.client.mapper.SyncLicenseValueMonthlyMapper;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.utils.LicenseFileUtils;

import java.io.IOException;
import java.nio.file.Path;

public class SyncLicenseValueMonthlyCommandRunner extends CommandRunner {

    private final SyncLicenseValueMonthlyCommand command;
    private final ApiClient apiClient;
    private final InstallHashService installHashService;
    private final Path jwtFile;
    private final Path tmpJwtFile;
    private final JWTParser jwtParser;
    private final Config config;

    public SyncLicenseValueMonthlyCommandRunner(
            SyncLicenseValueMonthlyCommand command,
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
     * Maps the command to a SyncLicenseValueMonthlyDTO and sends it with the install hash and
     * current token; the returned string is stored as the new token by runCommand.
     */
    public String sendData(String installHash, String jwt) throws CustomException {
        SyncLicenseValueMonthlyDTO syncLicenseValueMonthlyDTO = SyncLicenseValueMonthlyMapper.toDTO(command);
        // The final argument is always false for calls made by this runner.
        return apiClient.syncLicenseValueMonthly(Info.from(command), installHash, jwt, syncLicenseValueMonthlyDTO, false);
    }

    @Override
    public Result runCommand() throws CustomException {
        // Closing the lock is left to try-with-resources, so it runs whether the checks, the
        // request or the write fail.
        try (FileLock lock = new FileLock(tmpJwtFile, jwtFile)) {

            String oldJwt = LicenseFileUtils.read(jwtFile);
            Payloads oldPair = jwtParser.parse(oldJwt);
            check(oldPair.payload(), command.getProduct(), command.getLicenseVersion(), command.getOem());
            String installHash = installHashService.hash(jwtFile);
            // A mismatch between the stored and current install hash stops the run before any data
            // is sent.
            check(oldPair.payload(), installHash);
            checkLicenseSystemFromIssuer(config, oldPair.payload());
            String newJwt = sendData(installHash, oldJwt);
            Payloads newPair = jwtParser.parse(newJwt);
            // The file is rewritten only once the new token has parsed.
            lock.writeToFile(newJwt);
            return Result.valid(newPair.rawPayload());
        } catch (IOException e) {
            // Only IOException is translated here, into CustomException.asIO; CustomExceptions
            // from checks, request or parsing pass through unchanged.
            throw CustomException.asIO();
        }
    }
}
