/*
 * Holds a read-only list of elements whose status glyphs can be changed by database path. setData
 * copies the elements into an internal list and shows the list it was given. updateDataStatus then
 * searches the internal copy. Both lists hold the same element objects, so a status change applies
 * to the displayed items.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_converter;

import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ListView;

public class DBConverterDatabaseTrennerPaneContent {
    /*
        Accordion mit Datenliste

        ___________
        ...
        ...
        ...
     */
    public final ListView<DBAccordionConverterElement> listView = new ListView<>();
    private final ObservableList<DBAccordionConverterElement> list = FXCollections.observableArrayList();

    public DBConverterDatabaseTrennerPaneContent() {
        listView.autosize();
        // Mouse and focus are turned off so the list only reports progress and cannot be clicked
        // or selected by the user.
        listView.setMouseTransparent(true);
        listView.setFocusTraversable(false);
        listView.setCellFactory(dbTrennenDataListView -> new DBAccordionConverterListCell());
        listView.getSelectionModel().selectFirst();
    }

    /**
     * setData must run before updateDataStatus. Until then the internal list is empty and no path
     * matches.
     */
    public void setData(ObservableList<DBAccordionConverterElement> elementList) {
        this.list.setAll(elementList);
        this.listView.setItems(elementList);
    }

    public void updateDataStatus(DatabaseConnectionInfo database, EDBConverterGlyphStatus status) {
        list.forEach(element -> {
            // The element text is compared with the exact database path string. Every element that
            // matches is updated, including duplicates.
            if(element.getText().equals(database.databasePath())) {
                element.setStatus(status);
            }
        });
    }

    public Node toUINode() {
        return this.listView;
    }
}
