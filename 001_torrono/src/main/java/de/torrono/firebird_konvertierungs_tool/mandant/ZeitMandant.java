/*
 * A Zeit mandant whose only database configuration is the one read from its Mandant.txt.
 */
package de.torrono.firebird_konvertierungs_tool.mandant;

import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Enthält die Informationen für einen Zeit-Mandanten. Dazu zählt inbesondere die Datenbankkonfiguration aus der "Mandant.txt".
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ZeitMandant extends Mandant {

    protected MandantTxtDatabaseConfig firstConfig;

    @Override
    public List<DatabaseConfig> getDatabaseConfigList() {
        // A new mutable list on each call, so subclasses can append their own configs.
        List<DatabaseConfig> list = new ArrayList<>();
        // Without a first config the result is an empty list, never null, so callers can iterate
        // without a check.
        if (Objects.nonNull(firstConfig))
            list.add(firstConfig);

        // Callers and subclasses get their own list, so adding to it does not change this mandant.
        return list;
    }

}
