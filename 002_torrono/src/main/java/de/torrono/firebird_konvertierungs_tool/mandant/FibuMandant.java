/*
 * A Mandant variant holding at most one database configuration, exposed through the overridden
 * list getter; Lombok supplies accessors, and equals, hashCode and toString include superclass
 * fields.
 */
package de.torrono.firebird_konvertierungs_tool.mandant;

import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class FibuMandant extends Mandant {
    
    protected MandantTxtDatabaseConfig firstConfig;
    
    @Override
    public List<DatabaseConfig> getDatabaseConfigList() {
        if (Objects.isNull(this.firstConfig)) return new ArrayList<>();
        // The ArrayList copy gives callers a modifiable list without touching firstConfig; a null
        // config yields an empty list rather than one holding null.
        return new ArrayList<>(Collections.singletonList(this.firstConfig));
    }
}
