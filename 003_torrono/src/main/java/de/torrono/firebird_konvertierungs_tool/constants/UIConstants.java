/*
 * Shared JavaFX layout values: uniform and top-less Insets paddings, two spacing amounts and a
 * white Background fill, all static and final for reuse across views.
 */
package de.torrono.firebird_konvertierungs_tool.constants;

import javafx.geometry.Insets;
import javafx.scene.layout.Background;
import javafx.scene.paint.Color;

public class UIConstants {

    public static final Insets PADDING_TRBL_10 = new Insets(10);
    public static final Insets PADDING_TRBL_5 = new Insets(5);

    public static final Insets PADDING_RBL = new Insets(0, 10, 10, 10);

    public static final double SPACING_10 = 10D;
    public static final double SPACING_5 = 5D;
    
    public static final Background WHITE_BACKGROUND = Background.fill(Color.WHITE);

}
