/*
 * Loads three application images from the classpath once, when the class is initialised, and
 * exposes them as static fields.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import java.util.Objects;

import javafx.scene.image.Image;

import lombok.experimental.UtilityClass;

@UtilityClass
public class IconProvider {
  public Image MAIN_ICON;
  public Image FIREBIRD_LOGO;

  public Image MINERVA_LOGO;

  static {
    // A missing resource leaves its field null instead of failing class initialisation, so callers
    // must check each image for null before using it.
    var mainIconLocation = IconProvider.class.getResource("/assets/brand_icons/gdi-stripes.png");
    if (Objects.nonNull(mainIconLocation)) {
      MAIN_ICON = new Image(mainIconLocation.toExternalForm());
    } else {
      MAIN_ICON = null;
    }
    var firebirdIconLocation = IconProvider.class.getResource("/assets/brand_icons/firebird-logo.png");
    if (Objects.nonNull(firebirdIconLocation)) {
      FIREBIRD_LOGO = new Image(firebirdIconLocation.toExternalForm());
    } else {
      FIREBIRD_LOGO = null;
    }
    var minervaIconLocation = IconProvider.class.getResource("/assets/product_icons/minerva.png");
    if (Objects.nonNull(minervaIconLocation)) {
      MINERVA_LOGO = new Image(minervaIconLocation.toExternalForm());
    } else {
      MINERVA_LOGO = null;
    }
  }
}
