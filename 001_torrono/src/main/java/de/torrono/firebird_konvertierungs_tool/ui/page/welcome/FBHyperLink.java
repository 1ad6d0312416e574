/*
 * A singleton link labelled "Firebird" that opens the Firebird project website in the system
 * browser when clicked.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.welcome;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import javafx.scene.control.Hyperlink;

/**
 * A {@link Hyperlink} that links to Firebird.
 */

public class FBHyperLink extends
                         Hyperlink {

    // Constants

    /**
     * {@link FBHyperLink} singleton instance
     */
    public static final FBHyperLink INSTANCE = new FBHyperLink();

    // Constructors

    private FBHyperLink() {
        super("Firebird");

        this.setOnAction(e -> {
            // Nothing happens where Desktop is unsupported, and an IOException from browse is only
            // printed to standard error.
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(URI.create("https://firebirdsql.org/"));
                } catch (IOException ex) {
                    System.err.println(ex.getMessage());
                }
            }
        });
    }

}
