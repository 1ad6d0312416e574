/*
 * The Zeit product. Its constructor wires a ZeitController and a plain ProductUI, and it reports
 * the ZEIT type with minimum product and data versions of 0.
 */
package de.torrono.firebird_konvertierungs_tool.product;

import de.torrono.firebird_konvertierungs_tool.product.controller.ZeitController;
import de.torrono.firebird_konvertierungs_tool.product.ui.ProductUI;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Die Zeiterfassung. Ihre Mandanten halten je eine "Mandant.txt".
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class Zeit extends Product {

    public Zeit() {
        // A subclass constructor (BLine) runs after this one and replaces controller and UI.
        controller = new ZeitController(this);
        ui = new ProductUI(this);
    }

    @Override
    public EGDIProduct getType() {
        return EGDIProduct.ZEIT;
    }

    @Override
    public Version getMinProductVersion() {
        return Version.of(0);
    }

    @Override
    public Version getMinDataVersion() {
        return Version.of(0);
    }
}
