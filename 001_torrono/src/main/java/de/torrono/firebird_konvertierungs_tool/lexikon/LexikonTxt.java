/*
 * Holds the parsed Lexikon settings: server, database path, SQL dialect, charset and credentials.
 * Port and dialect are boxed and can stay null, and toBuilder copies an instance so single fields
 * can be changed.
 */
package de.torrono.firebird_konvertierungs_tool.lexikon;

import lombok.Builder;
import lombok.Data;

/**
 * Inhalt der Datei "Lexikon/Lexikon.txt".
 */
@Data
@Builder(toBuilder = true)
public class LexikonTxt {

    private String host;

    private Integer port;

    /**
     * Path of the database on the server, the part of DatabaseName after "host/port:".
     */
    private String databaseName;

    private Integer sqlDialect;

    private LexikonTxt.Charset charset;

    private String username;

    private String password;

    public enum Charset {
        WIN1252,
        UTF8
    }

}
