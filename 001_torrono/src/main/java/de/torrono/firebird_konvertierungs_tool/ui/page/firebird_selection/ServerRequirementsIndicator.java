/*
 * Vertical checklist of three requirement labels for a server: the connection, the GDI edition,
 * and whether it can be chosen as target server. ServerCard sets their fulfilled values, while
 * this class sets their texts.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.Priority;

import lombok.Getter;

public class ServerRequirementsIndicator extends ExtendedVBox {

    @Getter
    private final RequirementLabel gdiEditionLabel = new RequirementLabel();

    @Getter
    private final RequirementLabel connectedLabel = new RequirementLabel();

    @Getter
    private final RequirementLabel selectableLabel = new RequirementLabel();

    public ServerRequirementsIndicator() {
        super(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER_LEFT);

        add(connectedLabel, Priority.NEVER);
        add(gdiEditionLabel, Priority.NEVER);
        add(selectableLabel, Priority.NEVER);

        // The text follows whether the GDI state is known: any non-null value shows "GDI Edition",
        // and null shows the variant with "(ab FB4)".
        gdiEditionLabel.textProperty().bind(gdiEditionLabel.fulfilledProperty().isNotNull().map(b -> b ? "GDI Edition" : "GDI Edition (ab FB4)"));
        connectedLabel.setText("Verbindung erfolgreich");
        selectableLabel.setText("Als Zielserver auswählbar");
    }
}
