package de.torrono.firebird_konvertierungs_tool.product.controller;

import de.torrono.firebird_konvertierungs_tool.mandant.controller.ZeitMandantController;
import de.torrono.firebird_konvertierungs_tool.product.Zeit;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Product controller for Zeit. It creates a ZeitMandantController for the product and passes it to
 * the base class, so Zeit mandants are found through directories holding Mandant.txt.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ZeitController extends ProductController {

    public ZeitController(Zeit product) {
        // The base constructor takes the product from this mandant controller.
        super(new ZeitMandantController(product));
    }

}
