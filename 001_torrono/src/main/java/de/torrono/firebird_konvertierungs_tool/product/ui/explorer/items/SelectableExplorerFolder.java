/*
 * Folder row with a leading checkbox whose changes go to a consumer set by bindSelectedState; rows
 * given a non-empty error list get a disabled checkbox.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

import org.controlsfx.glyphfont.FontAwesome;

public class SelectableExplorerFolder extends ExplorerItem {

    protected final CheckBox checkBox = new CheckBox();
    protected Consumer<Boolean> setter;

    public SelectableExplorerFolder(int indentCount) {
        super(indentCount);
        typeGlyph.setIcon(FontAwesome.Glyph.FOLDER);
        typeGlyph.setColor(Color.rgb(248, 215, 117));

        // The checkbox has no rank in getChildrenOrder, so it gets 0 and stays first after every
        // reorder.
        getChildren().add(0, checkBox);
        HBox.setHgrow(checkBox, Priority.NEVER);

        // Fires only when the value changes, setSelected included; with no consumer bound yet the
        // change is not passed on.
        this.checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(Objects.nonNull(this.setter)){
                this.setter.accept(newValue);
            }
        });
    }

    public void setSelected(boolean selected){
        this.checkBox.setSelected(selected);
    }

    public void bindSelectedState(Consumer<Boolean> consumer){
        this.setter = consumer;
    }

    @Override
    public SelectableExplorerFolder setThrowables(List<Throwable> throwableList) {
        super.setThrowables(throwableList);
        // Any non-empty list disables the box, including one that holds only an
        // OdsAlreadyUpdatedException.
        this.checkBox.setDisable(!throwableList.isEmpty());
        return this;
    }
}
