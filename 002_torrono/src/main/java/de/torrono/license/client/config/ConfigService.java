/*
 * Contract for building default, environment and file-based client configuration, and for saving
 * it.
 */
package de.torrono.license.client.config;

import de.torrono.license.client.data.Config;
import de.torrono.license.client.data.EnvConfig;

import java.util.Optional;

public interface ConfigService {

	Config getDefaultConfig();

	Optional<EnvConfig> getEnvConfig();

	Config loadConfig();

	void saveConfig(Config config);

}
