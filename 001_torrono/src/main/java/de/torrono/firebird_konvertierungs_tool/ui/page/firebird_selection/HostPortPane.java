/*
 * Stacks two bold labels for a server's host and port. The labels start empty, and callers fill
 * them through the getters.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Priority;

/**
 * <p>Zeigt die Host- und Port-Daten eines Firebird Servers an.
 */
public class HostPortPane extends ExtendedVBox {

    public Label getHostLabel() {
        return hostLabel;
    }

    public Label getPortLabel() {
        return portLabel;
    }

    private final Label hostLabel = new Label();
    private final Tooltip hostTooltip = new Tooltip();

    private final Label portLabel = new Label();


    public HostPortPane() {
        super(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER_LEFT);
        this.add(hostLabel, Priority.NEVER);
        this.add(portLabel, Priority.NEVER);
        this.hostLabel.setStyle("-fx-font-weight: bold");
        this.hostLabel.setTooltip(hostTooltip);
        // Binding the tooltip to the label's text keeps it showing the current host, including
        // when a long host name is cut short in the label.
        this.hostTooltip.textProperty().bind(this.hostLabel.textProperty());
        this.portLabel.setStyle("-fx-font-weight: bold");
    }
}
