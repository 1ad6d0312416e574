/*
 * Base type for every license command runner: subclasses implement runCommand, and the protected
 * checks let them refuse a stored license payload that does not fit the request or this client.
 * Each check throws a CustomException at the first mismatch and returns normally otherwise.
 */
package de.torrono.license.client.command_runner;

import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.ESystem;
import de.torrono.license.client.data.Payload;
import de.torrono.license.client.data.Result;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.utils.SystemUtils;

import java.util.Objects;

public abstract class CommandRunner {

    public abstract Result runCommand() throws CustomException;

    /**
     * Compares product name, then version, then OEM, and reports only the first mismatch. Product
     * and version are compared by calling equals on the argument, so a null product or version
     * throws NullPointerException; OEM uses Objects.equals, so a null OEM matches a payload whose
     * OEM is also null.
     */
    protected void check(Payload payload, String product, String version, String oem) throws CustomException {
        if (!product.equals(payload.product().name())) {
            throw CustomException.asInappropriateProduct(payload.product().name(), product);
        } else if (!version.equals(payload.product().version())) {
            throw CustomException.asInappropriateLicenseVersion(payload.product().version(), version);
        } else if (!Objects.equals(oem, payload.product().oem())) {
            throw CustomException.asInappropriateOEM(payload.product().oem(), oem);
        }
    }

    /**
     * On a mismatch both the stored and the current hash are printed to standard error before the
     * exception, which carries the stored hash.
     */
    protected void check(Payload payload, String installHash) throws CustomException {
        if (!installHash.equals(payload.license().installHash())) {
            System.err.println("Erforderlich : "+payload.license().installHash());
            System.err.println("Aktuell      : "+installHash);
            throw CustomException.asIllegalFileMove(payload.license().installHash());
        }
    }

    /**
     * One system is derived from the token's issuer and one from the configured license API URL; a
     * license issued by one system is refused while the client points at another.
     */
    protected void checkLicenseSystemFromIssuer(Config config, Payload payload) throws CustomException {
        ESystem expectedSystem = SystemUtils.getSystemFromIssuer(payload.iss());
        ESystem currentSystem= SystemUtils.getSystemFromUrl(config.getLicenseApi().getUrl().toString());

        if (expectedSystem != currentSystem) {
            throw CustomException.asDifferentSystem(expectedSystem, currentSystem);
        }
    }
}
