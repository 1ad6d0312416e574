/*
 * Writes an activated license. activate stamps the install hash into the payload's license object,
 * builds a JWT from it and writes it through a FileLock over the temporary and final JWT paths.
 * canActivate inspects a parsed Payload to tell whether an offline license has not yet been bound
 * to an installation.
 */
package de.torrono.license.client.activate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.torrono.license.client.data.Payload;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.jwt.JwtBuilder;
import de.torrono.license.client.lock.FileLock;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.Period;
import java.util.Objects;

public class LicenseActivatorImpl implements LicenseActivator {
    private final Path jwtFile;
    private final Path tmpJwtFile;
    private final JwtBuilder jwtBuilder;

    public LicenseActivatorImpl(Path jwtFile, Path tmpJwtFile, JwtBuilder jwtBuilder) {
        this.jwtFile = jwtFile;
        this.tmpJwtFile = tmpJwtFile;
        this.jwtBuilder = jwtBuilder;
    }

    @Override
    public void activate(final JsonNode payload, String installHash) throws CustomException {
        // Both the root and its license member must be JSON objects; a missing license yields
        // null, fails the instanceof check and gives an invalid-JWT error.
        if (payload instanceof ObjectNode obj) {
            if (obj.get("license") instanceof ObjectNode license) {
                // Mutates the caller's node in place, so the token built next carries the hash.
                license.put("installHash", installHash);
                try (var lock = new FileLock(tmpJwtFile, jwtFile)) {
                    final var jwt = jwtBuilder.build(payload);
                    lock.writeToFile(jwt);
                } catch (IOException e) {
                    System.err.println(e.getLocalizedMessage());
                    // FileAlreadyExistsException is reported as a concurrent download, and every
                    // other IOException becomes a generic IO error.
                    if (e instanceof FileAlreadyExistsException) {
                        throw CustomException.asConcurrentDownload();
                    }
                    throw CustomException.asIO();
                }
            } else {
                throw CustomException.asInvalidJWT();
            }
        } else {
            throw CustomException.asInvalidJWT();
        }
    }

    @Override
    public boolean canActivate(final Payload payload) throws CustomException {
        // Returns true only for an offline license with no install hash yet; iat is read as epoch
        // milliseconds.
        final var offline = payload.license().offline();
        final var hash = payload.license().installHash();
        final var oneWeek = Instant.now().plus(Period.ofWeeks(1));
        final var iat = Instant.ofEpochMilli(payload.iat());
        if (offline && Objects.isNull(hash)) {
            // Checks for the first activation of the license
            if (iat.isAfter(oneWeek)) {
                throw CustomException.asActivationPeriodExceeded();
            }
            return true;
        } else return false;
    }
}
