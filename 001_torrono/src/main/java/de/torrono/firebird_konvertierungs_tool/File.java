/*
 * Holds one file read from disk: its path, the parsed content object, or the throwable raised
 * while reading it.
 */
package de.torrono.firebird_konvertierungs_tool;

import java.nio.file.Path;

import lombok.Data;

/**
 * Eine eingelesene Datei: ihr Pfad, ihr Inhalt als Datenobjekt und ein beim Einlesen aufgetretener Fehler.
 *
 * @param <T> Typ des Datenobjekts
 */
@Data
public class File<T> {

    protected Path path;

    /**
     * Stays null when reading failed; throwable then holds the cause.
     */
    protected T file;

    protected Throwable throwable;

}
