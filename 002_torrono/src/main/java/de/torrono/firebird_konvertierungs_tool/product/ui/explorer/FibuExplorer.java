/*
 * Fills the explorer view for a Fibu product. Given a mandant and its folder, it marks the folder
 * with the mandant's errors, then adds an entry for the Mandant.txt file and, when a database path
 * is known, an entry for the database showing its data, ODS and server versions plus any server
 * errors. The constructor stores the product first and then calls rebuild to fill the view.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.explorer;

import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.mandant.FibuMandant;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.product.Fibu;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerDB;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.ExplorerTxt;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items.SelectableExplorerFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FibuExplorer extends Explorer {

   /* ---------------------------- KLASSENEIGENSCHAFTEN ------------------------- */

   private final Fibu product;

   /* ---------------------------- KONSTRUKTOR / BUILDER ------------------------ */

   public FibuExplorer(Fibu product, Runnable onUpdate) {
      super(onUpdate);
      this.product = product;
      // Called only after the field is set, so anything the build reads through getProduct sees
      // this product and not null.
      rebuild();
   }

   /* ---------------------------- GESCHUETZTE METHODEN ------------------------- */

   @Override
   protected Fibu getProduct() {
      return this.product;
   }

   @Override
   protected void rebuildMandant(Mandant mandant, SelectableExplorerFolder mandantenFolder) {
      // The cast assumes only FibuMandant objects reach this explorer; any other Mandant type
      // throws ClassCastException here.
      FibuMandant fibuMandant = (FibuMandant) mandant;
      // An already updated mandant also copies its error list onto the folder, even when it has no
      // errors.
      if(fibuMandant.hasError() || fibuMandant.isAlreadyUpdated()) {
         mandantenFolder.setThrowables(fibuMandant.getErrors());
      }
      // Without a first config no entries are added, and the folder only gets the message that
      // Mandant.txt was not found.
      if (Objects.isNull(fibuMandant.getFirstConfig())) {
         mandantenFolder.setThrowable(new Throwable("Die Datei \"Mandant.txt\" konnte nicht gefunden werden"));
      } else {
         MandantTxtDatabaseConfig cfg = fibuMandant.getFirstConfig();
         ExplorerTxt txt = new ExplorerTxt(2);
         txt.setPath(cfg.getMandantTxt().getPath());
         txt.setThrowable(cfg.getMandantTxt().getThrowable());
         vBox.getChildren().add(txt);
         // The database entry appears only when a path exists; the ODS version and server version
         // stay unset when their info is null.
         if(Objects.nonNull(cfg.getDatabasePath())) {
            ExplorerDB db = new ExplorerDB(2);
            db.setDataVersion(cfg.getDataVersionInfo());
            db.setPath(cfg.getDatabasePath());
            if (Objects.nonNull(cfg.getVersionInfo())) {
               db.setOdsVersion(cfg.getVersionInfo().odsVersion());
            }
            if (Objects.nonNull(cfg.getSourceServer())) {
               db.setVersion(cfg.getSourceServer().getVersion().onlyMajorMinor().toString());
            }
            // Collects the source and target server errors and skips nulls, so an empty list means
            // neither server reported an error.
            List<Throwable> list = new ArrayList<>();
            if (Objects.nonNull(cfg.getSourceServerThrowable())) {
               list.add(cfg.getSourceServerThrowable());
            }
            if (Objects.nonNull(cfg.getTargetServerThrowable())) {
               list.add(cfg.getTargetServerThrowable());
            }
            db.setThrowables(list);
            vBox.getChildren().add(db);
         }
      }
   }

}
