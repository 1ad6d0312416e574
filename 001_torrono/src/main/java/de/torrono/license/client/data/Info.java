/*
 * Holds a product abbreviation, product version, OEM and license version; from() copies these four
 * values out of a Command in that order.
 */
package de.torrono.license.client.data;

import de.torrono.license.client.data.command.Command;

public record Info(String productAbbreviation, String productVersion, String oem, String licenseVersion) {

    public static Info from(Command command) {
        return new Info(command.getProductAbbreviation(),
                command.getProductVersion(),
                command.getOem(),
                command.getLicenseVersion());
    }
}
