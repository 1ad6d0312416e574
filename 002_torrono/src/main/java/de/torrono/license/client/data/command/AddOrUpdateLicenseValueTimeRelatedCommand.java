/*
 * Command that adds or updates time-bounded values for one license schema key. Each entry has a
 * value, optional JSON info, and a date range from validFrom to an optional validUntil. It is
 * deserialized when commandType is UPDATE_LICENSE_VALUE_TIME_RELATED, and it validates and
 * compares through Command's versions first.
 */
package de.torrono.license.client.data.command;

import static java.util.Objects.nonNull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class AddOrUpdateLicenseValueTimeRelatedCommand extends Command {

	private String listGroupId;
	private String licenseSchemaKeyName;
	private List<AddOrUpdateLicenseValueTimeRelatedEntry> values;

	/**
	 * listGroupId is optional, and an empty values list passes because allMatch over no elements
	 * is true.
	 */
	@Override
	public boolean validate() {
		return super.validate() && nonNull(licenseSchemaKeyName) && nonNull(values)
				&& values.stream().allMatch(v -> v.validate());
	}

	@Override
	public boolean equals(Object obj) {
		// Values are compared regardless of order: each entry here needs an equal entry in the
		// other list, so [a] against [b, a] gives true.
		if (obj instanceof AddOrUpdateLicenseValueTimeRelatedCommand command) {
			return super.equals(command)
					&& Objects.equals(this.listGroupId, command.listGroupId)
					&& Objects.equals(this.licenseSchemaKeyName, command.licenseSchemaKeyName)
					&& values.stream().allMatch(v -> command.values.stream().anyMatch(v::equals));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), 
				this.listGroupId, this.licenseSchemaKeyName, values.hashCode());
	}

	@Getter
	@Setter
	@ToString
	@EqualsAndHashCode
	public static class AddOrUpdateLicenseValueTimeRelatedEntry {
		private String value;
		@JsonProperty
		private JsonNode additionalInfo;
		private LocalDate validFrom;
		private LocalDate validUntil;

		/**
		 * validUntil and additionalInfo are optional; entry equality comes from Lombok and covers
		 * all four fields.
		 */
		public boolean validate() {
			return nonNull(value) && nonNull(validFrom);
		}
	}

}
