/*
 * Adds the accounting directory file to the shared product loading and makes finding that file a
 * condition for success.
 */
package de.torrono.firebird_konvertierungs_tool.product.controller;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.fibu.FibuGdi;
import de.torrono.firebird_konvertierungs_tool.fibu.controller.FibuDirectoryController;
import de.torrono.firebird_konvertierungs_tool.mandant.controller.FibuMandantController;
import de.torrono.firebird_konvertierungs_tool.product.Fibu;
import de.torrono.firebird_konvertierungs_tool.product.Product;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class FibuController extends ProductController {

    /**
     * Created per controller and not tied to the product; it is given the product path on each
     * read.
     */
    protected final FibuDirectoryController fibuDirectoryController = new FibuDirectoryController();

    public FibuController(Fibu product) {
        super(new FibuMandantController(product));
    }

    @Override
    protected boolean readFromDisk(Product product) throws IOException, InvocationTargetException,
            NoSuchMethodException, InstantiationException, IllegalAccessException {
        // Returns false when the common loading fails, when no directory file is found, or when
        // the product is not a Fibu; in the last two cases the fields set by the base class stay
        // on the product.
        if (super.readFromDisk(product)) {
            File<FibuGdi> fibuGdi = fibuDirectoryController.getByPath(product.getPath());
            if (Objects.isNull(fibuGdi)) return false;

            if (product instanceof Fibu fibu) {
                fibu.setFibuGdi(fibuGdi);
                return true;
            }
            return false;
        }
        return false;
    }
}
