/*
 * Entry point that passes the command-line arguments to JavaFX, which creates and starts the
 * application class.
 */
package de.torrono.firebird_konvertierungs_tool;

import javafx.application.Application;

/**
 * Startklasse: JavaFX auf dem Klassenpfad braucht eine Hauptklasse, die nicht von
 * {@link Application} erbt.
 */
public class Launcher {

    public static void main(final String[] args) {
        Application.launch(FirebirdKonvertierungsToolApplication.class, args);
    }
}
