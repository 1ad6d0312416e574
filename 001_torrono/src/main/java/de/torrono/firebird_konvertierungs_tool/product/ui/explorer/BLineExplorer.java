/*
 * Builds the explorer tree for a BLine product on top of the Zeit tree. It puts a BLineServer
 * folder at the top of the list, followed by the BLine config file when the product has one. Under
 * each mandant folder it adds items for the second and third Mandant.txt configs, after the first
 * one that the parent handles. Children are appended to the shared vBox in call order, so each
 * mandant's items sit directly below its folder. The view is filled only by the rebuild run from
 * this constructor.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.explorer;

import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.mandant.BLineMandant;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.product.BLine;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerDB;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerFolder;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerTxt;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.SelectableExplorerFolder;

import java.util.ArrayList;
import java.util.List;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

public class BLineExplorer extends ZeitExplorer {

    /**
     * Both items are final and reused; rebuild inserts them at the front of the list instead of
     * appending them.
     */
    protected final ExplorerFolder blineServerFolder = new ExplorerFolder(0);
    protected final ExplorerTxt blineCfg = new ExplorerTxt(1);

    /**
     * Holds the product that getProduct returns, so the parent's rebuild and rebuildMandant also
     * read this object.
     */
    private final BLine product;

    public BLineExplorer(final BLine product, final Runnable refreshCallback) {
        super(product, refreshCallback);
        this.product = product;
        // The super constructor already calls rebuild, but this field and the item fields are
        // still unset at that point. getProduct then returns null and that call adds nothing, so
        // this second call is the one that fills the view.
        this.rebuild();
    }

    @Override
    protected BLine getProduct() {
        return this.product;
    }

    @Override
    protected void rebuild() {
        // Runs first so the Design, Lexikon and Mandanten entries already exist; the inserts below
        // go in front of them.
        super.rebuild();
        if (nonNull(this.getProduct())) {
            final String bLineServer = "BLineServer";
            this.blineServerFolder.setPath(this.getProduct().getPath().resolve(bLineServer))
                                  .setName(bLineServer);

            if (!isNull(this.getProduct().getBlineCfg())) {
                // Inserted at index 0 before the server folder, which is then also put at index 0
                // and pushes this item to index 1, giving BLineServer, BLine config, Design and so
                // on.
                this.vBox.getChildren().add(0, this.blineCfg);

                this.blineCfg.setPath(this.getProduct().getBlineCfg().getPath());
                this.blineCfg.setThrowable(this.getProduct().getBlineCfg().getThrowable());
            }

            this.vBox.getChildren().add(0, this.blineServerFolder);
        }
    }

    @Override
    protected void rebuildMandant(final Mandant mandant, final SelectableExplorerFolder mandantFolder) {
        // Appends the first Mandant.txt and its database under the folder, so the second and third
        // configs below follow it.
        super.rebuildMandant(mandant, mandantFolder);

        // Throws ClassCastException if the product lists any mandant that is not a BLineMandant.
        final BLineMandant bLineMandant = (BLineMandant) mandant;

        // One message covers any missing config of the three; the configs that are present are
        // still listed below.
        if (isNull(bLineMandant.getFirstConfig())
            || isNull(bLineMandant.getSecondConfig())
            || isNull(bLineMandant.getThirdConfig())) {
            mandantFolder.setThrowable(new Throwable("Es konnten nicht alle \"Mandant.txt\"-Dateien gefunden werden"));
        }

        if (!isNull(bLineMandant.getSecondConfig())) {
            final MandantTxtDatabaseConfig secondConfig = bLineMandant.getSecondConfig();
            final ExplorerTxt mandantTxt = new ExplorerTxt(2);
            mandantTxt.setPath(secondConfig.getMandantTxt().getPath());
            mandantTxt.setThrowable(secondConfig.getMandantTxt().getThrowable());
            this.vBox.getChildren().add(mandantTxt);

            // Without a database path only the Mandant.txt item is shown for this config.
            if (!isNull(secondConfig.getDatabasePath())) {
                final ExplorerDB database = new ExplorerDB(2);
                database.setDataVersion(secondConfig.getDataVersionInfo());
                database.setPath(secondConfig.getDatabasePath());

                if (nonNull(secondConfig.getVersionInfo())) {
                    database.setOdsVersion(secondConfig.getVersionInfo().odsVersion());
                }
                if (nonNull(secondConfig.getSourceServer())) {
                    // Only the major and minor parts of the source server version are displayed.
                    database.setVersion(secondConfig.getSourceServer().getVersion().onlyMajorMinor().toString());
                }

                // Ends up with zero, one or two entries, source server error first and target
                // second, each only when present; the list is set even when empty.
                final List<Throwable> errors = new ArrayList<>();

                if (nonNull(secondConfig.getSourceServerThrowable())) {
                    errors.add(secondConfig.getSourceServerThrowable());
                }
                if (nonNull(secondConfig.getTargetServerThrowable())) {
                    errors.add(secondConfig.getTargetServerThrowable());
                }

                database.setThrowables(errors);
                this.vBox.getChildren().add(database);
            }
        }

        // Same steps as for the second config, appended after its items, so the third config's
        // entries come last under the mandant.
        if (!isNull(bLineMandant.getThirdConfig())) {
            final MandantTxtDatabaseConfig thirdConfig = bLineMandant.getThirdConfig();
            final ExplorerTxt mandantTxt = new ExplorerTxt(2);
            mandantTxt.setPath(thirdConfig.getMandantTxt().getPath());
            mandantTxt.setThrowable(thirdConfig.getMandantTxt().getThrowable());
            this.vBox.getChildren().add(mandantTxt);

            if (!isNull(thirdConfig.getDatabasePath())) {
                final ExplorerDB database = new ExplorerDB(2);
                database.setDataVersion(thirdConfig.getDataVersionInfo());
                database.setPath(thirdConfig.getDatabasePath());

                if (nonNull(thirdConfig.getVersionInfo())) {
                    database.setOdsVersion(thirdConfig.getVersionInfo().odsVersion());
                }
                if (nonNull(thirdConfig.getSourceServer())) {
                    database.setVersion(thirdConfig.getSourceServer().getVersion().onlyMajorMinor().toString());
                }

                final List<Throwable> errors = new ArrayList<>();

                if (nonNull(thirdConfig.getSourceServerThrowable())) {
                    errors.add(thirdConfig.getSourceServerThrowable());
                }
                if (nonNull(thirdConfig.getTargetServerThrowable())) {
                    errors.add(thirdConfig.getTargetServerThrowable());
                }

                database.setThrowables(errors);
                this.vBox.getChildren().add(database);
            }
        }
    }
}
