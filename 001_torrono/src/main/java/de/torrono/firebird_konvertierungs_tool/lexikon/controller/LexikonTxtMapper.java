/*
 * Converts between the key=value text of a Lexikon.txt and a LexikonTxt object. Reading splits
 * each line at its first equals sign, matches the key without regard to case and hands the value
 * to one parse helper per key, which fills a shared builder; writing emits the same keys in a
 * fixed order. User name and password pass through GDICrypt.xorCrypt both when read and when
 * written. A bad value is printed and skipped, so a partly invalid file still yields an object
 * with the remaining fields.
 */
package de.torrono.firebird_konvertierungs_tool.lexikon.controller;

import de.torrono.core.crypt.GDICrypt;
import de.torrono.firebird_konvertierungs_tool.constants.CharsetConstants;
import de.torrono.firebird_konvertierungs_tool.lexikon.LexikonTxt;
import de.torrono.firebird_konvertierungs_tool.utils.FileUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Utilities, um die Lexikon.txt zu verwalten.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Deprecated
public class LexikonTxtMapper {

    /**
     * On reading these key names are compared ignoring case; on writing they are written exactly
     * as given here.
     */
    public static final String DATABASE_NAME = "DatabaseName";
    public static final String DB_USERNAME = "DBUserName";
    public static final String DB_PASSWORD = "DBPassword";
    public static final String DB_LC_TYPE = "DBLCType";
    public static final String DB_SQL_DIALECT = "DBSQLDialect";

    /**
     * Windows-style line ending written after every entry.
     */
    private static final String LINE_BREAK = "\r\n";

