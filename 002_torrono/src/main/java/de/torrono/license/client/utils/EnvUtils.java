/*
 * Reads the path of the license configuration from the environment.
 */
package de.torrono.license.client.utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Predicate;

public class EnvUtils {

    /**
     * Environment variable naming the YAML file with the license-api profiles.
     */
    public static final String LICENSE_CONF_ENV = "LICENSE_CONF";

    private EnvUtils() {
    }

    public static Optional<Path> getLicenseConfPath() {
        // Empty when the variable is unset or blank, or when it names no regular file, such as a
        // directory. A malformed path makes Path.of throw InvalidPathException.
        return Optional.ofNullable(System.getenv(LICENSE_CONF_ENV))
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .map(Path::of)
                .filter(Files::isRegularFile);
    }
}
