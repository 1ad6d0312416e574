/*
 * Explorer for a Zeit product. Besides the shared items, it shows the mandant's first Mandant.txt
 * under each mandant folder. When that config names a database, it adds a database item with its
 * data, ODS and server versions and any source or target server errors. BLineExplorer extends it
 * and relies on rebuildMandant for the first config before adding its own.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.explorer;

import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.mandant.ZeitMandant;
import de.torrono.firebird_konvertierungs_tool.product.Zeit;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerDB;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerTxt;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.SelectableExplorerFolder;

import java.util.ArrayList;
import java.util.List;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

public class ZeitExplorer extends Explorer {

    /**
     * Read only through getProduct, which a subclass can override to return its own field instead.
     */
    private final Zeit product;

    public ZeitExplorer(final Zeit product, final Runnable refreshCallback) {
        super(refreshCallback);
        this.product = product;
        // Runs after the product is set, because the Explorer constructor does not call rebuild.
        this.rebuild();
    }

    @Override
    protected Zeit getProduct() {
        return this.product;
    }

    @Override
    protected void rebuildMandant(final Mandant mandant, final SelectableExplorerFolder mandantFolder) {
        final ZeitMandant zeitMandant = (ZeitMandant) mandant;

        // The mandant's error list is put on its folder both when it has errors and when it counts
        // as already updated.
        if (zeitMandant.hasError() || zeitMandant.isAlreadyUpdated()) {
            mandantFolder.setThrowables(zeitMandant.getErrors());
        }

        // Without the first config no child items are added, only an error on the folder.
        if (isNull(zeitMandant.getFirstConfig())) {
            mandantFolder.setThrowable(new Throwable("Die Datei \"Mandant.txt\" konnte nicht gefunden werden"));
        } else {
            final MandantTxtDatabaseConfig firstConfig = zeitMandant.getFirstConfig();
            final ExplorerTxt mandantTxt = new ExplorerTxt(2);
            mandantTxt.setPath(firstConfig.getMandantTxt().getPath());
            mandantTxt.setThrowable(firstConfig.getMandantTxt().getThrowable());
            this.vBox.getChildren().add(mandantTxt);

            // A config without a database path shows just its text file.
            if (!isNull(firstConfig.getDatabasePath())) {
                final ExplorerDB database = new ExplorerDB(2);
                database.setDataVersion(firstConfig.getDataVersionInfo());
                database.setPath(firstConfig.getDatabasePath());

                if (nonNull(firstConfig.getVersionInfo())) {
                    database.setOdsVersion(firstConfig.getVersionInfo().odsVersion());
                }
                if (nonNull(firstConfig.getSourceServer())) {
                    // The source server version is cut to major and minor before display.
                    database.setVersion(firstConfig.getSourceServer().getVersion().onlyMajorMinor().toString());
                }

                // Collects zero to two errors, source first, then target, and is set on the item
                // even when empty.
                final List<Throwable> errors = new ArrayList<>();

                if (nonNull(firstConfig.getSourceServerThrowable())) {
                    errors.add(firstConfig.getSourceServerThrowable());
                }
                if (nonNull(firstConfig.getTargetServerThrowable())) {
                    errors.add(firstConfig.getTargetServerThrowable());
                }

                database.setThrowables(errors);
                this.vBox.getChildren().add(database);
            }
        }
    }

}
