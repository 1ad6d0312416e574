/*
 * Carries one start command for the license client, with product identity, optional OEM,
 * credentials and a command type. validate() decides per type which fields must be present and
 * which must be absent. equals and hashCode are overridden so that the two char[] secrets compare
 * by content rather than by array reference.
 */
package de.torrono.license.client.data;

import java.util.Arrays;
import java.util.Objects;

/**
 * The secrets are char[] rather than String, so the record's generated equals/hashCode would
 * compare them by identity; the overrides below replace that.
 */
public record Command(CommandType commandType, String productAbbreviation, String productVersion, String product, String oem, String licenseVersion, Integer serialNumber, String productUsername, char[] productPassword, Integer progNr, char[] password) {

    public enum CommandType {
        READ_LICENSE, REFRESH_LICENSE, DOWNLOAD_LICENSE, TMP_DOWNLOAD_LICENSE
    }

    /**
     * Returns false instead of throwing, so callers choose the error; a command is valid only if
     * every field matches the rule set of its type.
     */
    public boolean validate() {

        // Without this guard the switch below would throw NullPointerException on a null selector.
        if (Objects.isNull(commandType)) return false;

        return switch (commandType) {

            // A read needs only product identity and license version; any credential, serial
            // number or program number being set makes it invalid. An oem of null is accepted, but
            // "  " is rejected.
            case READ_LICENSE -> notBlank(productAbbreviation) &&
                    notBlank(productVersion) &&
                    notBlank(product) &&
                    (Objects.isNull(oem) || notBlank(oem)) &&
                    Objects.isNull(serialNumber) &&
                    notBlank(licenseVersion) &&
                    Objects.isNull(productUsername) &&
                    Objects.isNull(productPassword) &&
                    Objects.isNull(progNr) &&
                    Objects.isNull(password);

            // Same as a read, but username and product password must both be present while progNr
            // and password must stay null.
            case REFRESH_LICENSE -> notBlank(productAbbreviation) &&
                    notBlank(productVersion) &&
                    notBlank(product) &&
                    (Objects.isNull(oem) || notBlank(oem)) &&
                    Objects.isNull(serialNumber) &&
                    notBlank(licenseVersion) &&
                    notBlank(productUsername) &&
                    notBlank(productPassword) &&
                    Objects.isNull(progNr) &&
                    Objects.isNull(password);

            // serialNumber is not checked here, so a download command is valid whether it is null
            // or set. Both download variants share one rule set, and progNr may be any non-null
            // value, including 0.
            case DOWNLOAD_LICENSE, TMP_DOWNLOAD_LICENSE -> notBlank(productAbbreviation) &&
                    notBlank(productVersion) &&
                    notBlank(product) &&
                    (Objects.isNull(oem) || notBlank(oem)) &&
                    notBlank(licenseVersion) &&
                    notBlank(productUsername) &&
                    notBlank(productPassword) &&
                    Objects.nonNull(progNr) &&
                    notBlank(password);

        };

    }

    /**
     * Whitespace-only strings count as blank, so " " fails.
     */
    private boolean notBlank(String s) {
        return Objects.nonNull(s) && !s.isBlank();
    }

    /**
     * Only length is checked, so an array holding just spaces counts as present.
     */
    private boolean notBlank(char[] s) {
        return Objects.nonNull(s) && s.length > 0;
    }

    /**
     * Arrays are compared with deepEquals, so two commands holding separate arrays with equal
     * characters are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Command command)) return false;

        return Objects.equals(oem, command.oem) && Objects.equals(product, command.product) && Objects.equals(progNr, command.progNr) && Objects.deepEquals(password, command.password) && Objects.equals(serialNumber, command.serialNumber) && Objects.equals(productVersion, command.productVersion) && Objects.equals(licenseVersion, command.licenseVersion) && Objects.equals(productUsername, command.productUsername) && Objects.deepEquals(productPassword, command.productPassword) && Objects.equals(commandType, command.commandType) && Objects.equals(productAbbreviation, command.productAbbreviation);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes array contents, keeping hashCode consistent with the
        // content-based equals above.
        return Objects.hash(commandType, productAbbreviation, productVersion, product, oem, licenseVersion, serialNumber, productUsername, Arrays.hashCode(productPassword), progNr, Arrays.hashCode(password));
    }
}
