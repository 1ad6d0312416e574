/*
 * Base for the tool's scenes. The root is a BorderPane whose bottom holds a button bar, with a log
 * button on the left and back and next buttons on the right. Subclasses fill the rest of the
 * layout, wire up the navigation buttons and implement update. The log button opens or raises one
 * shared log window.
 */
package de.torrono.firebird_konvertierungs_tool.ui;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.log.LogViewerStage;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

import lombok.Getter;

public abstract class BaseScene extends Scene {

    @Getter
    protected final BorderPane mainLayout;

    protected final BorderPane buttonBar = new BorderPane();

    protected final LoadingButton logButton = new LoadingButton("Protokoll");

    protected final LoadingButton prevButton = new LoadingButton("Zurück");
    protected final LoadingButton nextButton = new LoadingButton("Weiter");

    protected final ExtendedHBox leftButtonBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.TOP_LEFT);
    protected final ExtendedHBox rightButtonBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.TOP_LEFT);

    public BaseScene() {
        super(new BorderPane(), Color.WHITESMOKE);

        // Loads the stylesheet from the classpath; if the resource is absent, getResource returns
        // null and construction fails with a NullPointerException.
        getStylesheets().add(getClass().getResource("/assets/styles.css").toExternalForm());

        // The cast holds because the constructor passes a new BorderPane to super.
        mainLayout = (BorderPane) getRoot();

        mainLayout.setBottom(buttonBar);

        buttonBar.setPadding(UIConstants.PADDING_RBL);

        leftButtonBox.add(logButton, Priority.NEVER);

        rightButtonBox.add(prevButton, Priority.NEVER);
        rightButtonBox.add(nextButton, Priority.NEVER);

        buttonBar.setLeft(leftButtonBox);
        buttonBar.setRight(rightButtonBox);

        // LoadingButton shows this text through an info icon whenever the next button is disabled.
        nextButton.setDisabledInfoText("Ihre Eingaben werden gerade verarbeitet. Bitte warten Sie bis der Prozess abgeschlossen ist!");

        // Shows the log window only if it is hidden, then always brings it forward, so a click
        // also raises it when it is already open behind other windows.
        logButton.getButton().setOnAction(e -> {
            if (!LogViewerStage.INSTANCE.isShowing()) {
                LogViewerStage.INSTANCE.show();
            }

            LogViewerStage.INSTANCE.toFront();
        });
    }

    public abstract void update();
}
