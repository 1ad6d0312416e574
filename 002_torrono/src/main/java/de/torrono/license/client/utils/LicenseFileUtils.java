/*
 * Reads a license file as UTF-8 text and creates an empty file when it is missing.
 */
package de.torrono.license.client.utils;

import de.torrono.license.client.exceptions.CustomException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

public class LicenseFileUtils {

    private LicenseFileUtils() {
    }

    public static String read(Path path) throws CustomException {
        // A missing path gives file-not-found. Any later read error, including a path that is a
        // directory, becomes file-not-readable.
        if (Files.notExists(path, LinkOption.NOFOLLOW_LINKS)) {
            throw CustomException.asFileNotFound(path);
        }
        try {
            return Files.readString(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
            throw CustomException.asFileNotReadable(path);
        }
    }

    /**
     * Creates an empty file, so that it has a file id before the first license is written.
     */
    public static void createIfNotFound(Path path) throws IOException {
        if (Files.notExists(path, LinkOption.NOFOLLOW_LINKS)) {
            // With NOFOLLOW_LINKS a dangling symbolic link counts as existing and is not replaced.
            // createFile needs an existing parent directory and throws if the file appears after
            // the check.
            Files.createFile(path);
        }
    }
}
