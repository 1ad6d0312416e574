/*
 * Records which scope the user chose when started from a product installation. The static field is
 * shared, mutable global state that any class can read or overwrite.
 */
package de.torrono.firebird_konvertierungs_tool;

/**
 * Auswahl beim Start aus einer Produktinstallation heraus (siehe WelcomeQuestionDialog): nur dieses
 * Produkt mit oder ohne Mandanten oder alle Produkte.
 */
public enum InitSelection {
    CURRENT_PRODUCT_WITH_MANDANTEN,
    CURRENT_PRODUCT_WITHOUT_MANDANTEN,
    ALL_PRODUCTS;

    /**
     * Antwort des Nutzers; null, solange nicht aus einer Produktinstallation gestartet wurde
     */
    public static InitSelection INIT_SELECTION = null;
}
