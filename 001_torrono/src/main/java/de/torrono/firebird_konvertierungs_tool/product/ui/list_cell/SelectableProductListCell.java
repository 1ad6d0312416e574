/*
 * Product cell with a leading checkbox that writes its state into the shown product and reflects
 * that product's selection and selectability.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.list_cell;

import de.torrono.firebird_konvertierungs_tool.product.Product;

import java.util.Objects;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class SelectableProductListCell extends ProductListCell {

    protected final CheckBox checkBox = new CheckBox();

    public SelectableProductListCell() {
        super();

        this.hBox.getChildren().add(0, this.checkBox);
        HBox.setHgrow(this.checkBox, Priority.NEVER);

        // Uses getItem() at change time, so a toggle updates whichever product the cell holds now.
        this.checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Product p = getItem();

            if (Objects.nonNull(p)) {
                p.setSelected(newValue);
            }
        });
    }

    @Override
    protected void updateItem(Product item, boolean empty) {
        // super.updateItem must run first: setting the checkbox below fires the listener, which
        // must see the new item, not the previous one.
        super.updateItem(item, empty);

        if (Objects.nonNull(item)) {
            this.checkBox.setSelected(item.isSelected());
            this.checkBox.setDisable(!item.isSelectable());
        }
    }
}
