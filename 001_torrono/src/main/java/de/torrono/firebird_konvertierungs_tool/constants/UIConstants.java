package de.torrono.firebird_konvertierungs_tool.constants;

import javafx.geometry.Insets;
import javafx.scene.layout.Background;
import javafx.scene.paint.Color;

public class UIConstants {
    public static final Insets PADDING_TRBL_10 = new Insets(10);
    public static final Insets PADDING_TB_10_20 = new Insets(10, 0, 20, 0);
    public static final Insets PADDING_TRBL_5 = new Insets(5);
    public static final Insets PADDING_RBL = new Insets(0, 10, 10, 10);
    public static final double SPACING_10 = 10;
    public static final double SPACING_5 = 5;

    /** Fills the background white */
    public static final Background WHITE_BACKGROUND = Background.fill(Color.WHITE);
}
