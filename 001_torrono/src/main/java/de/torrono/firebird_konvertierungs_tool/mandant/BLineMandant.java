/*
 * Extends a ZeitMandant with two further optional database configurations and adds them to the
 * configuration list that Mandant uses for its error checks.
 */
package de.torrono.firebird_konvertierungs_tool.mandant;

import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;

import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Enthält die Informationen für einen BLINE-Mandanten. Dazu zählen inbesondere die Datenbankkonfigurationen.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class BLineMandant extends ZeitMandant {

    protected MandantTxtDatabaseConfig secondConfig, thirdConfig;

    @Override
    public List<DatabaseConfig> getDatabaseConfigList() {
        // Inherited configurations come first, then the second and the third; null ones are
        // skipped. The entries are added to the list that ZeitMandant returns.
        List<DatabaseConfig> list = super.getDatabaseConfigList();
        if (Objects.nonNull(secondConfig))
            list.add(secondConfig);
        if (Objects.nonNull(thirdConfig))
            list.add(thirdConfig);

        return list;
    }

}
