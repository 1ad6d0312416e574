/*
 * Lets the user enter credentials for one server and checks them in the background. A click copies
 * the inputs into the ServerInfo and runs FBUtils.checkServerInfo on a daemon thread. When the
 * check ends, the pane either runs the update callback or shows an error. The button stays
 * disabled while a check runs, so each pane has at most one check in progress.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;
import de.torrono.firebird_konvertierungs_tool.utils.FBUtils;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.Priority;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class LoginPane extends ExtendedHBox {

    private final ExtendedVBox fieldsBox = new ExtendedVBox(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER);

    private final Glyph glyph = new FontAwesomeGlyph(FontAwesome.Glyph.UNLOCK);
    private final Button button = new Button("Anmelden", glyph);

    private final Label usernameLabel = new Label("Benutzername");
    private final Label passwordLabel = new Label("Password");
    private final TextField usernameTextField = new TextField();
    private final PasswordField passwordField = new PasswordField();

    private final ExtendedHBox usernameHBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER);
    private final ExtendedHBox passwordHBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER);

    private final ServerInfo serverInfo;
    /**
     * Run after a successful check, for example to rebuild the page that shows this pane.
     */
    private final Runnable updateTrigger;


    public LoginPane(ServerInfo serverInfo, Runnable updateTrigger) {
        super(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER_LEFT);
        this.serverInfo = serverInfo;
        this.updateTrigger = updateTrigger;

        this.add(this.fieldsBox, Priority.NEVER);
        this.add(this.button, Priority.NEVER);

        this.fieldsBox.add(this.usernameHBox, Priority.NEVER);
        this.fieldsBox.add(this.passwordHBox, Priority.NEVER);

        this.usernameHBox.add(this.usernameLabel, Priority.NEVER);
        this.usernameHBox.add(this.usernameTextField, Priority.NEVER);

        this.passwordHBox.add(this.passwordLabel, Priority.NEVER);
        this.passwordHBox.add(this.passwordField, Priority.NEVER);
        this.button.setContentDisplay(ContentDisplay.TOP);
        this.button.setMinWidth(80);
        this.passwordLabel.setMinWidth(80);
        this.usernameLabel.setMinWidth(80);
        // Mindestbreite der Eingabefelder
        this.usernameTextField.setMinWidth(150);
        this.passwordField.setMinWidth(150);
        // Breiten angleichen
        this.passwordLabel.prefWidthProperty().bind(this.usernameLabel.widthProperty());
        this.button.setOnAction(actionEvent -> {

            // The trimmed user name and the password as typed are written into serverInfo before
            // the check and stay there whether or not it succeeds.
            this.serverInfo.getServerConnectionInfo().setUsername(this.usernameTextField.getText().trim());
            this.serverInfo.getServerConnectionInfo().setPassword(this.passwordField.getText());

            // Disabled before the task starts and enabled again in both the success and the
            // failure handler.
            this.button.setDisable(true);
            Task<Void> task = new Task<>() {
                @Override
                protected Void call() throws Exception {
                    // A problem stored in the ServerInfo's throwable is rethrown if it is an
                    // Exception, which moves the task to the failed state. A throwable that is not
                    // an Exception lets the task succeed.
                    FBUtils.checkServerInfo(serverInfo);
                    if (serverInfo.getThrowable() instanceof Exception e) {
                        throw e;
                    }
                    return null;
                }
            };
            // Task handlers run on the JavaFX application thread, so the UI can be changed here
            // directly.
            task.setOnSucceeded(workerStateEvent -> {
                this.button.setDisable(false);
                this.updateTrigger.run();
            });
            task.setOnFailed(workerStateEvent -> {
                this.button.setDisable(false);
                // Only the password is cleared, so the username stays for another attempt. The
                // alert shows the failed task's exception message.
                this.passwordField.clear();
                Alert alert = UIUtils.alert(Alert.AlertType.ERROR, "GDI Firebird-Konverter", "Anmeldung fehlgeschlagen",
                        task.getException().getMessage());
                alert.show();
            });
            Thread thread = new Thread(task);
            // Daemon thread, so a pending check does not keep the application from exiting.
            thread.setDaemon(true);
            thread.start();
        });
    }

    public Button getButton() {
        return this.button;
    }

}
