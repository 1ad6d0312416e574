/*
 * Contract for looking up a file's identifier string from a path.
 */
package de.torrono.license.client.fsutil;

import de.torrono.license.client.exceptions.CustomException;

import java.nio.file.Path;

public interface FsUtilService {
    String getFileId(Path path) throws CustomException;
}
