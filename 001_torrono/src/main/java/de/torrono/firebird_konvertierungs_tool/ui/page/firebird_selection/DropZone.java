/*
 * Shows a dashed, labelled placeholder that accepts a dragged ServerCard. On drop, it puts that
 * card in the zone's place inside the parent box and marks the card's server as selected. The
 * drag-over handler decides whether a move is offered, and the drop handler repeats the source and
 * parent checks before it changes the scene graph, so the two handlers have to stay in step.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * <p>Zone, welche die Bewegung und das Ablegen von {@link ServerCard}n angibt.
 */
public class DropZone extends ExtendedHBox {

    private final Label label = new Label("Zielserver hierher ziehen und ablegen ...");

    public DropZone() {
        super(Insets.EMPTY, UIConstants.SPACING_5, Pos.CENTER);
        add(label, Priority.NEVER);
        setBorder(new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.DASHED, new CornerRadii(5), BorderStroke.DEFAULT_WIDTHS)));
        // Caps the height at 100, so the zone stops growing there even when its parent gives it
        // ALWAYS grow priority.
        setMaxHeight(100d);
        // Prüft, ob das Drag-Event akzeptiert wird
        setOnDragOver(e -> {
            // A drag that starts on the zone itself is offered as a move, but the drop handler
            // below reports it as not completed.
            if (e.getGestureSource() == this) {
                e.acceptTransferModes(TransferMode.MOVE);
            } else {
                if (e.getGestureSource() instanceof ServerCard) {
                    ServerCard serverCard = (ServerCard) e.getGestureSource();
                    // A move is offered only when both the card and this zone sit in ExtendedVBox
                    // parents. Otherwise no transfer mode is accepted and the drop is refused.
                    if (serverCard.getParent() instanceof ExtendedVBox && getParent() instanceof ExtendedVBox)
                        e.acceptTransferModes(TransferMode.MOVE);
                }
            }
            // Consuming the event keeps it from bubbling up to the drag handlers of parent nodes.
            e.consume();
        });
        // Fügt, wenn das Element gedraggt wurde, die ServerCard in die Drag-Zone
        setOnDragDropped(e -> {
            if (e.getGestureSource() == this) {
                e.setDropCompleted(false);
            } else {
                if (e.getGestureSource() instanceof ServerCard) {
                    ServerCard serverCard = (ServerCard) e.getGestureSource();
                    Parent parent = getParent();
                    if (parent instanceof ExtendedVBox) {
                        ExtendedVBox parentBox = (ExtendedVBox) parent;
                        // setAll replaces every child of the parent, including this zone, with the
                        // card. JavaFX detaches the card from its old parent because a node can
                        // have only one parent.
                        parentBox.getChildren().setAll(serverCard);
                        VBox.setVgrow(serverCard, Priority.NEVER);
                        // The validation task later reads this selection flag when the user moves
                        // on.
                        serverCard.getServerInfo().setSelected(true);
                        e.setDropCompleted(true);
                    } else {
                        e.setDropCompleted(false);
                    }
                } else {
                    e.setDropCompleted(false);
                }
            }
            e.consume();
        });
    }
}
