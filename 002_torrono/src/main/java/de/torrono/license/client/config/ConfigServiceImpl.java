/*
 * Builds the client configuration in three layers and writes the file layer back as Java
 * properties. loadConfig starts from getDefaultConfig and may add the default profile of the YAML
 * environment file that EnvUtils locates. It then adds values from the properties file at path.
 * Each layer is a child Config whose unset values fall through to its parent. Read errors in the
 * file layer are printed to standard error, and the earlier layer is returned instead. saveConfig
 * writes the profile, license API and autofill values to the same path.
 */
package de.torrono.license.client.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.ConfigProfile;
import de.torrono.license.client.data.EnvConfig;
import de.torrono.license.client.utils.EnvUtils;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

public class ConfigServiceImpl implements ConfigService {

	/**
	 * Properties file that loadConfig reads and saveConfig overwrites.
	 */
	private final Path path;

	public ConfigServiceImpl(Path path) {
		this.path = path;
	}

	@Override
	public Config getDefaultConfig() {
		// A parentless root, so these two values end every lookup chain built on top of it.
		var config = new Config(null);
		config.getLicenseApi().setUrl(URI.create("https://license.example/api/jwt"));
		config.getLicenseApi().setValidateCertificate(true);
		return config;
	}

	@Override
	public Optional<EnvConfig> getEnvConfig() {
		// Optional.map turns the lambda's null into an empty Optional, so a YAML file that fails
		// to parse or fails EnvConfig.isValid behaves like no environment file at all.
		return EnvUtils.getLicenseConfPath().map(path -> {
			try {
				var om = new ObjectMapper(new YAMLFactory());
				var result = om.readValue(path.toFile(), EnvConfig.class);
				if (!result.isValid()) {
					return null;
				}
				return result;
			} catch (Exception e) {
				System.err.println(e.getLocalizedMessage());
				return null;
			}
		});
	}

	@Override
	public Config loadConfig() {
		Optional<EnvConfig> envConfig = this.getEnvConfig();
		
		Config fallback;
		if (envConfig.isPresent()) {
			// A child of the defaults, so the profile's values override them and the defaults stay
			// untouched. EnvConfig.isValid guarantees that defaultProfile is a key with a non-null
			// licenseApi and URL, so the lookup below finds a profile.
			fallback = new Config(this.getDefaultConfig());
			fallback.setProfile(envConfig.get().defaultProfile());
			
			ConfigProfile profile = envConfig.get().profiles().get(fallback.getProfile());
			
			fallback.getLicenseApi().setUrl(profile.licenseApi().url());
			fallback.getLicenseApi().setValidateCertificate(profile.licenseApi().validateCertificate());
			
		} else {
			fallback = this.getDefaultConfig();
		}
		
		// With NOFOLLOW_LINKS, a link whose target is missing counts as present; the read below
		// then fails and the catch returns fallback.
		if (Files.notExists(path, LinkOption.NOFOLLOW_LINKS)) {
			return fallback;
		}
		try {
			var props = new Properties();
			try (var reader = Files.newInputStream(path, StandardOpenOption.READ)) {
				props.load(reader);
			}
			// File values go into a further child, so that on a later exception the catch can
			// return fallback without any partial file values.
			var config = new Config(fallback);
			
			String val;
			val = props.getProperty("profile");
			if (Objects.nonNull(val)) {
				config.setProfile(val.trim());
			}

			// With an environment file, a profile named in the file takes precedence over the
			// file's license-api keys, as the saveConfig header text says. The values are set on
			// fallback, and config inherits them because config sets no license API values itself.
			// A name missing from profiles gives null here, and the exception makes the catch
			// return fallback.
			if (envConfig.isPresent() && Objects.nonNull(val)) {
				ConfigProfile profile = envConfig.get().profiles().get(config.getProfile());
				
				fallback.getLicenseApi().setUrl(profile.licenseApi().url());
				fallback.getLicenseApi().setValidateCertificate(profile.licenseApi().validateCertificate());
			} else {
				val = props.getProperty("license-api.url");
				if (Objects.nonNull(val)) {
					config.getLicenseApi().setUrl(URI.create(val.trim()));
				}
				val = props.getProperty("license-api.validate-certificate");
				if (Objects.nonNull(val)) {
					// Boolean.valueOf yields true only for "true" in any case; other text such as
					// "yes" gives false.
					config.getLicenseApi().setValidateCertificate(Boolean.valueOf(val.trim()));
				}
			}
			
			// Integer.valueOf throws on text such as "12a", which discards every file value and
			// returns fallback.
			val = props.getProperty("autofill.prognr");
			if (Objects.nonNull(val)) {
				config.getAutoFill().setProgNr(Integer.valueOf(val.trim()));
			}
			val = props.getProperty("autofill.serialNumber");
			if (Objects.nonNull(val)) {
				config.getAutoFill().setSerialNumber(Integer.valueOf(val.trim()));
			}
			return config;
		} catch (Exception e) {
			System.err.println("Fehler beim Lesen der Konfigurationsdatei!");
			System.err.println(e.getLocalizedMessage());
			return fallback;
		}
	}

	@Override
	public void saveConfig(Config config) {
		try {
			var props = new Properties();
			// A header comment is written only when a profile is set; it explains that license-api
			// entries are then ignored on load.
			String comments = null;
			if (Objects.nonNull(config.getProfile())) {
				props.setProperty("profile", config.getProfile());
				comments = """
						Wenn ein Profil gesetzt ist, wird immer das Profil verwendet.
						Die Eigenschaften des Objektes "license-api" werden in diesem Fall
						beim Lesen der Konfigurationsdatei ignoriert und beim Schreiben nur
						für Protokollzwecke ausgegeben.
						""";
			}
			// getUrl and isValidateCertificate resolve through parents. If the chain has no URL or
			// no flag, this throws and the exception is caught below. The file has not been opened
			// yet at that point, so the existing file stays intact.
			props.setProperty("license-api.url", config.getLicenseApi().getUrl().toString());
			props.setProperty("license-api.validate-certificate",
					config.getLicenseApi().isValidateCertificate() ? "true" : "false");
			if (Objects.nonNull(config.getAutoFill().getProgNr())) {
				props.setProperty("autofill.prognr", config.getAutoFill().getProgNr().toString());
			}
			if (Objects.nonNull(config.getAutoFill().getSerialNumber())) {
				props.setProperty("autofill.serialNumber", config.getAutoFill().getSerialNumber().toString());
			}
			// CREATE makes the file on the first save; TRUNCATE_EXISTING removes old content that
			// is longer than the new content.
			try (var writer = Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
					StandardOpenOption.WRITE)) {
				props.store(writer, comments);
			}
		} catch (Exception e) {
			System.err.println("Fehler beim Schreiben der Konfigurationsdatei!");
			System.err.println(e.getLocalizedMessage());
		}
	}

}
