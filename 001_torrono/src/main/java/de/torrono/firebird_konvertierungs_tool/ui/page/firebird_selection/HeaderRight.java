/*
 * Header of the right column: a bold title, a line asking the user to choose the target server by
 * drag and drop, and a separator. It holds no state and no behaviour.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.Priority;

/**
 * <p>Contentbox für die rechte Seite.
 */
public class HeaderRight extends ExtendedVBox {

    private final Separator separator = new Separator();
    private final Label titleLabel = new Label("Zielserver");
    private final Label infoLabel = new Label("Auswahl des Zielservers per Drag & Drop");
    private final ExtendedHBox titleBox = new ExtendedHBox(Insets.EMPTY, 0, Pos.CENTER);


    /**
     * Same structure and title style as HeaderLeft, with the info label in the checkbox's place,
     * so the two column headers match.
     */
    public HeaderRight() {
        super(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER_LEFT);
        this.add(this.titleBox, Priority.NEVER);
        this.add(this.infoLabel, Priority.NEVER);
        this.add(this.separator, Priority.NEVER);
        this.titleBox.add(this.titleLabel, Priority.NEVER);
        this.titleLabel.setStyle("""
                -fx-font-size: 20;
                -fx-font-weight: bold;
                """);
    }
}
