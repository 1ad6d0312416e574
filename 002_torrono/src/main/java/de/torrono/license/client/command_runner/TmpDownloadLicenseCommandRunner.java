/*
 * Fetches a license from the server with serial number, program number and password, parses it and
 * returns its raw payload, without taking a lock, sending an install hash or writing any file.
 */
package de.torrono.license.client.command_runner;

import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.data.Info;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.data.command.DownloadCommand;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.parser.JWTParser;

public class TmpDownloadLicenseCommandRunner extends CommandRunner {
    private final DownloadCommand command;
    private final JWTParser jwtParser;
    private final ApiClient apiClient;

    public TmpDownloadLicenseCommandRunner(DownloadCommand command, JWTParser jwtParser, ApiClient apiClient) {
        this.command = command;
        this.jwtParser = jwtParser;
        this.apiClient = apiClient;
    }


    @Override
    public Result runCommand() throws CustomException {
        // The token is parsed only to build the result and is not kept once this method returns.
        String jwt = apiClient.tmpDownloadLicense(Info.from(command), command.getSerialNumber(), command.getProgNr(),
                command.getPassword());
        Payloads pair = jwtParser.parse(jwt);
        return Result.valid(pair.rawPayload());
    }
}
