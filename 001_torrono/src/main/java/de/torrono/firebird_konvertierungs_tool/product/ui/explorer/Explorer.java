/*
 * Base of the scrollable product explorer: a white, bordered ScrollPane whose content is one
 * vertical box of folder and file items. rebuild appends the items common to all products, namely
 * the Design, Lexikon and Mandanten folders with their text files. It then adds one selectable
 * folder per mandant and hands each folder to rebuildMandant, so subclasses can append that
 * mandant's own items directly beneath it. Subclasses supply the product through getProduct and
 * decide when rebuild runs. Ticking a mandant folder writes the choice back to the mandant and
 * calls the refresh callback.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.explorer;

import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerFolder;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerTxt;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.SelectableExplorerFolder;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;

import javafx.geometry.Pos;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Border;
import javafx.scene.paint.Color;

import static de.torrono.firebird_konvertierungs_tool.constants.UIConstants.PADDING_TRBL_10;
import static de.torrono.firebird_konvertierungs_tool.constants.UIConstants.SPACING_5;
import static de.torrono.firebird_konvertierungs_tool.constants.UIConstants.WHITE_BACKGROUND;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

public abstract class Explorer extends ScrollPane {

    /**
     * Single content node; subclasses insert into it or append to it, and list position is display
     * order.
     */
    protected final ExtendedVBox vBox;
    protected final ExplorerFolder designFolder;
    protected final ExplorerTxt designTxt;
    protected final ExplorerFolder lexikonFolder;
    protected final ExplorerTxt lexikonTxt;
    protected final ExplorerFolder mandantenFolder;

    /**
     * Runs after each mandant selection change, once the new state has been stored on the mandant.
     */
    protected final Runnable refreshCallback;

    public Explorer(final Runnable refreshCallback) {
        this.vBox = new ExtendedVBox(PADDING_TRBL_10, SPACING_5, Pos.TOP_LEFT);
        this.designFolder = new ExplorerFolder(0);
        this.designTxt = new ExplorerTxt(1);
        this.lexikonFolder = new ExplorerFolder(0);
        this.lexikonTxt = new ExplorerTxt(1);
        this.mandantenFolder = new ExplorerFolder(0);
        this.refreshCallback = refreshCallback;

        // Fitting to both height and width lets the box fill the viewport instead of keeping its
        // preferred size.
        this.setContent(this.vBox);
        this.setFitToHeight(true);
        this.setFitToWidth(true);
        this.setBorder(Border.stroke(Color.GAINSBORO));
        this.setBackground(WHITE_BACKGROUND);
        this.autosize();

        this.vBox.setBackground(WHITE_BACKGROUND);
    }

    protected abstract Product getProduct();

    /**
     * Called once per mandant, right after its folder is appended, so anything appended here lands
     * under that folder and before the next one.
     */
    protected abstract void rebuildMandant(final Mandant mandant, final SelectableExplorerFolder mandantFolder);

    /**
     * Adds nothing when getProduct returns null; otherwise it only appends to the box and does not
     * remove existing children.
     */
    protected void rebuild() {
        if (nonNull(this.getProduct())) {
            this.vBox.getChildren().add(this.designFolder);

            final String design = "Design";
            this.designFolder.setPath(this.getProduct().getPath().resolve(design))
                             .setName(design);

            // A missing Design.txt is shown as an error on the folder, while a missing Lexikon
            // text below just leaves its item out.
            if (isNull(this.getProduct().getDesignTxt())) {
                this.designFolder.setThrowable(new Exception("Es wurde keine Design.txt gefunden"));
            } else {
                this.vBox.getChildren().add(this.designTxt);

                this.designTxt.setPath(this.getProduct().getDesignTxt().getPath());
                this.designTxt.setThrowable(this.getProduct().getDesignTxt().getThrowable());
            }

            this.vBox.getChildren().add(this.lexikonFolder);

            final String lexikon = "Lexikon";
            this.lexikonFolder.setPath(this.getProduct().getPath().resolve(lexikon))
                              .setName(lexikon);

            if (nonNull(this.getProduct().getLexikonTxt())) {
                this.vBox.getChildren().add(this.lexikonTxt);

                // getLexikonTxt is itself the path, unlike the other text getters, which return an
                // object with getPath and getThrowable.
                this.lexikonTxt.setPath(this.getProduct().getLexikonTxt());
                this.lexikonTxt.displayTrash();
            }

            this.vBox.getChildren().add(this.mandantenFolder);

            final String mandanten = "Mandanten";
            this.mandantenFolder.setPath(this.getProduct().getPath().resolve(mandanten))
                                .setName(mandanten);

            // With no mandanten the folder carries an error and no mandant folders are built.
            if (this.getProduct().getMandanten().isEmpty()) {
                this.mandantenFolder.setThrowable(new Throwable("Es wurden keine Mandanten gefunden"));
            } else {
                for (final Mandant mandant : this.getProduct().getMandanten()) {
                    final SelectableExplorerFolder mandantFolder = new SelectableExplorerFolder(1);
                    mandantFolder.setPath(mandant.getPath());
                    mandantFolder.setSelected(mandant.isSelected());
                    // The lambda captures this loop's mandant, so each folder updates only its own
                    // mandant before the refresh runs.
                    mandantFolder.bindSelectedState((selected -> {
                        mandant.setSelected(selected);
                        this.refreshCallback.run();
                    }));

                    this.vBox.getChildren().add(mandantFolder);

                    this.rebuildMandant(mandant, mandantFolder);
                }
            }
        }
    }

}
