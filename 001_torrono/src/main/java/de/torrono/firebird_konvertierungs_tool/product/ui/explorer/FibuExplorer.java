/*
 * Explorer for a Fibu product. After the shared items are built, it inserts a Fibu folder, and the
 * Fibu.GDI file when present, just above the Mandanten folder. Mandant folders get no child items
 * here.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.explorer;

import de.torrono.firebird_konvertierungs_tool.mandant.FibuMandant;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.product.Fibu;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerFolder;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerTxt;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.SelectableExplorerFolder;

import static java.util.Objects.isNull;

public class FibuExplorer extends Explorer {

    protected final ExplorerFolder fibuFolder = new ExplorerFolder(0);
    protected final ExplorerTxt fibuGdi = new ExplorerTxt(1);

    private final Fibu product;

    public FibuExplorer(final Fibu product, final Runnable refreshCallback) {
        super(refreshCallback);
        this.product = product;
        // The Explorer constructor does not call rebuild, so the product is already set when this
        // single call runs.
        this.rebuild();
    }

    @Override
    protected void rebuild() {
        super.rebuild();

        // indexOf gives -1 when the parent added nothing, which happens only for a null product,
        // so the block below always has a product.
        final int mandantenIndex = this.vBox.getChildren().indexOf(this.mandantenFolder);

        if (mandantenIndex >= 0) {
            // Inserting at the Mandanten index pushes that folder down by one. With Design,
            // Design.txt, Lexikon and the Lexikon text present it sits at 4; the Fibu folder takes
            // 4, Fibu.GDI takes 5 and Mandanten moves to 6.
            this.vBox.getChildren().add(mandantenIndex, this.fibuFolder);

            final String fibu = "Fibu";
            this.fibuFolder.setPath(this.getProduct().getPath().resolve(fibu))
                           .setName(fibu);

            if (isNull(this.getProduct().getFibuGdi())) {
                this.fibuFolder.setThrowable(new Throwable("Die Datei \"Fibu.GDI\" konnte nicht gefunden werden"));
            } else {
                this.vBox.getChildren().add(mandantenIndex + 1, this.fibuGdi);

                this.fibuGdi.setPath(this.getProduct().getFibuGdi().getPath());
                this.fibuGdi.setThrowable(this.getProduct().getFibuGdi().getThrowable());
            }
        }
    }

    @Override
    protected Fibu getProduct() {
        return this.product;
    }

    @Override
    protected void rebuildMandant(final Mandant mandant, final SelectableExplorerFolder mandantFolder) {
        // Adds nothing under the mandant folder; the cast throws ClassCastException for a mandant
        // of any other type.
        final FibuMandant fibuMandant = (FibuMandant) mandant;
    }
}
