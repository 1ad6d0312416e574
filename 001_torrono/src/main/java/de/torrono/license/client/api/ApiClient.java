/*
 * Operations against the license server: refreshing a license, downloading one with or without an
 * install hash, and changing monthly or time-related license values. Each returns the server's
 * response body. installHash and jwt identify the installation and its current license.
 */
package de.torrono.license.client.api;

import de.torrono.license.client.data.Info;
import de.torrono.license.client.data.dto.LicenseValueTimeRelatedDTO;
import de.torrono.license.client.data.dto.LicenseValueTimeRelatedDeletionDTO;
import de.torrono.license.client.data.dto.SyncLicenseValueMonthlyDTO;
import de.torrono.license.client.exceptions.CustomException;

public interface ApiClient {
    String refreshLicense(Info info, String installHash, String jwt) throws CustomException;

    String downloadLicense(Info info, Integer serialNumber, int progNr, char[] password, String installHash) throws CustomException;

    String tmpDownloadLicense(Info info, Integer serialNumber, int progNr, char[] password) throws CustomException;

    /**
     * add chooses between adding to the monthly values and overriding them.
     */
    String syncLicenseValueMonthly(Info info, String installHash, String jwt, SyncLicenseValueMonthlyDTO syncLicenseValueMonthlyDTO, boolean add) throws CustomException;

    String addOrUpdateTimeRelatedValue(Info info, String installHash, String jwt, LicenseValueTimeRelatedDTO dto) throws CustomException;

    String deleteTimeRelatedValue(Info info, String installHash, String jwt, LicenseValueTimeRelatedDeletionDTO dto) throws CustomException;

}
