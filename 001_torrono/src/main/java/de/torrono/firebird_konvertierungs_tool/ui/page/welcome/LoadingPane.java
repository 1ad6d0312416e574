package de.torrono.firebird_konvertierungs_tool.ui.page.welcome;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;
import de.torrono.firebird_konvertierungs_tool.ui.InfiniteRotateTransition;

import java.util.Objects;

import javafx.animation.RotateTransition;
import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Border;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

/**
 * A {@link HBox} that shows loading information.
 */

public class LoadingPane extends
                         HBox {

    // Constants

    /**
     * {@link LoadingPane} singleton instance
     */
    public static final LoadingPane INSTANCE = new LoadingPane();

    // Properties

    /**
     * Glyph for the loading icon
     */
    private final Glyph loadingGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.SPINNER);

    /**
     * Glyph for the check icon
     */
    private final Glyph checkGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.CHECK,
                                                          Color.GREEN);

    /**
     * Rotation transition for the loading icon
     */
    private final RotateTransition rotateTransition = InfiniteRotateTransition.newTransition(this.loadingGlyph);

    /**
     * Container for the {@link Label}s
     */
    private final ExtendedVBox vBox = new ExtendedVBox(Insets.EMPTY,
                                                       0d,
                                                       Pos.TOP_LEFT);

    /**
     * Primary text of this {@link LoadingPane}
     */
    private final Label mainText = new Label("Analysiere Umgebung");

    /**
     * Status information text of this {@link LoadingPane}
     */
    private final Label statusText = new Label("Initialisiere...");

    // Constructors

    private LoadingPane() {
        super();

        // Init UI

        this.getChildren().addAll(this.loadingGlyph, this.vBox);

        // Both glyphs share one size, so swapping them at index 0 does not shift the labels.
        this.loadingGlyph.setFontSize(18);
        this.checkGlyph.setFontSize(18);
        this.setAlignment(Pos.CENTER_LEFT);
        this.setSpacing(UIConstants.SPACING_10);
        this.setPadding(UIConstants.PADDING_TRBL_10);
        this.setBorder(Border.stroke(Color.LIGHTGRAY));
        this.setBackground(UIConstants.WHITE_BACKGROUND);

        this.mainText.setStyle("-fx-font-weight: bold;");

        this.vBox.add(this.mainText, Priority.NEVER);
        this.vBox.add(this.statusText, Priority.NEVER);

        // Add a listener, so when the message of the WelcomeTask changes 
        // the information text here changes as well
        WelcomeTask.INSTANCE.messageProperty().addListener((observable, oldValue, newValue) -> {
            // Task messages reach listeners on the FX thread, so the label can be set directly.
            this.statusText.setText(newValue);
        });
        WelcomeTask.INSTANCE.exceptionProperty().addListener((observableValue, oldValue, newValue) -> {
            // The exception property is null until the task fails, so only a real error replaces
            // the status text.
            if (Objects.nonNull(newValue)) {
                this.statusText.setText(newValue.getLocalizedMessage());
            }
        });

        // Start rotation transition for loading icon
        this.rotateTransition.playFromStart();

        // Add listener to check when the WelcomeTask is finished
        // and replace/stop components if needed
        WelcomeTask.INSTANCE.runningProperty().addListener((observable, oldValue, newValue) -> {
            // Only the change from running to not running counts. This happens on success, failure
            // or cancel; the check mark replaces the spinner on success only.
            if (oldValue && !newValue) {
                this.rotateTransition.stop();
                // Index 0 holds the loading glyph because it was added first.
                if (WelcomeTask.INSTANCE.getState() == Worker.State.SUCCEEDED) {
                    this.getChildren().set(0, this.checkGlyph);
                }
            }
        });
    }

}
