/*
 * Error dialog with a single OK button that tells the user the server is already in the selection;
 * UIUtils.initAlert runs before the title is set.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class ServerAlreadyExistsAlert extends Alert {

    public ServerAlreadyExistsAlert() {
        super(Alert.AlertType.ERROR, "Dieser Server befindet sich schon in der Auswahl!", ButtonType.OK);
        UIUtils.initAlert(this);
        setTitle("GDI Firebird-Konverter - Server hinzufügen");
    }
}
