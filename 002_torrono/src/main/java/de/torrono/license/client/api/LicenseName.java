/*
 * One entry of the list that a 300 response carries, pairing a serial number with a name.
 */
package de.torrono.license.client.api;

public record LicenseName(int serialNumber, String name) {
}
