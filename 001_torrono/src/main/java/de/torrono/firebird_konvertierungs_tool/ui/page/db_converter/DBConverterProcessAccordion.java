/*
 * Assembles a read-only accordion of four titled panes for the conversion stages: disconnecting
 * databases, backup, restore and configuration changes. The first pane holds a
 * DBConverterDatabaseTrennerPaneContent list, and the other three each get a new VBox. The
 * constructor titles and fills each pane with its own init method and assembles the accordion
 * last.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_converter;

import de.torrono.firebird_konvertierungs_tool.ui.components.ExtAccordion;

import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

public class DBConverterProcessAccordion {
    /*
        Accordion mit untenliegenden Pans

        _____________________________
        |Datenbanken trennen       _|
        |backup                     |
        |restore                   _|
        |Konfigurationsänderungen  _|
    */

    public final ExtAccordion accordion = new ExtAccordion();

    private final TitledPane databaseTrennenPane = new TitledPane(),
            databaseBackupPane = new TitledPane(),
            databaseRestorePane = new TitledPane(),
            configurationsFilesChangePane = new TitledPane();

    private final DBConverterDatabaseTrennerPaneContent databaseTrennenPaneContent = new DBConverterDatabaseTrennerPaneContent();

    public DBConverterProcessAccordion() {
        this.initDatabaseTrennenPane();
        this.initDatabaseBackupPane();
        this.initDatabaseRestorePane();
        this.initConfigurationsFilesChangePane();
        // initAccordion has to run last because it adds the panes that the earlier calls have
        // titled and filled.
        this.initAccordion();
    }

    private void initDatabaseTrennenPane() {
        this.databaseTrennenPane.setText("Datenbanken Trennen");
        // The list node is created by the content object, and only that object can later update
        // row statuses inside this pane.
        this.databaseTrennenPane.setContent(this.databaseTrennenPaneContent.toUINode());
    }

    private void initDatabaseBackupPane() {
        this.databaseBackupPane.setText("Datenbanken Backup");
        this.databaseBackupPane.setContent(new VBox());
    }

    private void initDatabaseRestorePane() {
        this.databaseRestorePane.setText("Datenbanken Restore");
        this.databaseRestorePane.setContent(new VBox());
    }

    private void initConfigurationsFilesChangePane() {
        this.configurationsFilesChangePane.setText("Konfigurationsdateien Anpassen");
        this.configurationsFilesChangePane.setContent(new VBox());
    }

    private void initAccordion() {
        // With mouse and focus turned off, the user cannot collapse or switch panes, so the
        // accordion only displays where the process stands.
        this.accordion.setMouseTransparent(true);
        this.accordion.setFocusTraversable(false);
        this.accordion.getPanes().addAll(this.databaseTrennenPane,
                this.databaseBackupPane,
                this.databaseRestorePane,
                this.configurationsFilesChangePane);

        // This runs after the panes are added, so there is a first pane to expand.
        this.accordion.expandFirstPane();
    }
}
