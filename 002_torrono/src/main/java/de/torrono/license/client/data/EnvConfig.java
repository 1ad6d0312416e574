package de.torrono.license.client.data;

import java.util.Map;
import java.util.Objects;

/**
 * Read from YAML. getEnvConfig drops it unless isValid holds, so defaultProfile always names an
 * existing profile.
 */
public record EnvConfig(String defaultProfile, Map<String, ConfigProfile> profiles) {

	public boolean isValid() {
		return
				// `profiles` darf nicht leer sein
				!Objects.isNull(profiles) &&
				!profiles().isEmpty() &&
				// `defaultProfile` muss im Eintrag `profiles` existieren
				!Objects.isNull(defaultProfile) &&
				profiles.containsKey(defaultProfile) &&
				// alle Profile müssen inhaltlich korrekte Eigenschaften besitzen
				profiles.values().stream().allMatch(ConfigProfile::isValid);
	}
	
}
