/*
 * Reads and validates the stored license without taking a lock and without writing the license
 * file itself. It parses the license file, checks product, version and OEM, and computes the
 * install hash. A license the activator can activate is handed to it with that hash; any other
 * license must carry the same install hash as the current one.
 */
package de.torrono.license.client.command_runner;

import de.torrono.license.client.activate.LicenseActivator;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.data.command.Command;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.utils.LicenseFileUtils;

import java.nio.file.Path;

public class ReadLicenseCommandRunner extends CommandRunner {
    private final Command command;
    private final Path jwtFile;
    private final JWTParser jwtParser;
    private final InstallHashService installHashService;
    private final LicenseActivator activator;


    public ReadLicenseCommandRunner(Command command, Path jwtFile, JWTParser jwtParser,
                                    InstallHashService installHashService, LicenseActivator activator) {
        this.command = command;
        this.jwtFile = jwtFile;
        this.jwtParser = jwtParser;
        this.installHashService = installHashService;
        this.activator = activator;
    }

    @Override
    public Result runCommand() throws CustomException {
        // No FileLock is taken here, unlike the runners that rewrite the license file.
        String jwt = LicenseFileUtils.read(jwtFile);
        Payloads pair = jwtParser.parse(jwt);
        this.check(pair.payload(), command.getProduct(), command.getLicenseVersion(), command.getOem());
        String installHash = installHashService.hash(jwtFile);
        // An activatable license skips the install hash comparison; the result still comes from
        // the payload read before activation, not from anything the activator produces.
        if (this.activator.canActivate(pair.payload())) {
            this.activator.activate(jwt, installHash);
        } else {
            this.check(pair.payload(), installHash);
        }
        return Result.valid(pair.rawPayload());
    }
}
