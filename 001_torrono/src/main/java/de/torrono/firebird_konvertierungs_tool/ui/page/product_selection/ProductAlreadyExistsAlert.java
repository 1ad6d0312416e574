/*
 * Shows an error alert with a single OK button, telling the user that the chosen product
 * installation is already in the selection list.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_selection;

import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class ProductAlreadyExistsAlert extends
                                       Alert {


    public ProductAlreadyExistsAlert() {
        super(AlertType.ERROR,
              "Diese Produktinstallation befindet sich schon in der Auswahl!",
              ButtonType.OK);
        UIUtils.initAlert(this);
        this.setTitle("ACME Firebird-Konverter - Produkt hinzufügen");
    }

}
