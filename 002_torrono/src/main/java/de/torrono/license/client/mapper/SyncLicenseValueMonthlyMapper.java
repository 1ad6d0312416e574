/*
 * Converts a monthly sync command into its transfer object. It copies month, year, list group id
 * and key name and maps each value to an entry of value and extra info.
 */
package de.torrono.license.client.mapper;

import de.torrono.license.client.data.command.SyncLicenseValueMonthlyCommand;
import de.torrono.license.client.data.dto.SyncLicenseValueMonthlyDTO;
import de.torrono.license.client.data.dto.SyncLicenseValueMonthlyDTO.SyncLicenseValueMonthlyEntryDTO;

public class SyncLicenseValueMonthlyMapper {

    private SyncLicenseValueMonthlyMapper() {
    }

    public static SyncLicenseValueMonthlyDTO toDTO(SyncLicenseValueMonthlyCommand command) {
        SyncLicenseValueMonthlyDTO dto = new SyncLicenseValueMonthlyDTO();
        dto.setMonth(command.getMonth());
        dto.setYear(command.getYear());
        dto.setListGroupId(command.getListGroupId());
        dto.setLicenseSchemaKeyName(command.getLicenseSchemaKeyName());
        // Unlike the time-related mapping, no validity dates are carried. A null values list
        // throws NullPointerException, and the result is unmodifiable.
        dto.setValues(command.getValues().stream()
                .map(v -> new SyncLicenseValueMonthlyEntryDTO(v.getValue(), v.getAdditionalInfo()))
                .toList());
        return dto;
    }
}
