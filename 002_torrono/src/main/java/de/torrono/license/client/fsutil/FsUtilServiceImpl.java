/*
 * Runs the Windows fsutil command to query a file's ID and returns its standard output as one
 * string. Timeouts, non-zero exit codes and I/O or interrupt failures become CustomException.
 */
package de.torrono.license.client.fsutil;

import de.torrono.license.client.exceptions.CustomException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class FsUtilServiceImpl implements FsUtilService {
    @Override
    public String getFileId(Path path) throws CustomException {
        // A null path throws NullPointerException here, and a relative path is resolved against
        // the JVM's working directory before being handed to fsutil.
        final String file = Objects.requireNonNull(path).toAbsolutePath().toString();
        try {
            final Process process = new ProcessBuilder().command("fsutil", "file", "queryfileid", file).start();
            if (!process.waitFor(3, TimeUnit.SECONDS)) {
                throw CustomException.asFsUtilTimeout();
            }
            if (process.exitValue() != 0) {
                throw CustomException.asFsUtilExitCode(process.exitValue());
            }

            // Output is read only after the process has exited with code 0. Every CR LF pair is
            // removed, so multi-line output is joined into one line.
            final byte[] bytes = process.getInputStream().readAllBytes();
            return new String(bytes, StandardCharsets.UTF_8).replace("\r\n", "");
        } catch (IOException | InterruptedException e) {
            System.err.println(e.getLocalizedMessage());
            throw CustomException.asFsUtilIO();
        }
    }
}
