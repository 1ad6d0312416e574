/*
 * Converts a delete command into the deletion transfer object, copying the key name, list group id
 * and values as given, without any mapping.
 */
package de.torrono.license.client.mapper;

import de.torrono.license.client.data.command.DeleteLicenseValueTimeRelatedCommand;
import de.torrono.license.client.data.dto.LicenseValueTimeRelatedDeletionDTO;

public class DeleteLicenseValueTimeRelatedMapper {

    private DeleteLicenseValueTimeRelatedMapper() {
    }

    public static LicenseValueTimeRelatedDeletionDTO toDTO(DeleteLicenseValueTimeRelatedCommand command) {
        LicenseValueTimeRelatedDeletionDTO dto = new LicenseValueTimeRelatedDeletionDTO();
        dto.setLicenseSchemaKeyName(command.getLicenseSchemaKeyName());
        dto.setListGroupId(command.getListGroupId());
        dto.setValues(command.getValues());
        return dto;
    }
}
