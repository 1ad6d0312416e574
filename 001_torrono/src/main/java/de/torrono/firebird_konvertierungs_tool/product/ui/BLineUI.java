/*
 * UI part for BLine products; it only narrows the constructor argument to BLine.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui;

import de.torrono.firebird_konvertierungs_tool.product.BLine;

/**
 * Oberflächen-Teil einer GDI-Business-Line.
 */
public class BLineUI extends ProductUI {

    public BLineUI(BLine product) {
        super(product);
    }

}
