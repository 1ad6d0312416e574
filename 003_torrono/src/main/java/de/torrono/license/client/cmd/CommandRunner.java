/*
 * Common contract for the four commands: runCommand does the work and returns a Result. Two
 * default checks compare a parsed license payload with what the caller asked for. Each check
 * throws a CustomException on the first mismatch it finds.
 */
package de.torrono.license.client.cmd;

import de.torrono.license.client.Const;
import de.torrono.license.client.data.Payload;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.exceptions.CustomException;

import java.util.Objects;

public interface CommandRunner {
  /** Do the key work of the client and return the result. */
  Result runCommand() throws CustomException;

  /** Checks that product, version and OEM of the license match the requested ones. */
  default void check(Payload payload, String product, String version, String oem) throws CustomException {
    // Product and version are compared by calling equals on the requested value, so a null
    // requested product or version raises NullPointerException. The OEM comparison below accepts
    // null on both sides, and two nulls count as a match.
    if (!product.equals(payload.product().name())) {
      throw CustomException.asInappropriateProduct(payload.product().name(), product);
    }

    if (!version.equals(payload.product().version())) {
      throw CustomException.asInappropriateLicenseVersion(payload.product().version(), version);
    }

    if (!Objects.equals(oem, payload.product().oem())) {
      throw CustomException.asInappropriateOEM(payload.product().oem(), oem);
    }
  }

  /** Security check to see whether the license is on the device it is supposed to be. */
  default void check(Payload payload, String installHash) throws CustomException {
    if (Const.IMPOSSIBLE_INSTALL_HASH.equals(payload.license().installHash())) {
      return;
    }

    // Before throwing, the stored and current hashes are written to standard error, labelled in
    // German as "required" and "current".
    if (!installHash.equals(payload.license().installHash())) {
      System.err.println("Erforderlich : " + payload.license().installHash());
      System.err.println("Aktuell      : " + installHash);
      throw CustomException.asIllegalFileMove(payload.license().installHash());
    }
  }
}
