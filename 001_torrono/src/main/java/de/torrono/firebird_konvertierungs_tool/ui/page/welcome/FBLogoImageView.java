package de.torrono.firebird_konvertierungs_tool.ui.page.welcome;

import de.torrono.firebird_konvertierungs_tool.utils.IconProvider;

import javafx.scene.image.ImageView;

/**
 * A {@link ImageView} that shows the Firebird logo.
 */

public class FBLogoImageView extends
                             ImageView {

    // Constants

    /**
     * {@link FBLogoImageView} singleton instance
     */
    public static final FBLogoImageView INSTANCE = new FBLogoImageView();

    // Constructors

    private FBLogoImageView() {
        super();
        this.setImage(IconProvider.FIREBIRD_LOGO);
        // With the ratio kept, the image fits inside a 128 by 128 box, so its longer side ends up
        // at 128.
        this.setPreserveRatio(true);
        this.setFitWidth(128);
        this.setFitHeight(128);
        this.setSmooth(true);
    }

}
