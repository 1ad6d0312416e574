/*
 * Database configuration tied to a loaded FibuGdi file and a mandant name, using
 * FibuGdiDatabaseConfigController as its controller. Equality and toString include the superclass
 * fields.
 */
package de.torrono.firebird_konvertierungs_tool.config;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.config.controller.FibuGdiDatabaseConfigController;
import de.torrono.firebird_konvertierungs_tool.fibu.FibuGdi;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class FibuGdiDatabaseConfig extends DatabaseConfig {

    protected File<FibuGdi> fibuGdi;

    protected String mandantName;

    public FibuGdiDatabaseConfig() {
        controller = new FibuGdiDatabaseConfigController(this);
    }

}
