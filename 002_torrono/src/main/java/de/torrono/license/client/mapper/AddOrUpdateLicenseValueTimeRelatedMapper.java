/*
 * Converts an add-or-update command into its transfer object. It copies the key name and list
 * group id and maps each value with its extra info and validity dates.
 */
package de.torrono.license.client.mapper;

import de.torrono.license.client.data.command.AddOrUpdateLicenseValueTimeRelatedCommand;
import de.torrono.license.client.data.dto.LicenseValueTimeRelatedDTO;
import de.torrono.license.client.data.dto.LicenseValueTimeRelatedEntryDTO;

public class AddOrUpdateLicenseValueTimeRelatedMapper {

    private AddOrUpdateLicenseValueTimeRelatedMapper() {
    }

    public static LicenseValueTimeRelatedDTO toDTO(AddOrUpdateLicenseValueTimeRelatedCommand command) {
        LicenseValueTimeRelatedDTO dto = new LicenseValueTimeRelatedDTO();
        dto.setLicenseSchemaKeyName(command.getLicenseSchemaKeyName());
        dto.setListGroupId(command.getListGroupId());
        // Stream.toList gives an unmodifiable list, and a null values list in the command throws
        // NullPointerException.
        dto.setValues(command.getValues().stream()
                .map(v -> new LicenseValueTimeRelatedEntryDTO(v.getValue(), v.getAdditionalInfo(), v.getValidFrom(), v.getValidUntil()))
                .toList());
        return dto;
    }
}
