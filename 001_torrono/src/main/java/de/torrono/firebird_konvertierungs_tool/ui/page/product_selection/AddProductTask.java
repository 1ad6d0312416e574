package de.torrono.firebird_konvertierungs_tool.ui.page.product_selection;

import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.product.controller.ProductController;

import java.nio.file.Path;

import javafx.concurrent.Task;

import lombok.AllArgsConstructor;

/**
 * A {@link Task} that searches for a {@link Product} by a given {@link Path}.
 */

@AllArgsConstructor
public class AddProductTask extends Task<Product> {

    // Properties

    /**
     * Path to product directory
     */
    private final Path path;

    // Methods

    @Override
    protected Product call() {
        // Runs on a background thread; the caller treats a null result as a directory that holds
        // no valid product.
        return ProductController.getByPath(this.path);
    }

}
