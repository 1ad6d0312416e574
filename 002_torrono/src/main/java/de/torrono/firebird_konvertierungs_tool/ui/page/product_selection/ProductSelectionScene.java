/*
 * A single JavaFX scene where the user chooses which detected product installations to convert.
 * Products from Data fill a list on the left, and selecting one swaps the panel on the right for
 * an explorer that matches the product type and refreshes the list on updates. A link lets the
 * user add a product folder, which is read on a background task and then appended to both Data and
 * the list. The next button checks Data for products that still need conversion and for a
 * selection, logs the choice and moves to the backup folder scene, while back returns to the
 * Firebird selection scene.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.product.BLine;
import de.torrono.firebird_konvertierungs_tool.product.Fibu;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.product.Zeit;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.BLineExplorer;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.Explorer;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.FibuExplorer;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.ZeitExplorer;
import de.torrono.firebird_konvertierungs_tool.product.ui.list_cell.SelectableProductListCell;
import de.torrono.firebird_konvertierungs_tool.ui.BaseScene;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;
import de.torrono.firebird_konvertierungs_tool.ui.LoadingPopup;
import de.torrono.firebird_konvertierungs_tool.ui.page.backupfolder_selection.BackupFolderSelectionScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.db_selection.DBSelectionScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FirebirdSelectionScene2;
import de.torrono.firebird_konvertierungs_tool.utils.ApplicationCloseUtils;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.stage.DirectoryChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.glyphfont.FontAwesome;

public class ProductSelectionScene extends BaseScene {

   /* ---------------------------- KONSTANTEN ----------------------------------- */

   public static final ProductSelectionScene INSTANCE = new ProductSelectionScene();

   private static final Logger LOG = LogManager.getLogger(ProductSelectionScene.class);

   /* ---------------------------- KLASSENEIGENSCHAFTEN ------------------------- */

   private final ExtendedVBox vBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10, UIConstants.SPACING_10, Pos.TOP_LEFT);
   private final ExtendedHBox hBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER);
   private final Label infoLabel = new Label();
   private final ExtendedVBox productListBox = new ExtendedVBox(Insets.EMPTY, 0, Pos.TOP_LEFT);
   private final ExtendedVBox addProductBox = new ExtendedVBox(Insets.EMPTY, 0, Pos.CENTER);
   private final Hyperlink hyperlink = new Hyperlink("Klicken Sie hier, um ein weiteres Produkt hinzuzufügen");
   private final ListView<Product> listView = new ListView<>();
   private final Button dbSelectionButton = new Button("Einzelne Datenbanken auswählen", new FontAwesomeGlyph(FontAwesome.Glyph.DATABASE));

   /**
    * An empty placeholder until the selection listener replaces it; the listener removes this
    * exact instance from hBox, so the field must always hold the explorer that is currently shown.
    */
   private Explorer productExplorer = new BLineExplorer(null, listView::refresh);

   /* ---------------------------- KONSTRUKTOR ---------------------------------- */

   private ProductSelectionScene() {

      mainLayout.setCenter(vBox);
      buttonBar.setCenter(dbSelectionButton);

      // Leads to single-database selection and skips the checks that the next button makes.
      dbSelectionButton.setOnAction(event -> UIUtils.changeScene(DBSelectionScene.INSTANCE));

      vBox.add(infoLabel, Priority.NEVER);
      vBox.add(hBox, Priority.ALWAYS);

      addProductBox
            .add(hyperlink, Priority.NEVER);

      addProductBox.setBackground(UIConstants.WHITE_BACKGROUND);
      // Strokes run top, right, bottom, left; the top has none, so the box joins the list above it
      // with only side and bottom lines.
      addProductBox.setBorder(new Border(new BorderStroke(
            Color.GAINSBORO,
            Color.GAINSBORO,
            Color.GAINSBORO,
            Color.GAINSBORO,
            BorderStrokeStyle.NONE, BorderStrokeStyle.SOLID, BorderStrokeStyle.SOLID, BorderStrokeStyle.SOLID,
            CornerRadii.EMPTY,
            BorderWidths.DEFAULT,
            Insets.EMPTY)));

      productListBox.add(listView, Priority.ALWAYS);
      productListBox.add(addProductBox, Priority.NEVER);

      hBox.add(productListBox, Priority.ALWAYS);
      hBox.add(productExplorer, Priority.ALWAYS);

      prevButton.getButton().setOnAction(e -> UIUtils.changeScene(FirebirdSelectionScene2.INSTANCE));
      nextButton.getButton().setOnAction(e -> {
         // Products already updated are filtered out; if none remain, nothing needs converting, so
         // closing is allowed and the window is hidden instead of moving on.
         if (Data.getProducts(Predicate.not(Product::isAlreadyUpdated)).isEmpty()) {
            UIUtils.alert(
                        Alert.AlertType.INFORMATION,
                        "Keine Konvertierung erforderlich",
                        "Die angezeigten Produkte wurden bereits konvertiert. Das Programm wird jetzt beendet!")
                  .showAndWait();
            ApplicationCloseUtils.setOnCloseAction(ApplicationCloseUtils.ECloseAction.ALLOWED);
            getWindow().hide();
         } else if (Data.getProducts(Product::isSelected).isEmpty()) {
            UIUtils.alert(Alert.AlertType.ERROR, "Produktauswahl", "Sie müssen mindestens ein Produkt auswählen!").showAndWait();
         } else {
            /* Ausgewählte Produkte ins Log-File */
            for (Product product : Data.getProducts()) {
               // Logs every product and each of its mandants, selected or not; the conditional
               // fills the last placeholder with empty text or "nicht".
               LOG.info("Produkt {} ({}) {} wurde {} ausgewählt", product.getType().getFullName(), product.getVersion(), product.getPath(), (product.isSelected() ? "" : "nicht"));
               for (Mandant mandant : product.getMandanten()) {
                  LOG.info("Mandant \"{}\" wurde {} ausgewählt", mandant.getPath(), (mandant.isSelected() ? "" : "nicht"));
               }
            }
            UIUtils.changeScene(BackupFolderSelectionScene.INSTANCE);
         }
      });

      listView.autosize();

      listView.getItems().setAll(Data.getProducts());
      // Each selection change builds a fresh explorer for the product type. A cleared selection
      // (null) or an unknown type falls back to an empty BLineExplorer. The old explorer is
      // removed first, so only one explorer ever sits next to the list.
      listView.getSelectionModel().selectedItemProperty().addListener((observableValue, oldValue, newValue) -> {
         hBox.getChildren().remove(productExplorer);
         if (newValue instanceof BLine) {
            productExplorer = new BLineExplorer((BLine) newValue, listView::refresh);
         } else if (newValue instanceof Zeit) {
            productExplorer = new ZeitExplorer((Zeit) newValue, listView::refresh);
         } else if (newValue instanceof Fibu) {
            productExplorer = new FibuExplorer((Fibu) newValue, listView::refresh);
         } else {
            productExplorer = new BLineExplorer(null, listView::refresh);
         }
         hBox.getChildren().add(productExplorer);
         // The new node needs its own grow setting, because the one passed to hBox.add applied
         // only to the first explorer.
         HBox.setHgrow(productExplorer, Priority.ALWAYS);
      });
      // Must follow the listener registration so that the first product's explorer is built at
      // startup.
      listView.getSelectionModel().selectFirst();

      // Selects the first item when the first change block starts at index 0 and covers items, as
      // setAll after an added product does.
      listView.getItems().addListener((ListChangeListener<Object>) change -> {
         if (change.next() && (change.getFrom() == 0) && (change.getTo() > 0)) listView.getSelectionModel().selectFirst();
      });
      listView.setCellFactory((listView) -> new SelectableProductListCell());

      infoLabel.setText("""
                        Wählen Sie die Produktinstallationen aus, welche Sie konvertieren möchten:
                        """.stripIndent());

      hyperlink.setOnAction(e -> {
         DirectoryChooser dialog = new DirectoryChooser();
         // Opens in the folder chosen last, if there is one.
         Optional.ofNullable(Data.getLastDirectory()).ifPresent(dialog::setInitialDirectory);
         File file = dialog.showDialog(getWindow());
         if(Objects.nonNull(file)){
            Data.setLastDirectory(file);
            Path dir = file.toPath();
            // Paths are matched with Path.equals; on a match the existing entry is selected and
            // nothing is read.
            Optional<Product> opt = listView.getItems().stream().filter(p -> p.getPath().equals(dir)).findAny();
            if (opt.isPresent()) {
               listView.getSelectionModel().select(opt.get());
               new ProductAlreadyExistsAlert().show();
            } else {
               LoadingPopup popup = new LoadingPopup(getWindow());
               popup.getLabel().setText("Pfad wird eingelesen...");
               popup.show();
               // The folder is read on a separate thread so the window stays responsive, and the
               // succeeded handler then runs back on the FX thread.
               AddProductTask task = new AddProductTask(dir);
               task.setOnSucceeded(x -> {
                  popup.close();
                  Product product = task.getValue();
                  // A null result means the chosen folder is not a valid product directory.
                  if(Objects.nonNull(product)) {
                     // Copies the list, appends the product and stores it back in Data, then
                     // replaces the list items so both hold the same products.
                     List<Product> products = new ArrayList<>(Data.getProducts());
                     products.add(product);
                     Data.setProducts(products);
                     listView.getItems().setAll(products);
                     product.getController().setupDatabaseConfig();
                     LOG.info("Produkt {} ({}) {} wurde {} manuell hinzugefügt", product.getType().getFullName(), product.getVersion(), product.getPath(), (product.isSelected() ? "" : "nicht"));
                     // Queued on the FX thread so it lands after the first-item selection that the
                     // items listener made on setAll, leaving the new product selected.
                     Platform.runLater(() -> listView.getSelectionModel().select(task.getValue()));
                  } else {
                     LOG.info("Produkt konnte nicht hinzugefügt werden, da der Dateipfad \"{}\" kein gültiges Produktverzeichnis ist", dir.toString());
                     UIUtils.alert(Alert.AlertType.ERROR, "Produkt hinzufügen", "Es wurde kein gültiges Produktverzeichnis ausgewählt.").showAndWait();
                  }
               });
               new Thread(task).start();
            }
         }
      });
   }

   /* ---------------------------- OEFFENTLICHE METHODEN ------------------------ */

   @Override
   public void update() {
      // Redraws the cells, then clears and reselects the first item so the selection listener
      // fires and rebuilds the explorer, even when the first item was already selected.
      listView.refresh();
      listView.getSelectionModel().clearSelection();
      listView.getSelectionModel().selectFirst();
   }

}
