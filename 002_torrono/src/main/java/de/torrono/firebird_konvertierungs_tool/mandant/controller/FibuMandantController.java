/*
 * Finds Fibu mandants in directories and, after the shared database setup, reloads each mandant's
 * session entries from its source database. getMandantByPath accepts only a real directory that
 * holds a regular Mandant.txt. It reads that file into a File wrapper and makes the wrapper the
 * mandant's first database config. setupDatabaseConfig calls the base setup first. It then asks
 * each mandant's first config for its source connection info and, where that exists, replaces the
 * mandant's session entries with those read from the database.
 */
package de.torrono.firebird_konvertierungs_tool.mandant.controller;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.mandant.FibuMandant;
import de.torrono.firebird_konvertierungs_tool.mandant.MandantTxt;
import de.torrono.firebird_konvertierungs_tool.product.Fibu;
import de.torrono.firebird_konvertierungs_tool.session.SessionEntry;
import de.torrono.firebird_konvertierungs_tool.utils.session.SessionUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FibuMandantController extends MandantController {

    private static final Logger LOG = LogManager.getLogger(FibuMandantController.class);

    public FibuMandantController(final Fibu product) {
        super(product);
    }

    @Override
    protected FibuMandant getMandantByPath(final Path path) {
        // Symbolic links are not followed, so a link to a directory yields null just as a missing
        // path or a plain file does.
        if (Objects.isNull(path) || !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }
        final Path mandantTxtPath = path.resolve("Mandant.txt");
        // Mandant.txt must be a regular file that is not itself a symbolic link; otherwise the
        // directory is not treated as a mandant.
        if (!Files.isRegularFile(mandantTxtPath, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }
        final FibuMandant mandant = new FibuMandant();
        mandant.setPath(path);

        final File<MandantTxt> mandantTxt = new File<>();
        mandantTxt.setPath(mandantTxtPath);
        // A read failure does not drop the mandant. The error is logged and stored on the File
        // wrapper, and the mandant is still returned with a config built from a wrapper that has
        // no content.
        try {
            mandantTxt.setFile(mandantTxtFromFile(mandantTxtPath));
        } catch (final IOException ex) {
            LOG.error("Fehler beim Einlesen von \"%s\"".formatted(mandantTxtPath), ex);
            mandantTxt.setThrowable(ex);
        }
        mandant.setFirstConfig(new MandantTxtDatabaseConfig(mandantTxt));
        return mandant;
    }

    @Override
    public void setupDatabaseConfig() {
        super.setupDatabaseConfig();
        product.getMandanten().forEach(m -> {
            // The cast assumes every mandant of this product is a FibuMandant; any other subtype
            // throws ClassCastException here.
            final FibuMandant mandant = (FibuMandant) m;
            final DatabaseConnectionInfo sourceDatabaseConnectionInfo = mandant.getFirstConfig().getSourceDatabaseConnectionInfo();
            if (Objects.nonNull(sourceDatabaseConnectionInfo)) {
                // Entries are cleared only when connection info exists. Mandants without it keep
                // their previous entries. With connection info but no valid session table, the
                // list ends up empty.
                mandant.getSessionEntries().clear();
                if (SessionUtils.hasValidSessionTable(sourceDatabaseConnectionInfo)) {
                    final List<SessionEntry> sessionEntries = SessionUtils.getSessionEntries(sourceDatabaseConnectionInfo);
                    mandant.getSessionEntries().addAll(sessionEntries);
                }
            }
        });
    }

}
