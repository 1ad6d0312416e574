/*
 * Writes a file through a locked temporary file. The constructor opens the temp file and tries to
 * lock it, and writeToFile replaces its content. close copies non-empty content over the final
 * file, releases the lock, closes the channel, deletes the temp file and then removes an empty
 * final file. The first I/O failure from the copy-and-cleanup phase is rethrown at the end.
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

    /**
     * @param tmpFile Temporäre Datei
     * @param file    Finale Datei
     */
    public FileLock(Path tmpFile, Path file) throws IOException {
        this.tmpFile = tmpFile;
        this.file = file;
        this.fileChannel = FileChannel.open(tmpFile, Const.OPEN_OPTIONS);
        // tryLock returns null when another program holds the lock. The object is still created,
        // and close then skips the release.
        this.fileLock = this.fileChannel.tryLock();
    }

    public void writeToFile(String s) throws IOException {
        // Truncating to 0 also moves the channel position to 0, so new text replaces the old
        // instead of being appended. A null or blank string leaves the temp file empty.
        this.fileChannel.truncate(0);
        if (Objects.nonNull(s) && !s.isBlank()) {
            this.fileChannel.write(ByteBuffer.wrap(s.getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void close() throws IOException {
        IOException closeFailure = null;

        try {
            try {
                try {
                    // An empty temp file is not copied, so an existing final file keeps its
                    // content unless it is itself empty.
                    if (this.fileChannel.size() > 0) {
                        try (
                                final FileChannel target = FileChannel.open(this.file,
                                        StandardOpenOption.CREATE,
                                        StandardOpenOption.TRUNCATE_EXISTING,
                                        StandardOpenOption.WRITE)
                        ) {
                            // transferTo reads from offset 0 whatever the channel position is, so
                            // the whole temp file is copied.
                            this.fileChannel.transferTo(0, Long.MAX_VALUE, target);
                        }
                    }

                } finally {
                    // The lock is released before the channel closes, because releasing a lock on
                    // a closed channel throws ClosedChannelException.
                    if (Objects.nonNull(this.fileLock)) {
                        this.fileLock.close();
                    }
                }
            } finally {
                this.fileChannel.close();
                if (Files.exists(this.tmpFile, LinkOption.NOFOLLOW_LINKS)) {
                    Files.delete(this.tmpFile);
                }
            }
        } catch (IOException e) {
            closeFailure = e;
        }

        try {
            // Runs even when the earlier phase failed. Its own failure is only printed, so it
            // cannot hide closeFailure.
            if (Files.exists(this.file, LinkOption.NOFOLLOW_LINKS) && Files.size(this.file) == 0) {
                Files.delete(this.file);
            }
        } catch (IOException e) {
            System.err.printf("[%s] %s%n", this.file, e.getLocalizedMessage());
        }

        if (Objects.nonNull(closeFailure)) {
            throw closeFailure;
        }
    }
}
