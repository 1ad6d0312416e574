/*
 * Database entry chosen by the user, extending DatabaseConfig with three option flags and a
 * natural order by source server, then database path.
 */
package de.torrono.firebird_konvertierungs_tool.config;

import de.torrono.firebird_konvertierungs_tool.config.controller.CustomDatabaseConfigController;

import java.util.Comparator;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CustomDatabaseConfig extends DatabaseConfig implements Comparable<CustomDatabaseConfig> {

    private boolean backupRestore;
    private boolean rebuildOld;
    private boolean udfConvert;

    public CustomDatabaseConfig() {
        controller = new CustomDatabaseConfigController(this);
    }

    @Override
    public int compareTo(CustomDatabaseConfig o) {
        // The outer nullsFirst places a null argument before this object. Null servers or paths
        // sort before ones that are set.
        return Comparator.nullsFirst(
                Comparator.comparing(DatabaseConfig::getSourceServer, Comparator.nullsFirst(Comparator.naturalOrder()))
                        .thenComparing(DatabaseConfig::getDatabasePath, Comparator.nullsFirst(Comparator.naturalOrder()))
        ).compare(this, o);
    }

}
