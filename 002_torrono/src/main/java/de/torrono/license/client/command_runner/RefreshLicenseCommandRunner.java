/*
 * Asks the license server to reissue the stored license and replaces the local license file with
 * the answer. Under the file lock the stored token is read, parsed and checked for product,
 * version and OEM, install hash and issuing system; only then are the hash and old token sent to
 * refreshLicense. The reply is parsed before it is written through the lock, and the result holds
 * the new raw payload.
 */
package de.torrono.license.client.command_runner;

import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.Info;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.data.command.Command;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.lock.FileLock;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.utils.LicenseFileUtils;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;

public class RefreshLicenseCommandRunner extends CommandRunner {
    private final Command command;
    private final Path jwtFile;
    private final Path tmpJwtFile;
    private final JWTParser jwtParser;
    private final InstallHashService installHashService;
    private final ApiClient apiClient;
    private final Config config;

    public RefreshLicenseCommandRunner(Command command, Path jwtFile, Path tmpJwtFile,
                                       JWTParser jwtParser, InstallHashService installHashService,
                                       ApiClient apiClient, Config config) {
        this.command = command;
        this.jwtFile = jwtFile;
        this.tmpJwtFile = tmpJwtFile;
        this.jwtParser = jwtParser;
        this.installHashService = installHashService;
        this.apiClient = apiClient;
        this.config = config;
    }

    @Override
    public Result runCommand() throws CustomException {
        // The lock is held across reading, the request and the write, so the token sent is the one
        // that gets replaced.
        try (FileLock lock = new FileLock(tmpJwtFile, jwtFile)) {
            String oldJwt = LicenseFileUtils.read(jwtFile);
            Payloads oldPair = jwtParser.parse(oldJwt);
            this.check(oldPair.payload(), command.getProduct(), command.getLicenseVersion(), command.getOem());
            // The current hash is compared with the one recorded in the license, so a license file
            // moved elsewhere fails before the request.
            String installHash = installHashService.hash(jwtFile);
            this.check(oldPair.payload(), installHash);
            checkLicenseSystemFromIssuer(config, oldPair.payload());
            // The old token goes with the request; the returned string is treated as the new
            // token.
            String newJwt = apiClient.refreshLicense(Info.from(command), installHash, oldJwt);
            Payloads newPair = jwtParser.parse(newJwt);
            // If parsing the new token throws, this write is skipped and the old license remains.
            lock.writeToFile(newJwt);
            return Result.valid(newPair.rawPayload());

        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
            // Both branches first print the message to standard error; FileAlreadyExistsException
            // is reported as a concurrent download, other IOExceptions as CustomException.asIO.
            if (e instanceof FileAlreadyExistsException) {
                throw CustomException.asConcurrentDownload();
            } else {
                throw CustomException.asIO();
            }
        }
    }
}
