/*
 * Data holder for time-related license value entries under a schema key and list group, with
 * Lombok-generated accessors and equality.
 */
package de.torrono.license.client.data.dto;

import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Data
@Getter
@Setter
public class LicenseValueTimeRelatedDTO {

    private String licenseSchemaKeyName;
    private String listGroupId;
    private List<LicenseValueTimeRelatedEntryDTO> values;

}
