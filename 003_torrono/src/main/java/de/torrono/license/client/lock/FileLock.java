/*
 * Holds a lock on a temporary file while new content is written to it, and on close copies that
 * content over the target file. The constructor opens the temporary file with Const.OPEN_OPTIONS
 * and tries to lock it without waiting. writeToFile replaces the temporary content. close copies
 * the content to the target, releases the lock and the channel, then deletes the target if it is
 * empty. As a Closeable it fits try-with-resources, which runs the copy and release even when the
 * block throws.
 */
package de.torrono.license.client.lock;

import de.torrono.license.client.Const;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Objects;

public class FileLock implements Closeable {

    private final Path tmpFile;
    private final Path file;
    private final FileChannel fileChannel;
    private final java.nio.channels.FileLock fileLock;

    public FileLock(final Path tmpFile, final Path file) throws IOException {
        super();
        this.tmpFile = tmpFile;
        this.file = file;
        this.fileChannel = FileChannel.open(tmpFile, Const.OPEN_OPTIONS);
        // tryLock returns null instead of waiting when another program holds the lock. In that
        // case fileLock is null, close checks for this, and writes still go to the channel.
        this.fileLock = fileChannel.tryLock();
    }

    public void writeToFile(String s) throws IOException {
        // Truncating to zero also moves the channel position back to the start, so each call
        // replaces the earlier content instead of appending. A null or blank string leaves the
        // file empty, and close then copies nothing.
        fileChannel.truncate(0L);
        if (Objects.nonNull(s) && !s.isBlank()) {
            fileChannel.write(ByteBuffer.wrap(s.getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void close() throws IOException {
        IOException closeFailure = null;
        try {
            try {
                try {
                    if (fileChannel.size() > 0) {
                        try (final FileChannel target = FileChannel.open(
                                file,
                                StandardOpenOption.CREATE,
                                StandardOpenOption.TRUNCATE_EXISTING,
                                StandardOpenOption.WRITE
                        )) {
                            // transferTo reads from position 0 whatever the channel's current
                            // position is, and Long.MAX_VALUE only means up to the end of the
                            // file.
                            fileChannel.transferTo(0L, Long.MAX_VALUE, target);
                        }
                    }
                } finally {
                    // The nested finally blocks release the lock and then close the channel even
                    // if the copy fails. An IOException from these steps is held back and rethrown
                    // only after the cleanup below.
                    if (Objects.nonNull(fileLock)) {
                        fileLock.close();
                    }
                }
            } finally {
                fileChannel.close();
            }
        } catch (IOException e) {
            closeFailure = e;
        }
        try {
            // A target that exists with zero bytes is deleted, so empty content never leaves an
            // empty file behind. A failure here is only printed, so it never hides the earlier
            // close failure.
            if (Files.exists(file, LinkOption.NOFOLLOW_LINKS) && Files.size(file) == 0L) {
                Files.delete(file);
            }
        } catch (IOException e) {
            System.err.printf("[%s] %s%n", file, e.getLocalizedMessage());
        }
        if (Objects.nonNull(closeFailure)) {
            throw closeFailure;
        }
    }

}
