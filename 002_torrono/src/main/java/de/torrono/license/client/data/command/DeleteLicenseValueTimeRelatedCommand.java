/*
 * Holds a request to delete the listed values under a license schema key, optionally scoped to a
 * list group. It adds field checks and value-based equality on top of the inherited Command
 * behavior.
 */
package de.torrono.license.client.data.command;

import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@Setter
@NoArgsConstructor
public class DeleteLicenseValueTimeRelatedCommand extends Command {

    private String listGroupId;

    private String licenseSchemaKeyName;

    private List<String> values;

    /**
     * Passes only if the inherited checks pass and both the key name and the values list are set.
     * listGroupId may stay null.
     */
    @Override
    public boolean validate() {
        return super.validate() &&
          Objects.nonNull(licenseSchemaKeyName) &&
          Objects.nonNull(values);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof DeleteLicenseValueTimeRelatedCommand) {
            DeleteLicenseValueTimeRelatedCommand command = (DeleteLicenseValueTimeRelatedCommand) other;
            // Values are matched from this side only, ignoring order. Each value here must occur
            // somewhere in the other list, so ["a","b"] matches ["b","a","c"].
            return super.equals(command) &&
              Objects.equals(listGroupId, command.listGroupId) &&
              Objects.equals(licenseSchemaKeyName, command.licenseSchemaKeyName) &&
              values.stream().allMatch(v -> command.values.stream().anyMatch(v::equals));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), licenseSchemaKeyName, listGroupId, values.hashCode());
    }
}
