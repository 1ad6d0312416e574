/*
 * Base data for a client: its session entries, selection flag and folder, plus error queries over
 * the configurations that each subclass supplies through getDatabaseConfigList. Each query walks
 * those configurations and asks each one's controller for its recorded errors, so the results show
 * what the controllers hold at call time, until clearError empties them.
 */
package de.torrono.firebird_konvertierungs_tool.mandant;

import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.session.SessionEntry;
import de.torrono.firebird_konvertierungs_tool.utils.error.OdsAlreadyUpdatedException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Enthält die Informationen für einen Mandanten. Dazu zählen inbesondere die Sessions und Datenbankkonfigurationen.
 */
@Data
public abstract class Mandant {

    /**
     * Final, so Lombok generates no setter for it; entries are changed through the returned list.
     */
    protected final List<SessionEntry> sessionEntries = new ArrayList<>();
    protected boolean selected;
    protected Path path;

    /**
     * @return Liste aller Datenbankkonfigurationen
     */
    public abstract List<DatabaseConfig> getDatabaseConfigList();

    /**
     * @return alle Fehler der Datenbankkonfigurationen dieses Mandanten
     */
    public List<Throwable> getErrors() {
        List<Throwable> errors = new ArrayList<>();
        getDatabaseConfigList().forEach(cfg -> errors.addAll(cfg.getController().getErrors()));

        return errors;
    }

    /**
     * @return true, wenn dieser Mandant mindestens einen Fehler besitzt
     */
    public boolean hasError() {
        // OdsAlreadyUpdatedException does not count as an error here, so a config that reports
        // only that is not flagged.
        return getDatabaseConfigList().stream()
                .anyMatch(cfg -> !cfg.getController().getErrors().stream()
                        .filter(e -> !(e instanceof OdsAlreadyUpdatedException)).toList()
                        .isEmpty());
    }

    /**
     * @return true, wenn dieser Mandant bereits upgedated wurde
     */
    public boolean isAlreadyUpdated() {
        // Every config must report at least one OdsAlreadyUpdatedException; with no configs at
        // all, allMatch returns true.
        return getDatabaseConfigList().stream()
                .allMatch(cfg -> !cfg.getController().getErrors().stream()
                        .filter(e -> e instanceof OdsAlreadyUpdatedException).toList()
                        .isEmpty());
    }

    /**
     * Löscht die Fehlerliste jedes Datenbankkonfiguration des Mandanten.
     */
    public void clearError() {
        getDatabaseConfigList().forEach(databaseConfig -> databaseConfig.getController()
                .clearErrors());
    }

}
