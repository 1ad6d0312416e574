/*
 * Shows the Firebird logo scaled into a 32 by 32 box, with an optional bold version label below it
 * whose tooltip carries the long version string. The label is not a child until showVersion is
 * called, and hideVersion detaches it again, so callers can switch it on and off as often as they
 * like.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.utils.IconProvider;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;

public class LogoPane extends ExtendedVBox {

    private final ImageView imageView = new ImageView(IconProvider.FIREBIRD_LOGO);
    private final Label label = new Label();
    private final Tooltip tooltip = new Tooltip();

    public LogoPane() {
        super(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER);

        imageView.setFitWidth(32);
        imageView.setFitHeight(32);
        imageView.setSmooth(true);
        imageView.setPreserveRatio(true);

        label.setTooltip(tooltip);
        label.setStyle("""
            -fx-font-size: 14;
            -fx-font-weight: bold;
            """);

        add(imageView, Priority.ALWAYS);
    }

    public void showVersion(String shortVersion, String longVersion) {
        // The contains check lets showVersion be called again just to refresh the texts, without
        // adding the label as a second child.
        if (!getChildren().contains(label)) {
            add(label, Priority.NEVER);
        }
        label.setText(shortVersion);
        tooltip.setText(longVersion);
    }

    public void hideVersion() {
        getChildren().remove(label);
    }
}
