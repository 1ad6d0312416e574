/*
 * Entry point of the license client. A version flag prints the version and stops; otherwise one
 * command is read from standard input, a service graph is built around it, and the runner's Result
 * is printed as pretty JSON on standard output. A CustomException is also printed as JSON, as an
 * invalid Result. Any other exception goes only to standard error, with a stack trace.
 */
package de.torrono.license.client;

import de.torrono.license.client.activate.LicenseActivator;
import de.torrono.license.client.activate.LicenseActivatorImpl;
import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.api.ApiClientImpl;
import de.torrono.license.client.command_runner.CommandRunner;
import de.torrono.license.client.command_runner.CommandRunnerFactory;
import de.torrono.license.client.config.ConfigService;
import de.torrono.license.client.config.ConfigServiceImpl;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.data.command.Command;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.fsutil.FsUtilService;
import de.torrono.license.client.fsutil.FsUtilServiceImpl;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.hash.InstallHashServiceImpl;
import de.torrono.license.client.http.HttpClient;
import de.torrono.license.client.http.HttpClientImpl;
import de.torrono.license.client.http.SSL;
import de.torrono.license.client.jwt.JwtBuilder;
import de.torrono.license.client.jwt.JwtBuilderImpl;
import de.torrono.license.client.parser.CommandParser;
import de.torrono.license.client.parser.CommandParserImpl;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.parser.JWTParserImpl;

import java.io.IOException;
import java.util.Arrays;

public class Main {

    /**
     * Uses the shared mapper, so any dates in a Result follow Const's dd-MM-yyyy format.
     */
    public static void print(Result result) throws IOException {
        String s = Const.OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(result);
        System.out.println(s);
    }

    /**
     * A match anywhere among the arguments, in any of the three spellings, prints the version and
     * returns true, so main ends before standard input is read.
     */
    private static boolean checkAndHandleVersionCommandLineFlag(String[] args) {
        if (Arrays.stream(args).anyMatch(s -> s.equals("--version") || s.equals("-version") || s.equals("version"))) {
            System.out.println(AppProperties.getVersion());
            return true;
        }
        return false;
    }

    public static void main(String[] args) {
        if (checkAndHandleVersionCommandLineFlag(args)) return;

        // The outer try also catches an IOException thrown by print itself, including one raised
        // while printing the invalid Result in the inner catch.
        try {
            try {
                final CommandParser commandParser = new CommandParserImpl();
                final Command cmd = commandParser.parse(System.in);

                CommandRunner runner = getCommandRunner(cmd);
                print(runner.runCommand());
            } catch (CustomException e) {
                print(Result.invalid(e));
            }
        } catch (Exception e) {
            System.err.printf("[%s] %s%n", e.getClass().getSimpleName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh object graph for one command. The configuration is loaded from the working
     * directory first, because it decides both the certificate handling and the API URL that the
     * later objects need.
     */
    public static CommandRunner getCommandRunner(Command cmd) throws CustomException {
        final JWTParser jwtParser = new JWTParserImpl();

        final ConfigService configService = new ConfigServiceImpl(Const.CONF_FILE);
        final Config config = configService.loadConfig();

        // Runs before the HTTP client is created, so the setting is in place for every request
        // this command sends.
        if (!config.getLicenseApi().isValidateCertificate()) {
            SSL.disableHostnameVerification();
        }

        final FsUtilService fsUtilService = new FsUtilServiceImpl();
        final InstallHashService installHashService = new InstallHashServiceImpl(fsUtilService);
        final JwtBuilder jwtBuilder = new JwtBuilderImpl();
        // The activator and the factory get the same license and temp paths, so both work on the
        // same files.
        final LicenseActivator licenseActivator = new LicenseActivatorImpl(Const.JWT_FILE, Const.TMP_FILE, jwtBuilder, jwtParser);

        final HttpClient httpClient = new HttpClientImpl();
        // The product credentials taken from the command are held by the API client and sent with
        // every request.
        final ApiClient apiClient =
                new ApiClientImpl(httpClient, cmd.getProductUsername(), cmd.getProductPassword(), config.getLicenseApi().getUrl());

        final CommandRunnerFactory factory =
                new CommandRunnerFactory(Const.JWT_FILE, Const.TMP_FILE, jwtParser, installHashService, apiClient, configService, config, licenseActivator);

        return factory.create(cmd);
    }
}
