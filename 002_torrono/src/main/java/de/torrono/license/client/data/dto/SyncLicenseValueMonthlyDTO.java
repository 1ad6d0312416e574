/*
 * Data holder for a monthly license value sync: month, year, schema key, list group, and entries
 * that pair a value with JSON details. Lombok generates the outer class's accessors and equality.
 * The nested entry gets field-based equality and a constructor taking both fields.
 */
package de.torrono.license.client.data.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Data
@Getter
@Setter
@ToString
public class SyncLicenseValueMonthlyDTO {

    private Integer month;
    private Integer year;
    private String listGroupId;
    private String licenseSchemaKeyName;
    private List<SyncLicenseValueMonthlyEntryDTO> values;

    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    @AllArgsConstructor
    public static class SyncLicenseValueMonthlyEntryDTO {

        private String value;
        @JsonProperty
        private JsonNode additionalInfo;

    }

}
