package de.torrono.firebird_konvertierungs_tool.product;

import java.net.URL;
import java.util.Objects;

import javafx.scene.image.Image;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Enumeration of the known GDI products.
 */
@Getter
@RequiredArgsConstructor
public enum EGDIProduct {
    /**
     * Entries without a product class or design file name cannot be instantiated by
     * ProductController.getByPath, which only tries BLINE, ZEIT and FIBU.
     */
    ANLA("Anla.exe", "Anlagenbuchhaltung", "anla.png", "Anlagenbuchhaltung", null, null),
    BLINE("BLine.exe", "GDI-Business-Line", "bline.png", "Warenwirtschaft", BLine.class, "BLine_Design.txt"),
    FIBU("Fibu.exe", "GDI-Finanzbuchhaltung", "fibu.png", "Finanzbuchhaltung", Fibu.class, "BLine_Design.txt"),
    ZEIT("Zeiterfassung.exe", "Zeit", "pze.png", "Zeiterfassung", Zeit.class, "BLine_Design.txt"),
    KORE("Kore.exe", "GDI-Kostenrechnung", "kore.png", "Kostenrechnung", null, null),
    LOHN("Lohn.exe", "Lohn & Gehaltsprogramm", "lohn.png", "Lohn & Gehalt", null, null),
    /**
     * A null search string means this entry is never matched through exe metadata.
     */
    ZUKO("Zutrittskontrolle.exe", null, "zuko.png", "Zutrittskontrolle", null, null);

    private final String exeName;
    private final String fileMetaInfoSearch;
    private final String iconName;
    private final String fullName;
    private final Class<? extends Product> productClass;
    private final String designTxtFileName;
    /**
     * Not final, so Lombok leaves it out of the generated constructor; it is filled lazily by
     * getImage() and cached on the shared enum constant.
     */
    private Image image;

    /**
     * Retrieves and returns the image associated with the product. If the image has not been loaded yet, loads it from the specified resource.
     *
     * @return The image object associated with the product, or {@code null} if the resource cannot be found.
     */
    public Image getImage() {
        if (Objects.isNull(image)) {
            final URL url = getClass().getResource("/assets/product_icons/" + iconName);
            // If the icon resource is missing, nothing is cached and the lookup repeats on every
            // call.
            if (Objects.nonNull(url)) {
                image = new Image(url.toExternalForm());
            }
        }
        return image;
    }
}
