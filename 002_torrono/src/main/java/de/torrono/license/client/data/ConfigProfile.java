/*
 * Valid only when a license API entry exists and that entry has a URL.
 */
package de.torrono.license.client.data;

import java.util.Objects;

public record ConfigProfile(LicenseApiConfig licenseApi) {

	public boolean isValid() {
		return 
				Objects.nonNull(licenseApi) && 
				this.licenseApi.isValid();
	}
	
}
