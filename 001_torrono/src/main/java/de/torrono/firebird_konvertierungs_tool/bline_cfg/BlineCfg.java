/*
 * Holds the parsed BLine server configuration: connection data, database path, library name and
 * every other entry in file order. The two final fields are created empty and Lombok gives them no
 * setters, so callers fill them in place and their getters never return null.
 */
package de.torrono.firebird_konvertierungs_tool.bline_cfg;

import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * Inhalt der Datei "BLineServer/BLine.cfg".
 */
@Data
public class BlineCfg {

    /**
     * Host and port come from DatabaseName, the credentials from DBUserName and DBPassword.
     */
    private final ServerConnectionInfo serverConnectionInfo = new ServerConnectionInfo();

    /**
     * Keeps the order of the file, so unknown entries are written back as they were read.
     */
    private final Map<String, String> otherProperties = new LinkedHashMap<>();

    /**
     * Path of the database on the server, the part of DatabaseName after "host/port:".
     */
    private String database;

    private String libraryName;

}
