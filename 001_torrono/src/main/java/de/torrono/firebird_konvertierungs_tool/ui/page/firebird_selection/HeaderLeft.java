/*
 * Header of the left column: a bold title, the checkbox that decides whether hidable servers are
 * listed, and a separator line.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.Priority;

/**
 * <p>Viewbox für die linke Seite.
 */
public class HeaderLeft extends ExtendedVBox {


    private final Separator separator = new Separator();
    private final Label titleLabel = new Label("Serverübersicht");

    /**
     * The selection scene reads this checkbox's state in update() and attaches its action handler
     * through getCheckBox().
     */
    private final CheckBox checkBox = new CheckBox("Alle Server anzeigen");
    private final ExtendedHBox titleBox = new ExtendedHBox(Insets.EMPTY, 0, Pos.CENTER);


    public HeaderLeft() {
        super(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER_LEFT);
        this.add(this.titleBox, Priority.NEVER);
        this.add(this.checkBox, Priority.NEVER);
        this.add(this.separator, Priority.NEVER);
        this.titleBox.add(this.titleLabel, Priority.NEVER);
        this.titleLabel.setStyle("""
                -fx-font-size: 20;
                -fx-font-weight: bold;
                """);
        // Starts ticked, so the first update() lists every unselected server.
        this.checkBox.setSelected(true);
    }


    public CheckBox getCheckBox() {
        return this.checkBox;
    }
}
