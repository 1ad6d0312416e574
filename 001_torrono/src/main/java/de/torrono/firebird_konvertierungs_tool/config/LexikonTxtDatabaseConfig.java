/*
 * Database configuration tied to a loaded LexikonTxt file, using
 * LexikonTxtDatabaseConfigController as its controller. Equality and toString include the
 * superclass fields.
 */
package de.torrono.firebird_konvertierungs_tool.config;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.config.controller.LexikonTxtDatabaseConfigController;
import de.torrono.firebird_konvertierungs_tool.lexikon.LexikonTxt;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class LexikonTxtDatabaseConfig extends DatabaseConfig {

    protected File<LexikonTxt> lexikonTxt;

    public LexikonTxtDatabaseConfig() {
        controller = new LexikonTxtDatabaseConfigController(this);
    }

}
