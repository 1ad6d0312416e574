/*
 * Checks in the background whether the working directory is a directory named Java. If it is, the
 * task returns the product that ProductController finds in its parent directory; in every other
 * case it returns null. As a singleton JavaFX Task, it can be run only once.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.welcome;

import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.product.controller.ProductController;

import java.nio.file.Path;
import java.util.Objects;

import javafx.concurrent.Task;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A {@link Task} that checks, if the application has been started in a product installation.
 */

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class InProductTask extends
                           Task<Product> {

    // Constants

    /**
     * Logger for this class
     */
    private static final Logger LOG = LogManager.getLogger(InProductTask.class);

    /**
     * {@link InProductTask} singleton instance
     */
    public static final InProductTask INSTANCE = new InProductTask();

    // Methods

    @Override
    protected Product call() {
        try {
            // Resolving the empty path against the working directory gives the absolute working
            // directory.
            Path currentDir = Path.of("").toAbsolutePath();
            // endsWith compares whole name elements, so ".../Java" matches but ".../MyJava" does
            // not.
            if (!currentDir.endsWith("Java")) {
                return null;
            }
            Path productPath = currentDir.getParent();
            // A root directory has no parent.
            if (Objects.isNull(productPath)) {
                return null;
            }
            return ProductController.getByPath(productPath);
        } catch (Exception e) {
            LOG.error("Es konnte nicht geprüft werden, ob der ACME Firebird Konverter aus einer ACME Produktinstallation heraus gestartet wurde",
                      e);
            return null;
        }
    }

}
