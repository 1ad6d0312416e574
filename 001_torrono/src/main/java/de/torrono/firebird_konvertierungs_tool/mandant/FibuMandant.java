/*
 * Holds a Fibu client with at most one database configuration, which is the only entry that the
 * error checks in Mandant look at.
 */
package de.torrono.firebird_konvertierungs_tool.mandant;

import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.FibuGdiDatabaseConfig;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Enthält die Informationen für einen Fibu-Mandanten. Dazu zählen inbesondere die Datenbankkonfiguration.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class FibuMandant extends Mandant {

    protected FibuGdiDatabaseConfig firstConfig;

    @Override
    public List<DatabaseConfig> getDatabaseConfigList() {
        // Both returned lists are immutable, so a caller that needs to add entries must copy them
        // first; without a config the list is empty.
        if (Objects.isNull(firstConfig))
            return Collections.emptyList();

        return Collections.singletonList(firstConfig);
    }

}
