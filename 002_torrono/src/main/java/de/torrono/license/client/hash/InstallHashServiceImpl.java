/*
 * Turns a file into a hex hash. It asks FsUtilService for the fsutil output, extracts the first
 * 0x-prefixed ID and hashes that text with SHA3-256.
 */
package de.torrono.license.client.hash;

import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.fsutil.FsUtilService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.regex.Matcher;

public class InstallHashServiceImpl implements InstallHashService {
    private final FsUtilService fsUtilService;

    public InstallHashServiceImpl(FsUtilService fsUtilService) {
        this.fsUtilService = fsUtilService;
    }

    @Override
    public String hash(Path path) throws CustomException {
        final String result;

        // System Aufruf von 'fsutil'
        result = this.fsUtilService.getFileId(path);

        // Extrahiere File_id.
        final Matcher matcher = REGEX.matcher(result);
        // Only the first match is used. If no match is found, the call ends in
        // asFsUtilInvalidFileId, and a missing SHA3-256 provider ends in asHash.
        if (matcher.find()) {
            final String fileId = matcher.group("id");
            if (Objects.nonNull(fileId)) {
                try {
                    // The ID text itself is hashed, prefix and letter case included, so "0xAB" and
                    // "0xab" give different hashes. The 32-byte digest becomes 64 lowercase hex
                    // characters.
                    final byte[] bytes = fileId.getBytes(StandardCharsets.UTF_8);
                    final byte[] hashedBytes = getSHA3_256_Instance().digest(bytes);
                    return HEX.encode(hashedBytes);
                } catch (
                        NoSuchAlgorithmException e) {
                    throw CustomException.asHash();
                }
            }
        }
        throw CustomException.asFsUtilInvalidFileId();
    }
}
