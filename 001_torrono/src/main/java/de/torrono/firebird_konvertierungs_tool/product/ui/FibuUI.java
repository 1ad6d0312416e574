/*
 * UI part for Fibu products; it only narrows the constructor argument to Fibu.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui;

import de.torrono.firebird_konvertierungs_tool.product.Fibu;

/**
 * Oberflächen-Teil einer GDI-Finanzbuchhaltung.
 */
public class FibuUI extends ProductUI {

    public FibuUI(Fibu product) {
        super(product);
    }

}
