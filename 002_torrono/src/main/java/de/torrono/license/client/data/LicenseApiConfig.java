/*
 * License API endpoint plus certificate-check flag; it is valid whenever the URL is non-null.
 */
package de.torrono.license.client.data;

import java.net.URI;
import java.util.Objects;

public record LicenseApiConfig(URI url, boolean validateCertificate) {

	public boolean isValid() {
		return
			Objects.nonNull(this.url);
	}
	
}
