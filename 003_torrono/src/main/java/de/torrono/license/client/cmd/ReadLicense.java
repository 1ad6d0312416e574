/*
 * Reads the stored license, parses it and checks product, version and OEM against the command. It
 * then takes the current install hash. If the activator accepts the payload, the license is
 * activated with that hash; otherwise the stored hash must match it. No network call and no file
 * lock are involved.
 */
package de.torrono.license.client.cmd;

import de.torrono.license.client.activate.LicenseActivator;
import de.torrono.license.client.data.Command;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.hash.InstallHashService;
import de.torrono.license.client.parser.JWTParser;
import de.torrono.license.client.utils.LicenseFileUtils;

import java.nio.file.Path;

public class ReadLicense implements CommandRunner {

  private final Command command;
  private final Path jwtFile;
  private final JWTParser jwtParser;
  private final InstallHashService installHashService;
  private final LicenseActivator activator;

  public ReadLicense(
      Command command,
      Path jwtFile,
      JWTParser jwtParser,
      InstallHashService installHashService,
      LicenseActivator activator) {
    this.command = command;
    this.jwtFile = jwtFile;
    this.jwtParser = jwtParser;
    this.installHashService = installHashService;
    this.activator = activator;
  }

  @Override
  public Result runCommand() throws CustomException {
    String jwt = LicenseFileUtils.read(jwtFile);
    Payloads pair = jwtParser.parse(jwt);

    check(pair.payload(), command.product(), command.licenseVersion(), command.oem());

    String installHash = installHashService.hash(jwtFile);
    // When activation is chosen, the install hash check is skipped and activate receives the
    // current hash instead.
    if (activator.canActivate(pair.payload())) {
      activator.activate(pair.rawPayload(), installHash);
    } else {
      check(pair.payload(), installHash);
    }

    return Result.valid(pair.rawPayload());
  }
}
