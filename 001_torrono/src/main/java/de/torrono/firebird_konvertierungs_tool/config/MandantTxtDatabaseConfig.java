/*
 * Database configuration built from a loaded MandantTxt file. It takes path, dialect and charset
 * from the file's content and treats a file named StringConstants.MANDANT_TXT as the main
 * database.
 */
package de.torrono.firebird_konvertierungs_tool.config;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.config.controller.MandantTxtDatabaseConfigController;
import de.torrono.firebird_konvertierungs_tool.constants.StringConstants;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.mandant.MandantTxt;

import java.nio.file.Path;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class MandantTxtDatabaseConfig extends DatabaseConfig {

    protected final File<MandantTxt> mandantTxt;

    /**
     * mandantTxt and its content must be non-null and must carry a database name. A missing
     * dialect becomes 0 and a missing charset leaves charset null. A charset name that matches no
     * GdiCharset constant falls back to WIN1252.
     */
    public MandantTxtDatabaseConfig(File<MandantTxt> mandantTxt) {
        super();

        this.mandantTxt = mandantTxt;

        databasePath = Path.of(mandantTxt.getFile().getDatabaseName());
        sqlDialect = Objects.isNull(mandantTxt.getFile().getSqlDialect()) ? 0 : mandantTxt.getFile().getSqlDialect();
        try {
            this.charset = DatabaseConnectionInfo.GdiCharset.valueOf(mandantTxt.getFile().getCharset().toString());
        } catch(NullPointerException ignored) {
        } catch(IllegalArgumentException e) {
            this.charset = DatabaseConnectionInfo.GdiCharset.WIN1252;
        }
        controller = new MandantTxtDatabaseConfigController(this);

    }

    @Override
    public boolean isMainDatabase() {
        // Only the file name is compared, ignoring case. A File without a path is never the main
        // database.
        return Objects.nonNull(mandantTxt.getPath()) && mandantTxt.getPath().getFileName().toString().equalsIgnoreCase(StringConstants.MANDANT_TXT);
    }

}
