/*
 * Builds the single page where the user picks the target Firebird server. Unselected servers
 * appear as cards in a scrollable left column, the chosen server sits in the right column, and an
 * arrow between them points from the list to the target. update() rebuilds both columns from the
 * shared server list in Data; it runs after the checkbox changes and after a server is added. The
 * next button first warns about servers without a password, then runs FBServerValidateTask on a
 * daemon thread and, once the task stops, either switches scene or shows the returned message.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.server.ui.ServerAuthDialog;
import de.torrono.firebird_konvertierungs_tool.ui.BaseScene;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;
import de.torrono.firebird_konvertierungs_tool.ui.page.db_selection.DBSelectionScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.product_selection.ProductSelectionScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeScene;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class FirebirdSelectionScene2 extends BaseScene {

    /**
     * The constructor is private, so navigation always targets this one instance.
     */
    public static final FirebirdSelectionScene2 INSTANCE = new FirebirdSelectionScene2();

    private static final Logger LOG = LogManager.getLogger(FirebirdSelectionScene2.class);

    private final ExtendedVBox pageBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10, UIConstants.SPACING_10, Pos.TOP_LEFT);

    private final ExtendedVBox serverFrame = new ExtendedVBox(Insets.EMPTY, 0, Pos.TOP_CENTER);

    private final ExtendedHBox columnsBox = new ExtendedHBox(UIConstants.PADDING_TRBL_10, UIConstants.SPACING_10, Pos.CENTER);

    private final Hyperlink addServerLink = new Hyperlink("Klicken Sie hier, um einen weiteren Server hinzuzufügen");

    private final ExtendedVBox leftColumn = new ExtendedVBox(Insets.EMPTY, UIConstants.SPACING_5, Pos.TOP_LEFT);
    private final ExtendedVBox rightColumn = new ExtendedVBox(Insets.EMPTY, UIConstants.SPACING_5, Pos.TOP_CENTER);
    /**
     * After update() this holds either one ServerCard for the first selected server or the shared
     * dropZone.
     */
    private final ExtendedVBox targetArea = new ExtendedVBox(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER);

    private final ExtendedVBox arrowBox = new ExtendedVBox(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER);

    private final ScrollPane scrollPane = new ScrollPane();

    /**
     * Emptied and refilled on every update() with one new ServerCard per listed server.
     */
    private final ExtendedVBox cardContainer = new ExtendedVBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.TOP_CENTER);

    private final Glyph arrowRight = new FontAwesomeGlyph(FontAwesome.Glyph.ARROW_RIGHT, Color.DARKGRAY);

    /**
     * The same DropZone instance is put back into targetArea whenever no server is selected.
     */
    private final DropZone dropZone = new DropZone();

    private final HeaderLeft headerLeft = new HeaderLeft();
    private final HeaderRight headerRight = new HeaderRight();


    private FirebirdSelectionScene2() {
        this.mainLayout.setCenter(this.pageBox);
        this.pageBox.add(this.serverFrame, Priority.ALWAYS);
        this.serverFrame.add(this.columnsBox, Priority.ALWAYS);
        this.serverFrame.add(this.addServerLink, Priority.NEVER);
        this.serverFrame.setBackground(UIConstants.WHITE_BACKGROUND);
        this.serverFrame.setBorder(new Border(new BorderStroke(Color.GAINSBORO, BorderStrokeStyle.SOLID, CornerRadii.EMPTY,
                BorderWidths.DEFAULT, Insets.EMPTY)));
        this.columnsBox.add(this.leftColumn, Priority.NEVER);
        this.columnsBox.add(this.arrowBox, Priority.ALWAYS);
        this.arrowBox.add(this.arrowRight, Priority.NEVER);
        // Top padding follows the left header's height, so the arrow lines up with the card area
        // instead of the header. For example, a 60px high header gives the arrow box 60px of top
        // padding.
        this.arrowBox.paddingProperty().bind(this.headerLeft.heightProperty().map(height -> new Insets((double) height, 0, 0, 0)));
        this.columnsBox.add(this.rightColumn, Priority.NEVER);
        this.arrowRight.setMinWidth(36);
        // Each side column gets half of the width left after the arrow. For example, an 836px wide
        // columnsBox with a 36px arrow gives each column 400px.
        this.leftColumn.prefWidthProperty().bind(this.columnsBox.widthProperty().subtract(arrowRight.widthProperty()).divide(2));
        this.rightColumn.prefWidthProperty().bind(this.columnsBox.widthProperty().subtract(arrowRight.widthProperty()).divide(2));
        this.rightColumn.add(this.headerRight, Priority.NEVER);
        this.rightColumn.add(this.targetArea, Priority.ALWAYS);
        this.leftColumn.add(this.headerLeft, Priority.NEVER);
        this.leftColumn.add(this.scrollPane, Priority.ALWAYS);
        // Triples the glyph's font size, while the minimum width set above reserves at least 36px
        // for it.
        this.arrowRight.setFontSize(this.arrowRight.getFontSize() * 3);
        this.columnsBox.setBackground(UIConstants.WHITE_BACKGROUND);
        this.cardContainer.setBackground(UIConstants.WHITE_BACKGROUND);
        // Toggling the checkbox only re-filters what is shown. The server list in Data stays
        // unchanged.
        this.headerLeft.getCheckBox().setOnAction(actionEvent -> {
            update();
        });
        this.scrollPane.setFitToWidth(true);
        this.scrollPane.setFitToHeight(true);
        this.scrollPane.setContent(this.cardContainer);
        this.scrollPane.setBackground(Background.EMPTY);
        // The dialog fills a fresh ServerInfo, which is checked and possibly added only once the
        // dialog is hidden.
        this.addServerLink.setOnAction(actionEvent -> {
            ServerInfo serverInfo = new ServerInfo();
            ServerAuthDialog serverAuthDialog = new ServerAuthDialog(serverInfo, true);
            serverAuthDialog.show();
            serverAuthDialog.setOnHidden(windowEvent -> {
                // The server is added only if the dialog left a non-blank host and no recorded
                // throwable, so a cancelled dialog or a failed connection adds nothing.
                if (Objects.nonNull(serverInfo.getServerConnectionInfo().getHost()) && !serverInfo.getServerConnectionInfo().getHost().isBlank() &&
                        Objects.isNull(serverInfo.getThrowable())) {
                    // Duplicates match on host, ignoring case, plus an equal port. "DBHOST" and
                    // "dbhost" on 3050 count as one server, while the same host on 3051 is
                    // accepted.
                    if (Data.getServers(existing -> existing.getServerConnectionInfo().getHost().equalsIgnoreCase(serverInfo.getServerConnectionInfo().getHost()) &&
                                    existing.getServerConnectionInfo().getPort() == serverInfo.getServerConnectionInfo().getPort())
                            .isEmpty()) {
                        // Builds a new list and passes it to Data.setServers instead of adding to
                        // the list that Data.getServers returned.
                        List<ServerInfo> servers = new ArrayList<>(Data.getServers());
                        servers.add(serverInfo);
                        Data.setServers(servers);
                        update();
                    } else {
                        new ServerAlreadyExistsAlert().show();
                    }
                }
            });
        });
        this.prevButton.getButton().setOnAction(actionEvent -> {
            UIUtils.changeScene(WelcomeScene.INSTANCE);
        });
        this.nextButton.getButton().setOnAction(actionEvent -> {
            // A null password counts as not logged in. For example, two such servers produce the
            // plural wording with "2 Servern".
            int countWithoutLogin = Data.getServers(serverInfo -> Objects.isNull(serverInfo.getServerConnectionInfo().getPassword())).size();
            boolean abort = countWithoutLogin > 0;
            if (abort) {
                String message = "Sie haben sich bei ";
                if (countWithoutLogin == 1) {
                    message += "einem Server nicht angemeldet. Sollte ";
                } else {
                    message += countWithoutLogin + " Servern nicht angemeldet. Sollte einer oder mehrere ";
                }
                message += "dieser Server später für die Konvertierung benötigt werden, wird diese fehlschlagen!\n";
                message += "Möchten Sie fortfahren?";
                Alert alert = new Alert(Alert.AlertType.WARNING, message, ButtonType.YES, ButtonType.NO);
                UIUtils.initAlert(alert);
                // Closing the warning without choosing a button gives an empty result, which maps
                // to NO and aborts.
                abort = !ButtonType.YES.equals(alert.showAndWait().orElse(ButtonType.NO));
            }

            if (!abort) {
                nextButton.startLoadingAnimation();
                // The button stays disabled while the task runs, so no second validation can
                // start, and the listener enables it again.
                nextButton.getButton().setDisable(true);
                FBServerValidateTask task = new FBServerValidateTask();
                // The listener reacts to running changing from true to false, which covers
                // success, failure and cancellation. Task updates this property on the JavaFX
                // application thread, so the scene change and the alerts here run on that thread.
                task.runningProperty().addListener((observableValue, wasRunning, isRunning) -> {
                    if (wasRunning && !isRunning) {
                        nextButton.stopLoadingAnimation();
                        nextButton.getButton().setDisable(false);
                        // A null value is read as every check having passed. A non-null value is
                        // the message to show.
                        if (Objects.isNull(task.getValue())) {
                            // Without any database configurations the database selection page is
                            // skipped and product selection comes next.
                            if (Data.getDbConfigs().isEmpty()) {
                                UIUtils.changeScene(ProductSelectionScene.INSTANCE);
                            } else {
                                UIUtils.changeScene(DBSelectionScene.INSTANCE);
                            }
                            for (ServerInfo server : Data.getServers()) {
                                LOG.info("Firebird Server {}/{} Version: {} wurde {} ausgewählt",
                                        server.getServerConnectionInfo().getHost(), server.getServerConnectionInfo().getPort(),
                                        server.getVersion(),
                                        server.isSelected() ? "" : "nicht");
                            }
                        } else {
                            Alert errorAlert = new Alert(Alert.AlertType.ERROR, task.getValue(), ButtonType.OK);
                            UIUtils.initAlert(errorAlert);
                            errorAlert.show();
                        }
                    }
                });
                Thread thread = new Thread(task);
                // Daemon thread, so a validation still running does not keep the JVM alive.
                thread.setDaemon(true);
                thread.start();
            }

        });
    }


    /**
     * <p>Aktualisiert die Komponenten gemäß den im Anwendungskontext vorhandenen Daten.
     */
    @Override
    public void update() {
        // The left list holds every unselected server while the checkbox is ticked, and otherwise
        // only unselected servers whose canBeHidden() is false. Selected servers never appear on
        // the left.
        boolean showAll = this.headerLeft.getCheckBox().isSelected();
        List<ServerInfo> serverList = Data.getServers(serverInfo -> {
            if (serverInfo.isSelected()) {
                return false;
            } else {
                if (showAll) {
                    return true;
                } else {
                    return !serverInfo.canBeHidden();
                }
            }
        });

        this.cardContainer.getChildren().clear();
        for (ServerInfo server : serverList) {
            this.cardContainer.add(new ServerCard(server), Priority.NEVER);
        }

        // Only the first selected server is shown on the right, even if Data holds more than one.
        // Validation still rejects two selections on the same host.
        Data.getServers(ServerInfo::isSelected).stream().findFirst().ifPresentOrElse(selectedServer -> {
            this.targetArea.add(new ServerCard(selectedServer), Priority.NEVER);
            ServerCard serverCard = new ServerCard(selectedServer);
            // setAll leaves exactly one card in the target area, replacing the drop zone or any
            // earlier card.
            this.targetArea.getChildren().setAll(serverCard);
            VBox.setVgrow(serverCard, Priority.NEVER);
        }, () -> {
            this.targetArea.getChildren().setAll(this.dropZone);
            // The drop zone grows to fill the right column, up to its own maximum height of 100.
            VBox.setVgrow(this.dropZone, Priority.ALWAYS);
        });
    }


}
