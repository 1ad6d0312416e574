/*
 * Carries one value with its free-form JSON extra info and its validity dates; Jackson serializes
 * it through the getters. All four fields are set by the all-args constructor.
 */
package de.torrono.license.client.data.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One time-related value as sent to the server.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class LicenseValueTimeRelatedEntryDTO {

    private String value;
    @JsonProperty
    private JsonNode additionalInfo;
    private LocalDate validFrom;
    private LocalDate validUntil;

}
