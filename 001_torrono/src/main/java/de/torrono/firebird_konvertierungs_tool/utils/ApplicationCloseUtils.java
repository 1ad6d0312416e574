/*
 * Controls what happens when the user tries to close the main window by putting one of three
 * shared handlers on the primary stage. Consuming the WindowEvent cancels the close.
 * setOnCloseRequest replaces the previous handler, so the latest mode set wins. PRIMARY_STAGE must
 * already be set when setOnCloseRequest is called.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import de.torrono.firebird_konvertierungs_tool.FirebirdKonvertierungsToolApplication;

import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.stage.WindowEvent;

import lombok.val;

import static javafx.scene.control.ButtonType.NO;
import static javafx.scene.control.ButtonType.OK;
import static javafx.scene.control.ButtonType.YES;

public class ApplicationCloseUtils {

    /**
     * Asks for confirmation; the window closes only when YES is pressed.
     */
    private static final EventHandler<WindowEvent> warningCloseAction = e -> {
        val alert = new Alert(Alert.AlertType.WARNING, "", NO, YES);

        UIUtils.initAlert(alert);

        alert.setTitle("GDI Firebird-Konverter - Beenden");
        alert.setHeaderText("ACHTUNG");
        alert.setContentText("""
                    Das Abbrechen des Programms kann zu einer inkonsistenten Programmumgebung führen!
                    Wollen Sie das Programm wirklich beenden?
                    """.stripIndent());

        // showAndWait is empty when the dialog is dismissed without a button. Together with NO,
        // that leaves the Optional empty after the filter, so the close is cancelled.
        if (alert.showAndWait().filter(YES::equals).isEmpty()) {
            e.consume();
        }

    };

    /**
     * Only informs the user; the event is consumed whatever happens, so the window never closes in
     * this mode.
     */
    private static final EventHandler<WindowEvent> notAllowedCloseAction = e -> {
        val alert = new Alert(Alert.AlertType.WARNING, "", OK);

        UIUtils.initAlert(alert);

        alert.setTitle("GDI Firebird-Konverter - Beenden");
        alert.setHeaderText("ACHTUNG");
        alert.setContentText("Das Abbrechen des Programms ist aktuell nicht möglich!");

        alert.showAndWait();

        e.consume();
    };

    // Schließen ohne Rückfrage zulassen
    private static final EventHandler<WindowEvent> allowedCloseAction = e -> {
    };

    /**
     * Meant to be called on the FX application thread, because the handlers open modal dialogs
     * from the stage's event dispatch.
     */
    public static void setOnCloseAction (final ECloseAction closeAction) {
        val mainApplicationStage = FirebirdKonvertierungsToolApplication.PRIMARY_STAGE;

        switch (closeAction) {
            case WARNING -> mainApplicationStage.setOnCloseRequest(warningCloseAction);
            case NOT_ALLOWED -> mainApplicationStage.setOnCloseRequest(notAllowedCloseAction);
            case ALLOWED -> mainApplicationStage.setOnCloseRequest(allowedCloseAction);
        }
    }

    public enum ECloseAction {
        WARNING,
        NOT_ALLOWED,
        ALLOWED
    }

}
