/*
 * Wraps a button in a pane to add a spinner mode and an info icon shown while the button is
 * disabled. startLoadingAnimation saves the button's action, graphic, content display and size
 * limits, then shows a spinning glyph at a fixed size. stopLoadingAnimation puts the saved values
 * back, so calls should alternate between start and stop. When the button becomes disabled and
 * disabledInfoText is not blank, an info icon is attached at the top right, and clicking it opens
 * an alert with that text.
 */
package de.torrono.firebird_konvertierungs_tool.ui;

import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.util.Objects;

import javafx.animation.RotateTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import lombok.Getter;
import lombok.Setter;

import org.controlsfx.control.decoration.Decorator;
import org.controlsfx.control.decoration.GraphicDecoration;
import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class LoadingButton extends Pane {

    @Getter
    protected final Button button;

    protected final Glyph loadingGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.SPINNER, Color.STEELBLUE);

    protected final Glyph infoGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.INFO_CIRCLE, Color.STEELBLUE);

    protected final RotateTransition rotateTransition = InfiniteRotateTransition.newTransition(loadingGlyph);

    protected final GraphicDecoration infoDecoration = new GraphicDecoration(infoGlyph, Pos.TOP_RIGHT);

    protected final Alert alert = new Alert(Alert.AlertType.NONE, null, ButtonType.OK);

    /**
     * These backup fields hold the button's state from the last startLoadingAnimation until
     * stopLoadingAnimation restores it.
     */
    protected EventHandler<ActionEvent> eventHandlerBackup;

    protected Node graphicBackup;

    protected ContentDisplay contentDisplayBackup;

    protected double minWidthBackup;
    protected double widthBackup;
    protected double prefWidthBackup;
    protected double maxWidthBackup;

    protected double minHeightBackup;
    protected double heightBackup;
    protected double prefHeightBackup;
    protected double maxHeightBackup;

    @Getter
    @Setter
    protected String disabledInfoText;

    public LoadingButton(String text) {
        // The button is passed as the pane's only child, so index 0 is the button.
        super(new Button(text));

        button = (Button) getChildren().get(0);

        initButton();
    }

    public LoadingButton(String text, Node graphic) {
        super(new Button(text, graphic));

        button = (Button) getChildren().get(0);

        initButton();
    }

    protected void initButton() {
        alert.setHeaderText(null);
        UIUtils.initAlert(alert);

        alert.setTitle("GDI Firebird-Konverter - Information");
        alert.setResizable(false);

        // The text is read at click time, so later changes to disabledInfoText appear without
        // rebuilding the alert.
        infoGlyph.setOnMouseClicked(e -> {
            alert.setContentText(disabledInfoText);
            alert.show();
        });

        // Reacts only to changes of the disabled state. A null or blank text means no icon is
        // added, while enabling the button always removes it.
        button.disabledProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if (Objects.nonNull(disabledInfoText) && !disabledInfoText.isBlank()) {
                    Decorator.addDecoration(this, infoDecoration);
                }
            } else {
                Decorator.removeDecoration(this, infoDecoration);
            }
        });
    }

    public void startLoadingAnimation() {
        eventHandlerBackup = button.getOnAction();
        // Clearing the handler makes clicks do nothing while the spinner runs.
        button.setOnAction(null);

        minWidthBackup = button.getMinWidth();
        widthBackup = button.getWidth();
        prefWidthBackup = button.getPrefWidth();
        maxWidthBackup = button.getMaxWidth();

        minHeightBackup = button.getMinHeight();
        heightBackup = button.getHeight();
        prefHeightBackup = button.getPrefHeight();
        maxHeightBackup = button.getMaxHeight();

        // The spinner size is three quarters of the smaller side; for example, a 100 by 40 button
        // gets font size 30.
        var min = Math.min(widthBackup, heightBackup) * 0.75;

        loadingGlyph.setFontSize(min);

        graphicBackup = button.getGraphic();
        contentDisplayBackup = button.getContentDisplay();

        button.setGraphic(loadingGlyph);

        rotateTransition.playFromStart();

        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        // Pins min, pref and max to the current size so that swapping the text for the glyph does
        // not shrink the button.
        button.setMinSize(widthBackup, heightBackup);
        button.setPrefSize(widthBackup, heightBackup);
        button.setMaxSize(widthBackup, heightBackup);
    }

    public void stopLoadingAnimation() {
        button.setOnAction(eventHandlerBackup);

        eventHandlerBackup = null;

        button.setGraphic(graphicBackup);

        // Width and height are not set directly; layout derives them again from these restored
        // limits.
        button.setMinWidth(minWidthBackup);
        button.setPrefWidth(prefWidthBackup);
        button.setMaxWidth(maxWidthBackup);

        button.setMinHeight(minHeightBackup);
        button.setPrefHeight(prefHeightBackup);
        button.setMaxHeight(maxHeightBackup);

        rotateTransition.stop();

        button.setContentDisplay(contentDisplayBackup);
    }
}
