/*
 * Vertical box whose padding, spacing and alignment are set once, and whose add method appends a
 * child and sets its vertical grow priority in one call.
 */
package de.torrono.firebird_konvertierungs_tool.ui;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class ExtendedVBox extends VBox {

    public ExtendedVBox(Insets padding, double spacing, Pos alignment) {
        setPadding(padding);
        setSpacing(spacing);
        setAlignment(alignment);
        autosize();
    }

    public void add(Node node, Priority expandPriority) {
        getChildren().add(node);
        setVgrow(node, expandPriority);
    }
}
