/*
 * Entry point that reads one command from standard input, builds the services by hand, runs the
 * chosen runner and prints its Result as pretty-printed JSON on standard output. The command is
 * parsed before the config file is loaded, and both happen before any service exists. A
 * CustomException becomes an invalid Result printed the same way. Any other exception, including a
 * failure while printing, goes only to standard error with its stack trace, leaving standard
 * output empty.
 */
package de.torrono.license.client;

import de.torrono.license.client.activate.LicenseActivator;
import de.torrono.license.client.activate.LicenseActivatorImpl;
import de.torrono.license.client.api.ApiClient;
import de.torrono.license.client.api.ApiClientImpl;
import de.torrono.license.client.cmd.CommandRunner;
import de.torrono.license.client.cmd.CommandRunnerFactory;
import de.torrono.license.client.config.ConfigService;
import de.torrono.license.client.config.ConfigServiceImpl;
import de.torrono.license.client.data.Command;
import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.fsutil.FsUtilService;
import de.torrono.license.client.fsutil.FsUtilServiceImpl;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.hash.InstallHashServiceImpl;
import de.torrono.license.client.http.HttpClient;
import de.torrono.license.client.http.HttpClientImpl;
import de.torrono.license.client.jwt.JwtBuilder;
import de.torrono.license.client.jwt.JwtBuilderImpl;
import de.torrono.license.client.parser.CommandParser;
import de.torrono.license.client.parser.CommandParserImpl;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.parser.JWTParserImpl;

import java.io.IOException;

@SuppressWarnings("PMD.AvoidPrintStackTrace")
public class Main {

  /**
   * Serialises the whole Result with the shared mapper, and the pretty printer spreads it over
   * several lines.
   */
  private static void print(Result result) throws IOException {
    String s = Const.OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(result);
    System.out.println(s);
  }

  public static void main(String[] args) {
    // The nested try lets a CustomException still produce JSON output, while a failure inside
    // print(Result.invalid(e)) itself falls through to the outer handler.
    try {
      try {
        CommandParser commandParser = new CommandParserImpl();
        Command command = commandParser.parse(System.in);
        CommandRunner runner = getCommandRunner(command);
        Result result = runner.runCommand();
        print(result);
      } catch (CustomException e) {
        print(Result.invalid(e));
      }
    } catch (Exception e) {
      System.err.printf("[%s] %s%n", e.getClass().getSimpleName(), e.getLocalizedMessage());
      e.printStackTrace();
    }
  }

  @SuppressWarnings("PMD.CloseResource")
  private static CommandRunner getCommandRunner(Command command) throws CustomException {
    JWTParser jwtParser = new JWTParserImpl();
    ConfigService configService = new ConfigServiceImpl(Const.CONF_FILE);
    Config config = configService.loadConfig();

    if (!config.getLicenseApi().isValidateCertificate()) {
      System.setProperty("jdk.internal.httpclient.disableHostnameVerification", "true");
    }

    FsUtilService fsUtilService = new FsUtilServiceImpl();
    InstallHashService installHashService = new InstallHashServiceImpl(fsUtilService);
    JwtBuilder jwtBuilder = new JwtBuilderImpl();
    LicenseActivator licenseActivator =
        new LicenseActivatorImpl(Const.JWT_FILE, Const.TMP_FILE, jwtBuilder);
    HttpClient httpClient = new HttpClientImpl();

    // The HTTP credentials come from the command itself, while the base URL comes from the config
    // file.
    ApiClient apiClient =
        new ApiClientImpl(
            httpClient,
            command.productUsername(),
            command.productPassword(),
            config.getLicenseApi().getUrl());

    // The factory receives every collaborator, and each runner it builds takes only the ones it
    // needs.
    CommandRunnerFactory factory =
        new CommandRunnerFactory(
            Const.JWT_FILE,
            Const.TMP_FILE,
            jwtParser,
            installHashService,
            apiClient,
            configService,
            config,
            licenseActivator);
    return factory.create(command);
  }
}
