/*
 * Builds a display-only accordion with four conversion steps in order: separate databases, backup,
 * restore and configuration changes. Only the separation pane has real content, a list from
 * ProductConverterDatabaseTrennerPaneContent. The other three panes get an empty VBox. The panes
 * are set up first and are then added to the accordion, with the first pane expanded.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

import de.torrono.firebird_konvertierungs_tool.ui.components.ExtAccordion;

import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

public class ProductConverterProcessAccordion {
    public final ExtAccordion accordion = new ExtAccordion();
    private final TitledPane databaseTrennenPane = new TitledPane();
    private final TitledPane databaseBackupPane = new TitledPane();
    private final TitledPane databaseRestorePane = new TitledPane();
    private final TitledPane configurationsFilesChangePane = new TitledPane();
    /**
     * Its list view becomes the content of the separation pane.
     */
    private final ProductConverterDatabaseTrennerPaneContent databaseTrennenPaneContent = new ProductConverterDatabaseTrennerPaneContent();

    public ProductConverterProcessAccordion() {
        initDatabaseTrennenPane();
        initDatabaseBackupPane();
        initDatabaseRestorePane();
        initConfigurationsFilesChangePane();
        // Runs last, so every pane has its title and content before it is added.
        initAccordion();
    }

    private void initDatabaseTrennenPane() {
        databaseTrennenPane.setText("Datenbanken Trennen");
        databaseTrennenPane.setContent(databaseTrennenPaneContent.toUINode());
    }

    private void initDatabaseBackupPane() {
        databaseBackupPane.setText("Datenbanken Backup");
        databaseBackupPane.setContent(new VBox());
    }

    private void initDatabaseRestorePane() {
        databaseRestorePane.setText("Datenbanken Restore");
        databaseRestorePane.setContent(new VBox());
    }

    private void initConfigurationsFilesChangePane() {
        configurationsFilesChangePane.setText("Konfigurationsdateien Anpassen");
        configurationsFilesChangePane.setContent(new VBox());
    }

    private void initAccordion() {
        // Mouse-transparent and not focus-traversable, so the user cannot open or close panes.
        accordion.setMouseTransparent(true);
        accordion.setFocusTraversable(false);

        accordion.getPanes().addAll(databaseTrennenPane, databaseBackupPane, databaseRestorePane, configurationsFilesChangePane);
        // Called after addAll, so at this point the first pane is the database separation pane.
        accordion.expandFirstPane();
    }
}
