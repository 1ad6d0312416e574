/*
 * Models the BLINE product as a kind of Zeit, adding a BlineCfg file holder and requiring at least
 * version 3.9 for both the product and its data. Lombok generates accessors, and its equals and
 * toString include the superclass fields.
 */
package de.torrono.firebird_konvertierungs_tool.product;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.bline_cfg.BlineCfg;
import de.torrono.firebird_konvertierungs_tool.product.controller.BLineController;
import de.torrono.firebird_konvertierungs_tool.product.ui.BLineUI;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class BLine extends Zeit {

    protected File<BlineCfg> blineCfg;

    /**
     * The implicit superclass constructor runs first, so these two assignments replace any
     * controller or ui it set, binding both to this instance.
     */
    public BLine() {
        controller = new BLineController(this);
        ui = new BLineUI(this);
    }

    @Override
    public EGDIProduct getType() {
        return EGDIProduct.BLINE;
    }

    @Override
    public Version getMinProductVersion() {
        return Version.of(3, 9);
    }

    @Override
    public Version getMinDataVersion() {
        return Version.of(3, 9);
    }
}
