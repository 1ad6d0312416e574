/*
 * Client for the license server: it refreshes a JWT, downloads a license for a program number, and
 * pushes monthly or time-related license values. downloadLicense and tmpDownloadLicense take the
 * same arguments, except that only downloadLicense carries an install hash. Every method returns
 * the server's response as a string and signals failure with CustomException.
 */
package de.torrono.license.client.api;

import de.torrono.license.client.data.dto.LicenseValueTimeRelatedDTO;
import de.torrono.license.client.data.dto.LicenseValueTimeRelatedDeletionDTO;
import de.torrono.license.client.data.dto.SyncLicenseValueMonthlyDTO;
import de.torrono.license.client.exceptions.CustomException;

public interface ApiClient {
    String refreshLicense(String productAbbreviation, String productVersion, String installHash, String jwt, String oem) throws CustomException;

    String downloadLicense(String productAbbreviation, String productVersion, String licenseVersion, Integer serialNumber,
                           int progNr, char[] password, String installHash, String oem) throws CustomException;

    String tmpDownloadLicense(String productAbbreviation, String productVersion, String licenseVersion, Integer serialNumber,
                              int progNr, char[] password, String oem) throws CustomException;

    /**
     * The add flag selects between adding to the monthly value and overriding it.
     */
    String syncLicenseValueMonthly(String installHash, String jwt, SyncLicenseValueMonthlyDTO syncLicenseValueMonthlyDTO, boolean add) throws CustomException;

    String addOrUpdateTimeRelatedValue(String installHash, String jwt, LicenseValueTimeRelatedDTO dto) throws CustomException;

    String deleteTimeRelatedValue(String installHash, String jwt, LicenseValueTimeRelatedDeletionDTO dto) throws CustomException;
}
