/*
 * Factory for endless spinner animations: each call returns a new, unstarted rotation bound to the
 * given node.
 */
package de.torrono.firebird_konvertierungs_tool.ui;

import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

import lombok.experimental.UtilityClass;

@UtilityClass
public class InfiniteRotateTransition {

    public RotateTransition newTransition(Node node) {
        RotateTransition rotateTransition = new RotateTransition();

        rotateTransition.setNode(node);
        // One full turn per second with linear timing, so cycles join without slowing at the seam;
        // the cycle count is infinite, so it runs until stopped.
        rotateTransition.setDuration(Duration.seconds(1));
        rotateTransition.setAutoReverse(false);
        rotateTransition.setByAngle(360);
        rotateTransition.setInterpolator(Interpolator.LINEAR);
        rotateTransition.setCycleCount(Timeline.INDEFINITE);

        return rotateTransition;
    }
}
