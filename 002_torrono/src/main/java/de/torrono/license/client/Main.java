/*
 * Entry point that answers a version flag directly; otherwise it reads one command from standard
 * input, wires the services for it and prints the runner's Result as pretty JSON on standard
 * output. The configuration is loaded before any network object is built, so the certificate
 * setting is already applied when requests are sent. Expected CustomException failures still
 * produce a JSON Result, and anything else goes to standard error.
 */
package de.torrono.license.client;

import de.torrono.license.client.activate.LicenseActivatorImpl;
import de.torrono.license.client.api.ApiClientImpl;
import de.torrono.license.client.command_runner.CommandRunner;
import de.torrono.license.client.command_runner.CommandRunnerFactory;
import de.torrono.license.client.config.ConfigServiceImpl;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.data.command.Command;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.fsutil.FsUtilServiceImpl;
import de.torrono.license.client.hash.InstallHashServiceImpl;
import de.torrono.license.client.http.HttpClientImpl;
import de.torrono.license.client.http.SSL;
import de.torrono.license.client.jwt.JwtBuilderImpl;
import de.torrono.license.client.parser.CommandParserImpl;
import de.torrono.license.client.parser.JWTParserImpl;

import java.io.IOException;
import java.util.Arrays;

public class Main {
    private static void print(final Result result) throws IOException {
        final String s = Const.OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(result);
        System.out.println(s);
    }

    /**
     * Any argument equal to --version, -version or version wins over everything else, and the
     * printed value is null when app.properties could not be read.
     */
    private static boolean checkAndHandleVersionCommandLineFlag(String[] args) {
        if (Arrays.stream(args).anyMatch(s -> s.equals("--version") || s.equals("-version") || s.equals("version"))) {
            System.out.println(AppProperties.getVersion());
            return true;
        }
        return false;
    }

    public static void main(String[] args) {
        if (checkAndHandleVersionCommandLineFlag(args)) {
            return;
        }
        try {
            try {
                final var commandParser = new CommandParserImpl();
                final Command cmd = commandParser.parse(System.in);
                final CommandRunner runner = getCommandRunner(cmd);
                print(runner.runCommand());
            } catch (CustomException e) {
                // A CustomException becomes an invalid Result so callers still get JSON; if
                // printing itself fails, the outer catch reports it.
                print(Result.invalid(e));
            }
        } catch (Exception e) {
            // Prints the exception's simple class name and message, then the stack trace, and
            // writes nothing to standard output.
            System.err.printf("[%s] %s%n", e.getClass().getSimpleName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private static CommandRunner getCommandRunner(Command cmd) throws CustomException {
        final var jwtParser = new JWTParserImpl();
        final var configService = new ConfigServiceImpl(Const.CONF_FILE);
        final var config = configService.loadConfig();
        // Done before any HTTP client or API client is constructed below.
        if (!config.getLicenseApi().isValidateCertificate()) {
            SSL.disableHostnameVerification();
        }

        final var fsUtilService = new FsUtilServiceImpl();
        final var installHashService = new InstallHashServiceImpl(fsUtilService);
        final var jwtBuilder = new JwtBuilderImpl();
        final var licenseActivator = new LicenseActivatorImpl(Const.JWT_FILE, Const.TMP_FILE, jwtBuilder);
        final var httpClient = new HttpClientImpl();
        // The product username and password come from the parsed command, while the base URL comes
        // from the config file.
        final var apiClient = new ApiClientImpl(httpClient, cmd.getProductUsername(), cmd.getProductPassword(), config.getLicenseApi().getUrl());
        final var factory = new CommandRunnerFactory(Const.JWT_FILE, Const.TMP_FILE, jwtParser, installHashService, apiClient, configService, config, licenseActivator);
        return factory.create(cmd);
    }
}
