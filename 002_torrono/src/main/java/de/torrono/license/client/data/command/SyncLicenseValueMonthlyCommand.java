/*
 * Describes a monthly sync of license values for a schema key and an optional list group, where
 * each entry pairs a value with free-form JSON details. validate gates the command on the
 * inherited checks plus the period, the key and each entry's value. equals and hashCode extend the
 * inherited versions with these fields. The nested entry type defines its own equality, which the
 * command's equals uses when matching entries.
 */
package de.torrono.license.client.data.command;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class SyncLicenseValueMonthlyCommand extends Command {

    private Integer month;
    private Integer year;
    private String listGroupId;
    private String licenseSchemaKeyName;
    private List<SyncLicenseValueMonthlyEntry> values;

    /**
     * Month and year only need to be non-null; their range is not checked. An empty values list
     * passes, because allMatch holds when there are no entries, and additionalInfo may be null.
     */
    @Override
    public boolean validate() {
        return super.validate() &&
          Objects.nonNull(month) &&
          Objects.nonNull(year) &&
          Objects.nonNull(licenseSchemaKeyName) &&
          Objects.nonNull(values) &&
          values.stream().allMatch(syncLicenseValueMonthlyEntry -> Objects.nonNull(syncLicenseValueMonthlyEntry.value));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SyncLicenseValueMonthlyCommand) {
            SyncLicenseValueMonthlyCommand command = (SyncLicenseValueMonthlyCommand) o;
            // Entries are matched through the entry equals regardless of position. Each entry here
            // must equal some entry in the other list.
            return super.equals(o) &&
              Objects.equals(month, command.month) &&
              Objects.equals(year, command.year) &&
              Objects.equals(listGroupId, command.listGroupId) &&
              Objects.equals(licenseSchemaKeyName, command.licenseSchemaKeyName) &&
              values.stream().allMatch(entry -> command.values.stream().anyMatch(entry::equals));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), month, year, listGroupId, licenseSchemaKeyName, values.hashCode());
    }

    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    public static class SyncLicenseValueMonthlyEntry {
        private String value;
        @JsonProperty
        private JsonNode additionalInfo;

        /**
         * Two entries are equal only when both the value and the JSON details are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof SyncLicenseValueMonthlyEntry) {
                SyncLicenseValueMonthlyEntry entry = (SyncLicenseValueMonthlyEntry) o;
                return Objects.equals(value, entry.value) &&
                  Objects.equals(additionalInfo, entry.additionalInfo);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(value, additionalInfo.hashCode());
        }
    }
}
