/*
 * Wraps a display-only ListView of separation elements and uses ProductAccordionConverterListCell
 * to draw each one. setData swaps in the caller's list. updateDataStatus gives a new status to
 * every element whose text equals a database path.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;

import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ListView;

public class ProductConverterDatabaseTrennerPaneContent {

    public final ListView<ProductAccordionConverterElement> listView = new ListView<>();
    /**
     * Used only when the list view has no items list; nothing is ever added to it here, so an
     * update then does nothing.
     */
    private final ObservableList<ProductAccordionConverterElement> list = FXCollections.observableArrayList();

    public ProductConverterDatabaseTrennerPaneContent() {
        listView.autosize();
        // Mouse-transparent and not focus-traversable, so the list cannot be clicked or tabbed
        // into.
        listView.setMouseTransparent(true);
        listView.setFocusTraversable(false);
        //set custom cell
        listView.setCellFactory(dbTrennenDataListView -> new ProductAccordionConverterListCell());
        listView.getSelectionModel().selectFirst();
    }

    /**
     * The given list is used directly, so later changes to it show up in the list view.
     */
    public void setData(ObservableList<ProductAccordionConverterElement> elementList) {
        listView.setItems(elementList);
    }

    public void updateDataStatus(DatabaseConnectionInfo database, EProductConverterGlyphStatus status) {
        // update the elements shown in the list view
        Objects.requireNonNullElse(listView.getItems(), list).forEach(element -> {
            // Matching uses exact string equality with the path, so several elements with the same
            // path all get the status.
            if (element.getText().equals(database.databasePath()))
                element.setStatus(status);
        });
    }

    public Node toUINode() {
        return listView;
    }
}
