/*
 * Builds Zeit mandants from their directories and, after the base setup, loads each mandant's
 * session entries from its source database. getMandantByPath accepts only a real directory holding
 * a regular Mandant.txt. A Mandant.txt that fails to read still yields a mandant, with the error
 * kept in the File wrapper. setupDatabaseConfig walks product.getMandanten(), so it only sees
 * mandants already added to the product.
 */
package de.torrono.firebird_konvertierungs_tool.mandant.controller;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.constants.StringConstants;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.mandant.MandantTxt;
import de.torrono.firebird_konvertierungs_tool.mandant.ZeitMandant;
import de.torrono.firebird_konvertierungs_tool.product.Zeit;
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

/**
 * A Zeit client directory must hold Mandant.txt as a regular file. Otherwise null is returned.
 */
public class ZeitMandantController extends MandantController {

    private static final Logger LOG = LogManager.getLogger(ZeitMandantController.class);

    public ZeitMandantController(Zeit product) {
        super(product);
    }

    @Override
    protected ZeitMandant getMandantByPath(Path path) {
        // With NOFOLLOW_LINKS, a symbolic link to a directory is not accepted as a mandant
        // directory.
        if (Objects.isNull(path) || !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }

        Path mandantTxtPath = path.resolve(StringConstants.MANDANT_TXT);
        // A missing Mandant.txt, a directory of that name or a symbolic link all give null here.
        if (!Files.isRegularFile(mandantTxtPath, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }

        ZeitMandant mandant = new ZeitMandant();
        mandant.setPath(path);

        File<MandantTxt> mandantTxt = new File<>();
        mandantTxt.setPath(mandantTxtPath);
        try {
            mandantTxt.setFile(mandantTxtFromFile(mandantTxtPath));
        } catch (IOException e) {
            // The error is logged and stored rather than thrown, so the mandant is still returned
            // with its failure attached.
            LOG.error("Fehler beim Einlesen von \"%s\"".formatted(mandantTxtPath), e);
            mandantTxt.setThrowable(e);
        }
        // The config is built even after a read failure; it then receives a File whose content is
        // null and whose throwable is set.
        mandant.setFirstConfig(new MandantTxtDatabaseConfig(mandantTxt));

        return mandant;
    }

    /**
     * Also reads the sessions of each mandant's main database, which the conversion rewrites.
     */
    @Override
    public void setupDatabaseConfig() {
        // The base setup runs first, before any sessions are read.
        super.setupDatabaseConfig();
        for (Mandant mandant : product.getMandanten()) {
            // Skips mandants of other types and those without a first config.
            if (!(mandant instanceof ZeitMandant zeitMandant) || Objects.isNull(zeitMandant.getFirstConfig()))
                continue;

            DatabaseConnectionInfo sourceDatabaseConnectionInfo = zeitMandant.getFirstConfig().getSourceDatabaseConnectionInfo();
            if (Objects.nonNull(sourceDatabaseConnectionInfo)) {
                // Old entries are cleared only when connection info exists, so a repeated call
                // replaces them instead of adding duplicates. A mandant without connection info
                // keeps its previous entries.
                zeitMandant.getSessionEntries().clear();
                // Without a valid session table the list stays empty after the clear.
                if (SessionUtils.hasValidSessionTable(sourceDatabaseConnectionInfo)) {
                    List<SessionEntry> sessionEntries = SessionUtils.getSessionEntries(sourceDatabaseConnectionInfo);
                    zeitMandant.getSessionEntries().addAll(sessionEntries);
                }
            }
        }
    }

}
