/*
 * Layered configuration: each Config, and each of its nested LicenseApiConfig and AutoFillConfig
 * objects, may point to a parent. Every getter returns the object's own value if set, else asks
 * the parent, else returns null. A new child links its nested objects to the parent's nested
 * objects. Later changes to a parent therefore show through any child that has not set the value
 * itself.
 */
package de.torrono.license.client.data;

import java.net.URI;
import java.util.Objects;

public class Config {

	protected final Config parent;

	protected final LicenseApiConfig licenseApi;
	protected final AutoFillConfig autoFill;
	protected String profile;

	/**
	 * The nested objects are new ones chained to the parent's, not shared, so setting a value on
	 * the child never changes the parent.
	 */
	public Config(Config parent) {
		this.parent = parent;
		if (Objects.nonNull(parent)) {
			this.licenseApi = new LicenseApiConfig(parent.getLicenseApi());
			this.autoFill = new AutoFillConfig(parent.getAutoFill());
		} else {
			this.licenseApi = new LicenseApiConfig(null);
			this.autoFill = new AutoFillConfig(null);
		}
	}

	/**
	 * Example: a child with no profile whose parent has "dev" returns "dev".
	 */
	public String getProfile() {
		if (Objects.nonNull(profile)) {
			return profile;
		}
		if (Objects.nonNull(parent)) {
			return parent.getProfile();
		}
		return null;
	}

	/**
	 * Accepts null, which removes this level's override and restores inheritance from the parent.
	 */
	public void setProfile(String profile) {
		this.profile = profile;
	}

	public LicenseApiConfig getLicenseApi() {
		return licenseApi;
	}

	public AutoFillConfig getAutoFill() {
		return autoFill;
	}

	public static class LicenseApiConfig {

		protected final LicenseApiConfig parent;

		protected URI url;
		protected Boolean validateCertificate;

		public LicenseApiConfig(LicenseApiConfig parent) {
			this.parent = parent;
		}

		/**
		 * Null is rejected with a NullPointerException, so once set, the value cannot go back to
		 * inheriting; setUrl and setProgNr follow the same rule.
		 */
		public void setValidateCertificate(Boolean validateCertificate) {
			this.validateCertificate = Objects.requireNonNull(validateCertificate);
		}

		public URI getUrl() {
			if (Objects.nonNull(url)) {
				return url;
			}
			if (Objects.nonNull(parent)) {
				return parent.getUrl();
			}
			return null;
		}

		public void setUrl(URI url) {
			this.url = Objects.requireNonNull(url);
		}

		public Boolean isValidateCertificate() {
			if (Objects.nonNull(validateCertificate)) {
				return validateCertificate;
			}
			if (Objects.nonNull(parent)) {
				return parent.isValidateCertificate();
			}
			return null;
		}
	}

	public static class AutoFillConfig {

		protected final AutoFillConfig parent;

		protected Integer progNr;
		protected Integer serialNumber;

		public AutoFillConfig(AutoFillConfig parent) {
			this.parent = parent;
		}

		public Integer getSerialNumber() {
			if (Objects.nonNull(serialNumber)) {
				return serialNumber;
			}
			if (Objects.nonNull(parent)) {
				return parent.getSerialNumber();
			}
			return null;
		}

		/**
		 * Unlike setProgNr, null is accepted here, and getSerialNumber then falls back to the
		 * parent again.
		 */
		public void setSerialNumber(Integer serialNumber) {
			this.serialNumber = serialNumber;
		}

		public Integer getProgNr() {
			if (Objects.nonNull(progNr)) {
				return progNr;
			}
			if (Objects.nonNull(parent)) {
				return parent.getProgNr();
			}
			return null;
		}

		public void setProgNr(Integer progNr) {
			this.progNr = Objects.requireNonNull(progNr);
		}

	}

}
