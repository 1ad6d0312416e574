package de.torrono.firebird_konvertierungs_tool.config.controller;

import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.utils.LocalhostUtils;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.util.Optional;

import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for custom databases
 * <p>The server lookup methods are not supported and no configuration file is written back.
 */
public class CustomDatabaseConfigController extends DatabaseConfigController {
    /**
     * Every server lookup override below throws, so setupConfig, which calls getHost first, fails
     * with UnsupportedOperationException before it changes the config.
     */
    private static final Logger LOG = LogManager.getLogger(CustomDatabaseConfigController.class);

    public CustomDatabaseConfigController(final DatabaseConfig databaseConfig) {
        super(databaseConfig);
    }

    /**
     * Not supported
     *
     * @return throws {@link UnsupportedOperationException UnsupportedOperationException}
     */
    @Override
    protected boolean isDatabaseServerValidSource(final ServerInfo serverInfo) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     *
     * @return throws {@link UnsupportedOperationException UnsupportedOperationException}
     */
    @Override
    protected String getHost() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     *
     * @return throws {@link UnsupportedOperationException UnsupportedOperationException}
     */
    @Override
    protected Integer getPort() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     *
     * @return throws {@link UnsupportedOperationException UnsupportedOperationException}
     */
    @Override
    protected boolean isDatabaseServerValidTarget(final ServerInfo serverInfo) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     *
     * @return throws {@link UnsupportedOperationException UnsupportedOperationException}
     */
    @Override
    protected String getTargetServerHost() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    @Override
    public void saveConfig() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the filestore for the path to the database file
     *
     * @return Pair on file store and file size
     * @apiNote Always returns <code>Optional.empty()</code> if the database is on
     * a remote machine
     */
    public Optional<Pair<FileStore, Long>> getFileStore() {
        // Size and file store are read only for a local source host, because the database path is
        // only meaningful on this machine's file system.
        if (LocalhostUtils.isLocalHost(this.databaseConfig.getSourceServer().getServerConnectionInfo().getHost())) {
            try {
                var store = Files.getFileStore(this.databaseConfig.getDatabasePath());
                // Size in bytes of the database file itself, read separately from the store that
                // holds it.
                var size = Files.size(this.databaseConfig.getDatabasePath());
                return Optional.of(new Pair<>(store, size));
            } catch (final IOException exception) {
                // A failure of either call ends up as an empty result, the same as the remote
                // case; only this log entry tells the two apart.
                LOG.warn("Fehler beim Ermitteln des Dateispeichers für Pfad %s".formatted(this.databaseConfig.getDatabasePath()), exception);
            }
        }
        return Optional.empty();
    }
}
