/*
 * Modal window for entering or changing host, port, username and password of a ServerInfo and
 * checking the login. Each field has a listener that writes every edit straight into the server's
 * connection info, so the object is already changed while typing, whether or not the login later
 * succeeds. Pressing the button runs FBUtils.checkServerInfo on a daemon thread; when that task
 * stops running the button is enabled again and the dialog closes if the server now has a version,
 * otherwise the error label is shown. Host and port can only be edited for a new server.
 */
package de.torrono.firebird_konvertierungs_tool.server.ui;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;
import de.torrono.firebird_konvertierungs_tool.ui.LoadingButton;
import de.torrono.firebird_konvertierungs_tool.utils.FBUtils;
import de.torrono.firebird_konvertierungs_tool.utils.IconProvider;

import java.util.Objects;

import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class ServerAuthDialog extends Stage {

    private final Label hostLabel = new Label("Server");
    private final Label portLabel = new Label("Port");
    private final Label usernameLabel = new Label("Benutzername");
    private final Label passwordLabel = new Label("Passwort");
    private final TextField hostTextField = new TextField();
    private final TextField portTextField = new TextField();
    private final TextField usernameTextField = new TextField();
    private final PasswordField passwordField = new PasswordField();
    private final ExtendedVBox vBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10, UIConstants.SPACING_10, Pos.TOP_LEFT);
    private final ExtendedHBox hostPortRow = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.TOP_LEFT);
    private final ExtendedVBox hostColumn = new ExtendedVBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.TOP_LEFT);
    private final ExtendedVBox portColumn = new ExtendedVBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.TOP_LEFT);
    private final ExtendedHBox buttonRow = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER_RIGHT);
    private final Scene scene = new Scene(vBox, Color.WHITESMOKE);
    private final Label errorLabel = new Label("Anmeldung fehlgeschlagen!");

    private final Glyph keyGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.KEY);
    private final LoadingButton button = new LoadingButton("Anmelden", keyGlyph);

    private final ServerInfo server;
    /**
     * When false, host and port are read-only and only credentials can be changed.
     */
    private final boolean newServer;

    public ServerAuthDialog(ServerInfo server, boolean newServer) {
        this.server = server;
        this.newServer = newServer;
        ServerConnectionInfo serverConnectionInfo = server.getServerConnectionInfo();

        setWidth(450d);
        setTitle("GDI Firebird-Konverter - Firebird Zugangsdaten");
        getIcons().add(IconProvider.MAIN_ICON);
        // Application modal, so other windows of the application take no input while it is open.
        initModality(Modality.APPLICATION_MODAL);
        setScene(scene);
        scene.getStylesheets().add(ServerAuthDialog.class.getResource("/assets/styles.css").toExternalForm());

        vBox.add(hostPortRow, Priority.NEVER);
        hostPortRow.add(hostColumn, Priority.ALWAYS);
        hostPortRow.add(portColumn, Priority.ALWAYS);
        hostColumn.add(hostLabel, Priority.NEVER);
        hostColumn.add(hostTextField, Priority.NEVER);
        portColumn.add(portLabel, Priority.NEVER);
        portColumn.add(portTextField, Priority.NEVER);
        vBox.add(usernameLabel, Priority.NEVER);
        vBox.add(usernameTextField, Priority.NEVER);
        vBox.add(passwordLabel, Priority.NEVER);
        vBox.add(passwordField, Priority.NEVER);

        vBox.add(errorLabel, Priority.NEVER);
        vBox.add(buttonRow, Priority.NEVER);
        buttonRow.add(button, Priority.NEVER);

        // Hidden but still managed, so the layout keeps the label's space and the window does not
        // resize when the error appears.
        errorLabel.setVisible(false);
        errorLabel.setTextFill(Color.RED);

        // Initial text is set before each listener is added, so filling the fields does not write
        // back into the server.
        hostTextField.setText(serverConnectionInfo.getHost());
        hostTextField.textProperty().addListener((observable, oldValue, newValue) -> server.getServerConnectionInfo().setHost(newValue));
        hostTextField.setEditable(newServer);
        // Tab navigation skips the host and port fields.
        hostTextField.setFocusTraversable(false);

        portTextField.setText(String.valueOf(serverConnectionInfo.getPort()));
        // only empty or integer input is accepted
        portTextField.setTextFormatter(new TextFormatter<>(change -> {
            if (change.isContentChange()) {
                if (change.getControlNewText().isEmpty()) {
                    return change;
                }
                try {
                    Integer.parseInt(change.getControlNewText());
                    return change;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return change;
        }));
        portTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // An empty field is the only text the formatter lets through that fails here, and
                // it sets port 0.
                int port = Integer.parseInt(newValue);
                server.getServerConnectionInfo().setPort(port);
            } catch (NumberFormatException e) {
                server.getServerConnectionInfo().setPort(0);
            }
        });
        portTextField.setEditable(newServer);
        portTextField.setFocusTraversable(false);

        usernameTextField.setText(serverConnectionInfo.getUsername());
        usernameTextField.textProperty().addListener((observable, oldValue, newValue) -> server.getServerConnectionInfo().setUsername(newValue));

        passwordField.setText(serverConnectionInfo.getPassword());
        passwordField.textProperty().addListener((observable, oldValue, newValue) -> server.getServerConnectionInfo().setPassword(newValue));

        // Pressing Enter in any field triggers the login.
        button.getButton().setDefaultButton(true);
        button.getButton().setOnAction(e -> {
            errorLabel.setVisible(false);
            button.startLoadingAnimation();
            // Disabled while the check runs so a second check cannot start in parallel.
            button.getButton().setDisable(true);

            Task task = new Task<Void>() {
                @Override
                protected Void call() {
                    // The task returns nothing; success is judged afterwards only by whether the
                    // server has a version.
                    FBUtils.checkServerInfo(server);
                    return null;
                }
            };

            // running turns from true to false whether the task succeeds, fails with an exception
            // or is cancelled, so this one listener covers every outcome; Task updates this
            // property on the JavaFX thread, so touching the controls here is allowed.
            task.runningProperty().addListener((observable, oldValue, newValue) -> {
                if (oldValue && !newValue) {
                    button.getButton().setDisable(false);
                    button.stopLoadingAnimation();
                    if (Objects.isNull(server.getVersion())) {
                        errorLabel.setVisible(true);
                    } else {
                        close();
                    }
                }
            });

            Thread thread = new Thread(task);
            // Daemon, so a check still running does not keep the application alive after its
            // windows close.
            thread.setDaemon(true);
            thread.start();
        });
    }
}
