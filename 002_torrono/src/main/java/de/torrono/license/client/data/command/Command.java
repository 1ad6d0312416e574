/*
 * Base command whose validate checks product identity and credentials according to CommandType.
 * Jackson picks the concrete class from the commandType JSON property. The listed names map to
 * subclasses, with DOWNLOAD_LICENSE and TMP_DOWNLOAD_LICENSE both mapping to DownloadCommand, and
 * any other name, such as READ_LICENSE, falls to Command itself. visible = true also copies the
 * type name into the commandType field, which validate and equals read.
 */
package de.torrono.license.client.data.command;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Arrays;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "commandType", visible = true, defaultImpl = Command.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = SyncLicenseValueMonthlyCommand.class, name = "SYNC_LICENSE_VALUE_MONTHLY"),
		@JsonSubTypes.Type(value = DownloadCommand.class, name = "DOWNLOAD_LICENSE"),
		@JsonSubTypes.Type(value = DownloadCommand.class, name = "TMP_DOWNLOAD_LICENSE"),
		@JsonSubTypes.Type(value = DeleteLicenseValueTimeRelatedCommand.class, name = "DELETE_LICENSE_VALUE_TIME_RELATED"),
		@JsonSubTypes.Type(value = AddOrUpdateLicenseValueTimeRelatedCommand.class, name = "UPDATE_LICENSE_VALUE_TIME_RELATED")
})
public class Command {

	// Filled from the JSON type property because the type info is visible.
	private CommandType commandType;
	private String productUsername = null;
	private char[] productPassword = null;
	private String product = null;
	private String productAbbreviation = null;
	private String productVersion = null;
	private String oem = null;
	private String licenseVersion = null;

	// commandType must be set, and product, productAbbreviation, productVersion and licenseVersion
	// must be non-blank. oem may be null but not blank, so "  " fails. READ_LICENSE requires both
	// credentials to be null; every other type requires both to be present.
	public boolean validate() {
		if (Objects.isNull(commandType)) {
			return false;
		}
		final boolean isValid;
		switch (commandType) {
		case READ_LICENSE -> {
			isValid = notBlank(productAbbreviation) 
					&& notBlank(productVersion) 
					&& notBlank(product)
					&& (Objects.isNull(oem) || notBlank(oem)) 
					&& notBlank(licenseVersion)
					&& Objects.isNull(productUsername) 
					&& Objects.isNull(productPassword);
		}
		case REFRESH_LICENSE, DOWNLOAD_LICENSE, TMP_DOWNLOAD_LICENSE, SYNC_LICENSE_VALUE_MONTHLY, DELETE_LICENSE_VALUE_TIME_RELATED, UPDATE_LICENSE_VALUE_TIME_RELATED -> {
			isValid = notBlank(productAbbreviation) 
					&& notBlank(productVersion)
					&& notBlank(product)
					&& (Objects.isNull(oem) || notBlank(oem)) 
					&& notBlank(licenseVersion)
					&& notBlank(productUsername) 
					&& notBlank(productPassword);
		}
		// Every current constant has a case; a constant added to CommandType without one throws
		// here instead of returning.
		default -> throw new IncompatibleClassChangeError();
		}
		return isValid;
	}

	protected boolean notBlank(String val) {
		return Objects.nonNull(val) && !val.isBlank();
	}

	// Only the length is checked, so a password made of spaces counts as present, unlike with the
	// String overload.
	protected boolean notBlank(char[] val) {
		return Objects.nonNull(val) && val.length > 0;
	}

	// Passwords are compared by content via deepEquals, matching Arrays.hashCode in hashCode, so
	// equal commands hash alike.
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof Command command)
			return Objects.equals(this.oem, command.oem) 
					&& Objects.equals(this.product, command.product) 
					&& Objects.equals(this.productVersion, command.productVersion)
					&& Objects.equals(this.licenseVersion, command.licenseVersion)
					&& Objects.equals(this.productUsername, command.productUsername)
					&& Objects.deepEquals(this.productPassword, command.productPassword)
					&& Objects.equals(this.commandType, command.commandType)
					&& Objects.equals(this.productAbbreviation, command.productAbbreviation);
		return false;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(
				this.commandType, 
				this.productAbbreviation, 
				this.productVersion, 
				this.product, 
				this.oem, 
				this.licenseVersion, 
				this.productUsername, 
				Arrays.hashCode(this.productPassword));
	}

}
