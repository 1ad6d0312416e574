/*
 * Encrypts the classpath resource /offline/id_rsa in place: it resolves the resource URL to a file
 * path, prints that path, reads the file as text, passes it through GDICryptUtils.encrypt and
 * overwrites the same file with the result.
 */
package de.torrono.license.client.build;

import de.torrono.core.crypt.GDICryptUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class Build {

    public static void main(String[] args) throws Exception {
        System.out.println("Encrypt resources:");

        URL url=Build.class.getResource("/offline/id_rsa");
        Path p = Paths.get(url.toURI());
        System.out.println(p);
        String keyFile = Files.readString(p);
        String encryptedKeyFile = GDICryptUtils.encrypt(keyFile);
        // TRUNCATE_EXISTING drops all old bytes before writing, and each run encrypts whatever the
        // file holds, so a second run encrypts text that is already encrypted.
        Files.writeString(p, encryptedKeyFile, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
    }
}
