/*
 * Holds the settings of one Mandant entry as a Lombok data class with a builder: connection,
 * credentials, charset, version and UNC path details, plus enums naming the supported formats.
 * Only UNCFormat has logic, turning a UNC path string into its database path part.
 */
package de.torrono.firebird_konvertierungs_tool.mandant;

import java.nio.file.Path;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;

@SuppressWarnings("WeakerAccess")
@Data
@Builder(toBuilder = true)
public class MandantTxt {

    @AllArgsConstructor
    public enum DatabaseNameFormat {
        ONE("<host>/<port>:<path><name>"),
        TWO("<path><name>"),
        THREE("<name>");

        @Getter
        private final String formatString;

    }

    private String name;

    private String databaseName;

    private DatabaseNameFormat databaseNameFormat;

    private String host;

    private Integer port;

    private Integer sqlDialect;

    private MandantTxt.Charset charset;

    private String username;

    private String password;

    private PasswordCryptMethod passwordCryptMethod;

    private String uncPath;

    private String dataUNCPath;

    private UNCFormat uncFormat;

    private Path path;

    private String dataVersion;

    private String fbVersion;

    private String sessionName;

    private String dbPageSize;

    private String libraryName;

    public enum PasswordCryptMethod {
        XOR,
        AES
    }

    public enum Charset {
        WIN1252,
        UTF8
    }

    @Getter
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    public enum UNCFormat {
        ONE("<path><name>"),
        TWO("<host>/<port>:<path><name>"),
        THREE("\\\\<host>\\<drive>\\<path><name>");

        /**
         * ONE returns the input as is and THREE returns null; TWO keeps what follows the first
         * colon, e.g. "dbhost/3050:C:\data\x.fdb" gives "C:\data\x.fdb", and with no colon indexOf
         * is -1 so the whole string returns.
         */
        public String getDatabasePath(String uncPath) {
            return switch (this) {
                case ONE -> uncPath;
                case TWO -> {
                    // path part follows the first ':' after host/port
                    int colonIndex = uncPath.indexOf(':');
                    yield uncPath.substring(colonIndex + 1);
                }
                case THREE -> null;
            };
        }

        private final String formatString;
    }
}
