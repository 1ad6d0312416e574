/*
 * Horizontal box whose padding, spacing and alignment are set once, and whose add method appends a
 * child and sets its horizontal grow priority in one call.
 */
package de.torrono.firebird_konvertierungs_tool.ui;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ExtendedHBox extends HBox {

    public ExtendedHBox(Insets padding, double spacing, Pos alignment) {
        setPadding(padding);
        setSpacing(spacing);
        setAlignment(alignment);
        autosize();
    }

    public void add(Node node, Priority expandPriority) {
        getChildren().add(node);
        setHgrow(node, expandPriority);
    }
}
