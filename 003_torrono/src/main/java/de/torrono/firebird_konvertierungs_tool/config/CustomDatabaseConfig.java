package de.torrono.firebird_konvertierungs_tool.config;

import de.torrono.firebird_konvertierungs_tool.config.controller.CustomDatabaseConfigController;

import java.util.Comparator;

import lombok.Getter;
import lombok.Setter;

public class CustomDatabaseConfig extends DatabaseConfig implements Comparable<CustomDatabaseConfig> {

    @Getter
    @Setter
    private boolean backupRestore;

    @Getter
    @Setter
    private boolean udfConvert;

    /**
     * Each config gets its own controller, bound to this instance.
     */
    public CustomDatabaseConfig() {
        super();
        controller = new CustomDatabaseConfigController(this);
    }

    /**
     * A null config sorts first. Otherwise configs are ordered by source server, then by database
     * path, a missing one first.
     */
    @Override
    public int compareTo(CustomDatabaseConfig o) {
        return Comparator.nullsFirst(
                Comparator.comparing(DatabaseConfig::getSourceServer, Comparator.nullsFirst(Comparator.naturalOrder()))
                        .thenComparing(DatabaseConfig::getDatabasePath, Comparator.nullsFirst(Comparator.naturalOrder()))
        ).compare(this, o);
    }
}
