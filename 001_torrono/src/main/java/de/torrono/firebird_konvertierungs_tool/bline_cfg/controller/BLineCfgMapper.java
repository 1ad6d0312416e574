/*
 * Translates between the key=value text of BLine.cfg and a BlineCfg object. readFromFile sorts
 * four known keys into dedicated fields and keeps every other pair in otherProperties.
 * DatabaseName goes through DatabaseServerPathInfo, and the user name and password go through
 * GDICrypt.xorCrypt. writeToFile emits the same keys, applies the same xorCrypt call, and then
 * appends the other properties.
 */
package de.torrono.firebird_konvertierungs_tool.bline_cfg.controller;

import de.torrono.core.crypt.GDICrypt;
import de.torrono.firebird_konvertierungs_tool.bline_cfg.BlineCfg;
import de.torrono.firebird_konvertierungs_tool.constants.CharsetConstants;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseServerPathInfo;
import de.torrono.firebird_konvertierungs_tool.utils.FileUtils;
import de.torrono.firebird_konvertierungs_tool.utils.LocalhostUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class BLineCfgMapper {

    public static final String DATABASE_NAME = "DatabaseName";
    public static final String DB_USERNAME = "DBUserName";
    public static final String DB_PASSWORD = "DBPassword";
    public static final String LIBRARY_NAME = "LibraryName";

    /**
     * Every written line ends in CRLF.
     */
    private static final String LINE_BREAK = "\r\n";

    /**
     * A blank value leaves the config unchanged, so an empty entry never clears one set earlier. A
     * non-blank value sets host, port and database together from one parsed string.
     */
    private static void parseDatabaseName(@NonNull BlineCfg cfg, @NonNull String value) {
        if(!value.isBlank()) {
            DatabaseServerPathInfo info = DatabaseServerPathInfo.parse(value);
            cfg.getServerConnectionInfo().setHost(info.host());
            cfg.getServerConnectionInfo().setPort(info.port());
            cfg.setDatabase(info.databasePath());
        }
    }

    private static void parseDBUserName(@NonNull BlineCfg cfg, @NonNull String value) {
        if(!value.isBlank()) {
            String decrypted = GDICrypt.xorCrypt(value);
            cfg.getServerConnectionInfo().setUsername(decrypted);
        }
    }

    private static void parseDBPassword(@NonNull BlineCfg cfg, @NonNull String value) {
        if(!value.isBlank()) {
            String decrypted = GDICrypt.xorCrypt(value);
            cfg.getServerConnectionInfo().setPassword(decrypted);
        }
    }

    private static void parseLibraryName(@NonNull BlineCfg cfg, @NonNull String value) {
        if(!value.isBlank()) {
            cfg.setLibraryName(value);
        }
    }

    /**
     * Keys are matched ignoring case, values are trimmed, and a repeated key lets the later line
     * win. A line is skipped when it has no '=' or ends with it, so "DatabaseName=" is dropped.
     * "DatabaseName= " passes that test, trims to an empty value and is then ignored by
     * parseDatabaseName.
     */
    public static BlineCfg readFromFile(@NonNull Path path) throws IOException {
        List<String> lines = FileUtils.readAllLines(path);
        BlineCfg cfg = new BlineCfg();

        for(String line : lines) {
            int pos = line.indexOf("=");
            if(pos < 0 || pos >= line.length() - 1)
                continue;

            String key = line.substring(0, pos).trim();
            String value = line.substring(pos + 1).trim();

            if(key.equalsIgnoreCase(DATABASE_NAME)) {
                parseDatabaseName(cfg, value);
            } else if(key.equalsIgnoreCase(DB_USERNAME)) {
                parseDBUserName(cfg, value);
            } else if(key.equalsIgnoreCase(DB_PASSWORD)) {
                parseDBPassword(cfg, value);
            } else if(key.equalsIgnoreCase(LIBRARY_NAME)) {
                parseLibraryName(cfg, value);
            } else if(!key.isEmpty() && !value.isEmpty()) {
                cfg.getOtherProperties().put(key, value);
            } else {
                System.err.printf("Unexpected value in \"BLine.cfg\": %s=%s%n", key, value);
            }
        }

        // After all lines are read, a host that LocalhostUtils recognises as local is replaced by
        // LocalhostUtils.HOST_NAME. Writing the config back therefore stores that name instead of
        // the original spelling.
        if(LocalhostUtils.isLocalHost(cfg.getServerConnectionInfo().getHost()))
            cfg.getServerConnectionInfo().setHost(LocalhostUtils.HOST_NAME);
        return cfg;
    }

    /**
     * Output order is fixed: DatabaseName, DBUserName, DBPassword, LibraryName, then
     * otherProperties in the map's iteration order. Lines that had no '=' when read are not
     * reproduced.
     */
    public static void writeToFile(@NonNull Path path, @NonNull BlineCfg cfg) throws IOException {
        final StringBuilder sb = new StringBuilder();

        // DatabaseName is written only when host, a positive port and the database are all
        // present. With port 0 the entry is left out entirely.
        if(Objects.nonNull(cfg.getServerConnectionInfo().getHost()) && !cfg.getServerConnectionInfo().getHost().isBlank()
                && cfg.getServerConnectionInfo().getPort() > 0 && Objects.nonNull(cfg.getDatabase()) && !cfg.getDatabase().isBlank()) {
            DatabaseServerPathInfo info = DatabaseServerPathInfo.of(cfg.getServerConnectionInfo(), cfg.getDatabase());
            sb.append(DATABASE_NAME).append("=").append(info).append(LINE_BREAK);
        }
        if(Objects.nonNull(cfg.getServerConnectionInfo().getUsername()) && !cfg.getServerConnectionInfo().getUsername().isBlank()) {
            sb.append(DB_USERNAME).append("=").append(GDICrypt.xorCrypt(cfg.getServerConnectionInfo().getUsername())).append(LINE_BREAK);
        }
        if(Objects.nonNull(cfg.getServerConnectionInfo().getPassword()) && !cfg.getServerConnectionInfo().getPassword().isBlank()) {
            sb.append(DB_PASSWORD).append("=").append(GDICrypt.xorCrypt(cfg.getServerConnectionInfo().getPassword())).append(LINE_BREAK);
        }
        if(Objects.nonNull(cfg.getLibraryName()) && !cfg.getLibraryName().isBlank()) {
            sb.append(LIBRARY_NAME).append("=").append(cfg.getLibraryName()).append(LINE_BREAK);
        }
        cfg.getOtherProperties().forEach((k, v) -> sb.append(k).append("=").append(v).append(LINE_BREAK));

        final String fileContent = sb.toString();

        // CREATE together with TRUNCATE_EXISTING replaces any previous content, and the text is
        // encoded as Windows-1252.
        Files.writeString(path, fileContent, CharsetConstants.CHARSET_WIN1252, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

}
