/*
 * Binds a license to an installation. Each JWT's payload gets license.installHash set to the given
 * hash, is rebuilt into a JWT, and is written to the license file under a FileLock on a temporary
 * file. The input is either a single JWT or a JSON object holding withoutModules and withModules
 * JWTs, and the written file keeps that same shape. canActivate decides from a payload whether
 * this binding is still pending.
 */
package de.torrono.license.client.activate;

import com.fasterxml.jackson.databind.node.ObjectNode;

import de.torrono.license.client.Const;
import de.torrono.license.client.data.JwtFile;
import de.torrono.license.client.data.Payload;
import de.torrono.license.client.data.Payloads;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.jwt.JwtBuilder;
import de.torrono.license.client.lock.FileLock;
import de.torrono.license.client.parser.JWTParser;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.Period;
import java.util.Objects;
import java.util.Optional;

public class LicenseActivatorImpl implements LicenseActivator {
    private final Path jwtFile;
    private final Path tmpJwtFile;
    private final JwtBuilder jwtBuilder;
    private final JWTParser jwtParser;

    public LicenseActivatorImpl(Path jwtFile, Path tmpJwtFile, JwtBuilder jwtBuilder, JWTParser jwtParser) {
        this.jwtFile = jwtFile;
        this.tmpJwtFile = tmpJwtFile;
        this.jwtBuilder = jwtBuilder;
        this.jwtParser = jwtParser;
    }

    @Override
    public void activate(String fileContent, String installHash) throws CustomException {
        // An empty result means the content is not the two-token JSON form, so the whole content
        // is treated as one JWT.
        Optional<JwtFile> oldJwtFile = JwtFile.parse(fileContent);
        if (oldJwtFile.isPresent()) {
            // Both tokens are rewritten with the same hash before anything is written, so a
            // failure on either one leaves the file untouched.
            String withoutModules = modifyPayloadAndReturnJwt(oldJwtFile.get().withoutModules(), installHash);
            String withModules = modifyPayloadAndReturnJwt(oldJwtFile.get().withModules(), installHash);

            ObjectNode node = Const.OBJECT_MAPPER.createObjectNode();
            node.put("withoutModules", withoutModules);
            node.put("withModules", withModules);

            writeFile(node.toPrettyString());
        } else {
            String jwt = modifyPayloadAndReturnJwt(fileContent, installHash);
            writeFile(jwt);
        }
    }

    /**
     * The root must be a JSON object holding a "license" object, otherwise this throws
     * invalid-JWT. put overwrites an existing installHash or adds a new one, and jwtBuilder then
     * rebuilds the token from the modified raw payload.
     */
    private String modifyPayloadAndReturnJwt(String jwt, String installHash) throws CustomException {
        Payloads payloads = jwtParser.parse(jwt);
        if (payloads.rawPayload() instanceof ObjectNode obj) {
            if (obj.get("license") instanceof ObjectNode license) {
                license.put("installHash", installHash);
                return jwtBuilder.build(payloads.rawPayload());
            } else {
                throw CustomException.asInvalidJWT();
            }
        } else {
            throw CustomException.asInvalidJWT();
        }
    }

    /**
     * The lock is taken over both the temp file and the license file. A FileAlreadyExistsException
     * is reported as a concurrent download, and any other I/O error as a generic I/O failure; the
     * message goes to standard error first in both cases.
     */
    private void writeFile(String fileContent) throws CustomException {
        try (FileLock lock = new FileLock(tmpJwtFile, jwtFile)) {
            lock.writeToFile(fileContent);
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
            if (e instanceof FileAlreadyExistsException)
                throw CustomException.asConcurrentDownload();
            throw CustomException.asIO();
        }
    }

    @Override
    public boolean canActivate(Payload payload) throws CustomException {
        final boolean offline = payload.license().offline();
        final String hash = payload.license().installHash();
        final Instant oneWeek = Instant.now().plus(Period.ofWeeks(1));
        final Instant iat = Instant.ofEpochMilli(payload.iat());

        if (offline && Objects.isNull(hash)) {
            if (iat.isAfter(oneWeek)) {
                throw CustomException.asActivationPeriodExceeded();
            }
            return true;
        } else {
            return false;
        }
    }
}