    /**
     * Parst den DatabaseName-Wert.
     *
     * @param builder Builder
     * @param value   Wert
     */
    private static void parseDatabaseName(@NonNull LexikonTxt.LexikonTxtBuilder builder, @NonNull String value) {
        // A value without a slash is ignored entirely, leaving host, port and database name unset.
        if (!value.isBlank() && value.contains("/")) {
            String host = null, port = null, pathName = null;
            String rest = value;

            // Host is everything before the first slash, port lies between it and the next colon,
            // and the path is all that follows that colon, later colons included:
            // "srv/3050:C:\db\x.fdb" gives host SRV, port 3050 and path C:\db\x.fdb.
            int pos = rest.indexOf("/");
            if (pos >= 0) {
                host = rest.substring(0, pos);
                if (pos < rest.length() - 1) {
                    rest = rest.substring(pos + 1);
                    pos = rest.indexOf(":");
                    // Without a colon after the slash, port and path stay null and only the host
                    // is set.
                    if (pos >= 0) {
                        port = rest.substring(0, pos);
                        if (pos < rest.length() - 1) {
                            rest = rest.substring(pos + 1);
                            pathName = rest;
                        }
                    }
                }
            }

            // The host is stored in upper case; a value starting with a slash gives an empty host.
            builder.host(Objects.nonNull(host) ? host.toUpperCase() : null);
            try {
                // A non-numeric port only prints a stack trace and leaves the port unset; the path
                // name is still stored below.
                if (Objects.nonNull(port)) {
                    int i = Integer.parseInt(port);
                    builder.port(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            builder.databaseName(pathName);
        }
    }

    /**
     * Parst der DBSQLDialect-Wert.
     *
     * @param builder Builder
     * @param value   Wert
     */
    private static void parseDBSQLDialect(@NonNull LexikonTxt.LexikonTxtBuilder builder, @NonNull String value) {
        try {
            int i = Integer.parseInt(value);
            builder.sqlDialect(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parst der DBCharSet-Wert.
     *
     * @param builder Builder
     * @param value   Wert
     */
    private static void parseDBCharSet(@NonNull LexikonTxt.LexikonTxtBuilder builder, @NonNull String value) {
        try {
            // The value is upper-cased before the enum lookup, so its case does not matter; an
            // unknown name leaves the charset unset.
            LexikonTxt.Charset charset = LexikonTxt.Charset.valueOf(value.toUpperCase());
            builder.charset(charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parst der DBUsername-Wert.
     *
     * @param builder Builder
     * @param value   Wert
     */
    private static void parseDBUserName(@NonNull LexikonTxt.LexikonTxtBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            // Blank values are skipped; writeToFile applies the same xorCrypt call when it writes
            // the value back.
            String decrypted = GDICrypt.xorCrypt(value);
            builder.username(decrypted);
        }
    }

    /**
     * Parst der DBPassword-Wert.
     *
     * @param builder Builder
     * @param value   Wert
     */
    private static void parseDBPassword(@NonNull LexikonTxt.LexikonTxtBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            String decrypted = GDICrypt.xorCrypt(value);
            builder.password(decrypted);
        }
    }

    /**
     * Liest die Lexikon.txt aus.
     *
     * @param path Pfad zur Lexikon.txt
     * @return Lexikon.txt-Datenobjekt
     * @throws IOException fehlerhafte Operationen
     */
    public static LexikonTxt readFromFile(@NonNull Path path)
            throws IOException {
        List<String> lines = FileUtils.readAllLines(path);
        LexikonTxt.LexikonTxtBuilder builder = LexikonTxt.builder();

        for (String line : lines) {
            // Only the first equals sign splits the line, so a value may itself contain equals
            // signs; lines without one, or ending right after it, are skipped without a message.
            int pos = line.indexOf("=");

            if (pos >= 0 && pos < line.length() - 1) {
                String key = line.substring(0, pos).trim();
                String value = line.substring(pos + 1).trim();

                if (key.equalsIgnoreCase(DATABASE_NAME)) {
                    parseDatabaseName(builder, value);
                } else if (key.equalsIgnoreCase(DB_SQL_DIALECT)) {
                    parseDBSQLDialect(builder, value);
                } else if (key.equalsIgnoreCase(DB_LC_TYPE)) {
                    parseDBCharSet(builder, value);
                } else if (key.equalsIgnoreCase(DB_USERNAME)) {
                    parseDBUserName(builder, value);
                } else if (key.equalsIgnoreCase(DB_PASSWORD)) {
                    parseDBPassword(builder, value);
                } else {
                    // Unknown keys are reported on standard error but do not stop the read.
                    System.err.printf("Unexpected value in \"Lexikon.txt\": %s=%s%n", key, value);
                }
            }
        }

        // Fields whose key was absent or could not be parsed stay as the builder holds them when
        // unset.
        return builder.build();
    }

    /**
     * Schreibt die Lexikon.txt.
     *
     * @param path        Pfad zur Lexikon.txt
     * @param lexikonTxt  Lexikon.txt-Datenobjekt
     * @throws IOException fehlerhafte Operationen
     */
    public static void writeToFile(@NonNull Path path, @NonNull LexikonTxt lexikonTxt)
            throws IOException {
        StringBuilder sb = new StringBuilder();

        // DatabaseName is written only when host, port and database name are all present, in the
        // same host/port:path form that parseDatabaseName splits up again.
        if (Objects.nonNull(lexikonTxt.getHost()) && !lexikonTxt.getHost().isBlank()
                && Objects.nonNull(lexikonTxt.getPort()) && Objects.nonNull(lexikonTxt.getDatabaseName())
                && !lexikonTxt.getDatabaseName().isBlank())
            sb.append(DATABASE_NAME).append("=")
                    .append(lexikonTxt.getHost()).append("/").append(lexikonTxt.getPort()).append(":").append(lexikonTxt.getDatabaseName())
                    .append(LINE_BREAK);
        // Null or blank credentials are left out rather than written as empty entries.
        if (Objects.nonNull(lexikonTxt.getUsername()) && !lexikonTxt.getUsername().isBlank()) {
            String encrypted = GDICrypt.xorCrypt(lexikonTxt.getUsername());
            sb.append(DB_USERNAME).append("=")
                    .append(encrypted)
                    .append(LINE_BREAK);
        }
        if (Objects.nonNull(lexikonTxt.getPassword()) && !lexikonTxt.getPassword().isBlank()) {
            String encrypted = GDICrypt.xorCrypt(lexikonTxt.getPassword());
            sb.append(DB_PASSWORD).append("=")
                    .append(encrypted)
                    .append(LINE_BREAK);
        }
        if (Objects.nonNull(lexikonTxt.getCharset()))
            sb.append(DB_LC_TYPE).append("=")
                    .append(lexikonTxt.getCharset())
                    .append(LINE_BREAK);
        if (Objects.nonNull(lexikonTxt.getSqlDialect()))
            sb.append(DB_SQL_DIALECT).append("=")
                    .append(lexikonTxt.getSqlDialect())
                    .append(LINE_BREAK);

        String fileContent = sb.toString();
        // CREATE with TRUNCATE_EXISTING replaces any earlier content completely; the text is
        // encoded with the WIN1252 charset constant.
        Files.writeString(path, fileContent, CharsetConstants.CHARSET_WIN1252, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

}
