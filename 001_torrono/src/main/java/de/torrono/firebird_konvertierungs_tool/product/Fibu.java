/*
 * Models the FIBU product, adding a FibuGdi file holder and wiring a FibuController and FibuUI to
 * each new instance. Its minimum product and data versions are both zero.
 */
package de.torrono.firebird_konvertierungs_tool.product;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.fibu.FibuGdi;
import de.torrono.firebird_konvertierungs_tool.product.controller.FibuController;
import de.torrono.firebird_konvertierungs_tool.product.ui.FibuUI;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class Fibu extends Product {

    protected File<FibuGdi> fibuGdi;

    public Fibu() {
        controller = new FibuController(this);
        ui = new FibuUI(this);
    }

    @Override
    public EGDIProduct getType() {
        return EGDIProduct.FIBU;
    }

    @Override
    public Version getMinProductVersion() {
        // Version.of(0) is still a non-null minimum, so isProductVersionConvertible returns false
        // while no version has been detected.
        return Version.of(0);
    }

    @Override
    public Version getMinDataVersion() {
        return Version.of(0);
    }
}
