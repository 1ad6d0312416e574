/*
 * Loads the bundled app.properties once, when the class is first used, and exposes its version
 * entry through a static getter. Any load failure is printed and leaves version null.
 */
package de.torrono.license.client;

import java.io.InputStream;
import java.util.Properties;

import lombok.Getter;

/**
 * Reads some properties from the app.properties resource.
 */
public class AppProperties {
    private static final Properties properties = new Properties();
    private static final String VERSION_KEY_NAME = "version";

    @Getter
    private static String version = null;

    static {
        // A missing resource yields a null stream, so load fails and the failure is caught below.
        try (InputStream inputStream = AppProperties.class.getResourceAsStream("/app.properties")) {
            properties.load(inputStream);
            version = properties.getProperty(VERSION_KEY_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
