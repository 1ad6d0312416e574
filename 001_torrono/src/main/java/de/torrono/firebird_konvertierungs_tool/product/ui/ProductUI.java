/*
 * Base UI holder that keeps a final reference to its product, set once through the generated
 * constructor.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui;

import de.torrono.firebird_konvertierungs_tool.product.Product;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Oberflächen-Teil eines Produkts; kennt das Produkt, zu dem er gehört.
 */
@Getter
@RequiredArgsConstructor
public class ProductUI {

    protected final Product product;

}
