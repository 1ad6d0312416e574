/*
 * Lists the known product types with their executable name, meta-info search text, icon file,
 * display name, optional Product subclass and design text file name, and lazily loads each icon.
 * Lombok's constructor takes only the final fields, so the image cache is not a constructor
 * argument.
 */
package de.torrono.firebird_konvertierungs_tool.product;

import java.net.URL;
import java.util.Objects;

import javafx.scene.image.Image;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum EGDIProduct {

    /**
     * Constants with a null product class have no Product subclass here, and ZUKO has no meta-info
     * search text; ZEIT and BLINE share one design text file.
     */
    ANLA("Anla.exe", "Anlagenbuchhaltung", "anla.png", "Anlagenbuchhaltung", null, null),
    BLINE("BLine.exe", "GDI-Business-Line", "bline.png", "Warenwirtschaft", BLine.class, "BLine_Design.txt"),
    FIBU("Fibu.exe", "GDI-Finanzbuchhaltung", "fibu.png", "Finanzbuchhaltung", Fibu.class, "FIBU_Design.txt"),
    ZEIT("Zeiterfassung.exe", "Zeit", "pze.png", "Zeiterfassung", Zeit.class, "BLine_Design.txt"),
    KORE("Kore.exe", "GDI-Kostenrechnung", "kore.png", "Kostenrechnung", null, null),
    LOHN("Lohn.exe", "Lohn & Gehaltsprogramm", "lohn.png", "Lohn & Gehalt", null, null),
    ZUKO("Zutrittskontrolle.exe", null, "zuko.png", "Zutrittskontrolle", null, null);

    private final String exeName;
    private final String fileMetaInfoSearch;
    private final String iconName;
    private final String fullName;
    private final Class<? extends Product> productClass;
    private final String designTxtFileName;

    @Getter(AccessLevel.NONE)
    private Image image;

    public Image getImage() {
        // The icon is loaded from the classpath root once and cached on the shared enum constant;
        // if the resource is missing, null is returned and the lookup is retried on the next call.
        if (Objects.isNull(image)) {
            URL url = getClass().getResource("/assets/product_icons/" + iconName);
            if (Objects.nonNull(url)) {
                image = new Image(url.toExternalForm());
            }
        }
        return image;
    }

}
