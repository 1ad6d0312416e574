/*
 * Helpers for the JavaFX screens: building styled alerts, converting colours to CSS strings,
 * centring a window and switching the scene of the application's primary stage. All alert
 * overloads end in the five-argument alert, which adds the shared stylesheet and the main icon.
 * The variant with a Runnable shows the dialog modally and runs the code only after OK.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import de.torrono.firebird_konvertierungs_tool.FirebirdKonvertierungsToolApplication;
import de.torrono.firebird_konvertierungs_tool.ui.BaseScene;

import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;

import lombok.experimental.UtilityClass;

/**
 * Hilfeklasse für die JavaFX Oberflächen
 *
 */
@UtilityClass
public class UIUtils {


    /**
     * Zeigt einen Alert an und führt den übergebenen Code aus, wenn der Nutzer OK wählt
     * 
     * @param alertType Typ des anzuzeigenen Alerts
     * @param headerText Header des Alerts 
     * @param contentText Text des Alerts
     * @param runnable Code, welcher ausgeführt werden soll wenn der Nutzer auf OK klickt
     */
    public void alert(Alert.AlertType alertType, String headerText, String contentText, Runnable runnable) {

        // Zeigt Alert und wartet bis Klick auf OK
        alert(alertType, "GDI Firebird-Konverter", headerText, contentText).showAndWait()
            .filter(ButtonType.OK::equals).ifPresent(buttonType -> runnable.run());

    }
    
    /**
     * Methode um eine Farbe in einen CSS Color-Tag String zu konvertieren
     * 
     * @param color Zu konvertierende Farbe
     * @return Gibt ein String in Hex wieder
     */
    public String convertColorToCSSHexString(Color color) {
        // Color.toString() yields 0x followed by eight lowercase hex digits for red, green, blue
        // and opacity, so Color.RED becomes 0xff0000ff and then #FF0000FF, a CSS colour with
        // alpha.
        return color.toString().replace("0x", "#").toUpperCase();
    }

    /**
     * Methode um Alert-Objekte korrekt zu erstellen
     * 
     * @param alertType Typ des anzuzeigenen Alerts
     * @param title Title des Alerts
     * @param headerText Header des Alerts 
     * @param contentText Text des Alerts
     * @param buttons Buttons, mit welchen der Alert versehen werden soll
     * @return Gibt ein Alert-Objekt wieder
     */
    public Alert alert(Alert.AlertType alertType, String title, String headerText, String contentText,
        ButtonType... buttons) {

        // With no buttons passed, the alert keeps the default buttons of its type, which the
        // Runnable and three-argument overloads rely on.
        var alert = new Alert(alertType, contentText, buttons);

        alert.setTitle(title);
        alert.setHeaderText(headerText);

        var dialogPane = alert.getDialogPane();
        // Negative infinity is Region.USE_PREF_SIZE, so the pane never shrinks below its preferred
        // height and long content text is not cut off.
        dialogPane.setMinHeight(Double.NEGATIVE_INFINITY);

        final var scene = dialogPane.getScene();

        // If the scene or its window is missing, that step is skipped and the alert is returned
        // without the stylesheet or icon.
        if (Objects.nonNull(scene)) {
            // Verwende custom Styling-Datei
            scene.getStylesheets().add(UIUtils.class.getResource("/assets/styles.css").toExternalForm());

            var window = scene.getWindow();

            // Ersetze standardmäßiges Window-Icon zu unserem GDI Icon
            if (Objects.nonNull(window))
                if (window instanceof Stage stage)
                    stage.getIcons().add(IconProvider.MAIN_ICON);

        }

        return alert;
    }

    /**
     * Methode um Alert-Objekte korrekt zu erstellen
     * 
     * @param alertType Typ des anzuzeigenen Alerts
     * @param headerText Header des Alerts 
     * @param contentText Text des Alerts
     * @return Gibt ein Alert-Objekt wieder
     */
    public Alert alert(Alert.AlertType alertType, String headerText, String contentText) {
        return alert(alertType, "GDI Firebird-Konverter", headerText, contentText);
    }

    /**
     * Methode um Alert-Objekte korrekt auszuführen
     * 
     * @param alert Alert, welcher initialisiert werden soll
     */
    @Deprecated
    public void initAlert(Alert alert) {
        // Applies the same three adjustments as the five-argument alert, each only when its part
        // exists.
        var dialogPane = alert.getDialogPane();

        Optional.ofNullable(dialogPane).map(Node::getScene)
        .ifPresent(scene -> scene.getStylesheets().add(UIUtils.class.getResource("/assets/styles.css").toExternalForm()));

        // Returning null from map empties the Optional, so a window that is not a Stage gets no
        // icon.
        Optional.ofNullable(dialogPane).map(Node::getScene).map(Scene::getWindow)
        .map(window -> {
            if (window instanceof Stage stage)
                return stage;
            return null;
        })
        .ifPresent(stage -> stage.getIcons().add(IconProvider.MAIN_ICON));

        Optional.ofNullable(dialogPane).ifPresent(pane -> pane.setMinHeight(Double.NEGATIVE_INFINITY));
    }

   

    
    /**
     * Setzt Fenster auf Primärmonitor zentriert
     * 
     * @param stage JavaFX Window-Objekt
     */
    public void centerOnScreen(Stage stage) {
        var rect = Screen.getPrimary().getBounds();
        // The stage must already have its width and height; for a 1920 by 1080 primary screen and
        // an 800 by 600 stage this gives x = 560 and y = 240, relative to the primary screen's
        // origin.
        var x = (rect.getWidth() - stage.getWidth()) / 2;
        var y = (rect.getHeight() - stage.getHeight()) / 2;

        stage.setX(x);
        stage.setY(y);

    }
    
    /**
     * Ändert die anzuzeige Scene
     * 
     * @param scene Scene, welche nun angezeigte werden soll
     */
    public void changeScene(BaseScene scene) {
        // update is called after the scene is attached to the primary stage, so it runs with the
        // new scene in place.
        FirebirdKonvertierungsToolApplication.PRIMARY_STAGE.setScene(scene);
        // Rufe Update Methode der Scene auf
        scene.update();

        FirebirdKonvertierungsToolApplication.PRIMARY_STAGE.hide();
        // The stage is hidden at once and shown again through runLater, so it reappears only after
        // the current event handling has returned.
        Platform.runLater(() -> FirebirdKonvertierungsToolApplication.PRIMARY_STAGE.show());
    }
}
