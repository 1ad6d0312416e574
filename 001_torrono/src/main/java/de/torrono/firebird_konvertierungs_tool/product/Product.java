/*
 * Forms the abstract base for products. Subclasses supply the type and the minimum versions, while
 * this class holds the install path, the detected version and its error, the design text, lexikon
 * paths, database configs and the Mandant list. The status checks combine the version error, the
 * design text's load state and the per-Mandant flags.
 */
package de.torrono.firebird_konvertierungs_tool.product;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.LexikonTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.design.DesignTxt;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.product.controller.ProductController;
import de.torrono.firebird_konvertierungs_tool.product.ui.ProductUI;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class Product implements Comparable<Product> {

    protected final List<Mandant> mandanten = new ArrayList<>();
    protected final List<DatabaseConfig> databaseConfigs = new ArrayList<>();

    protected boolean selected;
    protected Path path;
    protected String exeName;
    protected Version version;
    protected Throwable versionThrowable;
    protected File<DesignTxt> designTxt;
    protected Path lexikonTxt;
    protected Path lexikonDB;
    protected LexikonTxtDatabaseConfig lexikonTxtDatabaseConfig;
    protected ProductController controller;
    protected ProductUI ui;

    public abstract EGDIProduct getType();

    /**
     * Selectable only when the version was read without error, the design text exists and loaded
     * cleanly, and at least one Mandant is error free and not yet updated, so an empty Mandant
     * list is never selectable.
     */
    public boolean isSelectable() {
        if (Objects.nonNull(versionThrowable)) {
            return false;
        }
        if (Objects.isNull(designTxt) || Objects.nonNull(designTxt.getThrowable())) {
            return false;
        }
        return mandanten.stream().anyMatch(m -> !m.hasError() && !m.isAlreadyUpdated());
    }

    public boolean hasError() {
        if (Objects.nonNull(versionThrowable)) {
            return true;
        }
        if (Objects.isNull(designTxt) || Objects.nonNull(designTxt.getThrowable())) {
            return true;
        }
        // Unlike isSelectable, an empty Mandant list on its own does not count as an error.
        return mandanten.stream().anyMatch(Mandant::hasError);
    }

    public boolean isAlreadyUpdated() {
        // allMatch is true on an empty stream, so a product without any Mandant counts as already
        // updated.
        return mandanten.stream().allMatch(Mandant::isAlreadyUpdated);
    }

    public abstract Version getMinProductVersion();

    public abstract Version getMinDataVersion();

    public String getTypText() {
        return "%s (%s)".formatted(getType().getFullName(), getVersion());
    }

    public List<Mandant> getMandantenWithoutError() {
        return mandanten.stream().filter(mandant -> !mandant.hasError()).toList();
    }

    public final boolean isProductVersionConvertible() {
        // A null minimum accepts any version, even an unknown one; otherwise a missing detected
        // version makes the product not convertible.
        Version minProductVersion = getMinProductVersion();
        if (Objects.isNull(minProductVersion)) {
            return true;
        }
        if (Objects.nonNull(version)) {
            return version.compareTo(minProductVersion) >= 0;
        }
        return false;
    }

    @Override
    public int compareTo(Product o) {
        if (Objects.isNull(o)) {
            return 1;
        }
        // Types compare in enum declaration order, so a BLINE product sorts before a FIBU one, and
        // two FIBU installs are ordered by path.
        return Comparator.comparing(Product::getType).thenComparing(Product::getPath).compare(this, o);
    }
}
