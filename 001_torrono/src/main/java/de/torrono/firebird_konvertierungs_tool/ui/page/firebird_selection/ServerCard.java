/*
 * Renders one ServerInfo as a draggable card: the logo and version, the host and port, and then a
 * login form, a requirements checklist or an error message. update decides which of these is a
 * child; it runs once in the constructor and is also handed to LoginPane as a callback. A drop
 * onto a card in a different ExtendedVBox swaps the two cards and their selected flags. A scale
 * animation plays whenever the card gains or loses a parent.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;

import javafx.animation.ScaleTransition;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

@Log4j2
public class ServerCard extends ExtendedHBox {

    /**
     * The outline is grey normally and steel blue while the pointer hovers, through the binding in
     * the constructor.
     */
    private static final Border BORDER = new Border(new BorderStroke(Color.GAINSBORO, BorderStrokeStyle.SOLID, new CornerRadii(5), BorderWidths.DEFAULT));
    private static final Border BORDER_SELECTED = new Border(new BorderStroke(Color.STEELBLUE, BorderStrokeStyle.SOLID, new CornerRadii(5), BorderWidths.DEFAULT));

    private final Glyph errorGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.EXCLAMATION_CIRCLE, Color.RED);

    private final HostPortPane hostPortPane = new HostPortPane();
    private final LoginPane loginPane;
    private final ServerRequirementsIndicator indicator = new ServerRequirementsIndicator();
    private final Label exceptionLabel = new Label();

    @Getter
    private final ServerInfo serverInfo;

    private final LogoPane logoPane = new LogoPane();

    /**
     * Both the attach and the detach animation use this object, and each sets its own from and to
     * values before playFromStart.
     */
    private final ScaleTransition transition = new ScaleTransition(Duration.millis(250), this);

    public ServerCard(ServerInfo serverInfo) {
        super(UIConstants.PADDING_TRBL_10, 20, Pos.CENTER_LEFT);

        this.serverInfo = serverInfo;

        loginPane = new LoginPane(serverInfo, this::update);

        borderProperty().bind(hoverProperty().map(b -> b ? BORDER_SELECTED : BORDER));
        setBackground(new Background(new BackgroundFill(Color.rgb(250, 250, 250), new CornerRadii(5), Insets.EMPTY)));

        add(logoPane, Priority.NEVER);
        add(hostPortPane, Priority.NEVER);
        add(new Separator(Orientation.VERTICAL), Priority.NEVER);

        errorGlyph.setFontSize(24);

        // The indicator is only shown once a version is known, which requires a working
        // connection, so the connected requirement is fixed to fulfilled.
        indicator.getConnectedLabel().setFulfilled(true);

        exceptionLabel.setGraphic(errorGlyph);
        exceptionLabel.setGraphicTextGap(10);
        exceptionLabel.setWrapText(true);
        exceptionLabel.setMaxWidth(400);

        transition.setCycleCount(1);
        transition.setAutoReverse(false);

        parentProperty().addListener((observable, oldValue, newValue) -> {

            // Attaching to a parent grows the card from 75% to full size over 250 ms; detaching
            // shrinks it back to 75%.
            if (isNull(oldValue) && nonNull(newValue)) {

                transition.setFromX(0.75);
                transition.setFromY(0.75);

                transition.setToX(1.0);
                transition.setToY(1.0);

                transition.playFromStart();
            }

            if (nonNull(oldValue) && isNull(newValue)) {
                transition.setFromX(1.0);
                transition.setFromY(1.0);

                transition.setToX(0.75);
                transition.setToY(0.75);

                transition.playFromStart();
            }
        });

        // The move cursor appears only for selectable servers; the same isSelectable check guards
        // the start of a drag and the drag-over acceptance.
        setOnMouseEntered(e -> {
            if (serverInfo.isSelectable()) {
                setCursor(Cursor.MOVE);
            } else {
                setCursor(Cursor.DEFAULT);
            }
        });

        setOnDragDetected(e -> {
            if (serverInfo.isSelectable()) {
                Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);
                ClipboardContent content = new ClipboardContent();
                content.putString(serverInfo.getServerConnectionInfo().toString());
                dragboard.setContent(content);
            }
        });

        setOnDragOver(e -> {
            if (serverInfo.isSelectable()) {
                // A drag over the source card itself is accepted, and so is a card coming from a
                // different ExtendedVBox. A card from the same container gets no transfer mode, so
                // no drop is offered there.
                if (e.getGestureSource() == this) {
                    e.acceptTransferModes(TransferMode.MOVE);
                } else {
                    if (e.getGestureSource() instanceof ServerCard serverCard) {
                        if (serverCard.getParent() instanceof ExtendedVBox parent) {
                            if (getParent() instanceof ExtendedVBox selfParent) {
                                if (parent != selfParent) {
                                    e.acceptTransferModes(TransferMode.MOVE);
                                }
                            }
                        }
                    }
                }
            }
            e.consume();
        });

        setOnDragDropped(e -> {

            if (e.getGestureSource() == this) {
                // Dropping a card onto itself ends the gesture as not completed, and nothing
                // moves.
                e.setDropCompleted(false);
            } else {
                if (e.getGestureSource() instanceof ServerCard serverCard) {
                    if (serverCard.getParent() instanceof ExtendedVBox parent) {
                        if (getParent() instanceof ExtendedVBox selfParent) {
                            if (parent != selfParent) {

                                // swap both cards between their lists and exchange their selection state
                                parent.add(this, Priority.NEVER);
                                selfParent.add(serverCard, Priority.NEVER);

                                // The flag is saved before it is overwritten, as in any swap. For
                                // example, if this card is selected and the other is not, this
                                // card ends up unselected and the other selected.
                                final boolean wasSelected = getServerInfo().isSelected();

                                getServerInfo().setSelected(serverCard.getServerInfo().isSelected());
                                serverCard.getServerInfo().setSelected(wasSelected);

                                e.setDropCompleted(true);
                            }
                        }
                    }
                }
            }
            e.consume();
        });

        setOnMouseDragged(e -> {
            // Asking for drag detection on every mouse drag makes the drag-detected handler above
            // fire as soon as the mouse moves with the button held down.
            e.setDragDetect(true);
        });

        // Builds the first layout from the ServerInfo; without this call, neither the login pane,
        // the indicator nor the error label would be added.
        update();
    }

    /**
     * Picks one of three states from ServerInfo. A throwable shows the error label. If there is
     * none, a known version shows the requirements indicator and the version text; otherwise the
     * login pane is shown. Host, port and the selectable requirement are refreshed in every state.
     */
    private void update() {
        hostPortPane.getHostLabel().setText(serverInfo.getServerConnectionInfo().getHost());
        hostPortPane.getPortLabel().setText(String.valueOf(serverInfo.getServerConnectionInfo().getPort()));
        indicator.getSelectableLabel().setFulfilled(serverInfo.isSelectable());

        if (isNull(serverInfo.getThrowable())) {

            getChildren().remove(exceptionLabel);

            if (nonNull(serverInfo.getVersion())) {

                getChildren().removeAll(loginPane);
                if (!getChildren().contains(indicator)) {
                    add(indicator, Priority.NEVER);
                }

                // A null value here leaves the GDI requirement unknown, and the binding in
                // ServerRequirementsIndicator then changes its text.
                indicator.getGdiEditionLabel().setFulfilled(serverInfo.getGdiSystemUserAvailable());

                logoPane.showVersion(serverInfo.getVersion().onlyMajorMinor().toString(), serverInfo.getVersion().getFullVersion());

            } else {
                logoPane.hideVersion();
                getChildren().remove(indicator);
                add(loginPane, Priority.NEVER);
            }
        } else {
            logoPane.hideVersion();
            getChildren().removeAll(indicator, loginPane);
            if (!getChildren().contains(exceptionLabel)) {
                add(exceptionLabel, Priority.NEVER);
            }
            // The throwable's localized message becomes the visible error text.
            exceptionLabel.setText(serverInfo.getThrowable().getLocalizedMessage());
        }
    }

}
