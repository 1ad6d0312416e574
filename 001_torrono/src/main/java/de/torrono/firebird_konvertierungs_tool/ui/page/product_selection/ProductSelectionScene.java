/*
 * Builds the singleton page where the user picks the products to convert: a list of products taken
 * from Data, shown beside an explorer pane that is rebuilt whenever the selection changes. A
 * hyperlink lets the user add a product directory; AddProductTask resolves it on a separate thread
 * behind a loading popup. On success, Data's product list and the list view items are both
 * replaced with the same extended list, which keeps them in step. The next button ends the program
 * when no product still needs converting, stops when nothing is selected, and otherwise logs every
 * choice and moves on to the backup-folder page.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.product.BLine;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.product.Zeit;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.BLineExplorer;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.Explorer;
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

/**
 * A {@link BaseScene} that lets the user select {@link Product}s for the later update.
 */

public class ProductSelectionScene extends
                                   BaseScene {

    // Constants

    /**
     * {@link ProductSelectionScene} singleton instance
     */
    public static final ProductSelectionScene INSTANCE = new ProductSelectionScene();

    /**
     * Logger for this class
     */
    private static final Logger LOG = LogManager.getLogger(ProductSelectionScene.class);

    // Properties

    /**
     * Scene root container
     */
    private final ExtendedVBox vBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10,
                                                       UIConstants.SPACING_10,
                                                       Pos.TOP_LEFT);

    /**
     * Container for the products list view and explorable
     */
    private final ExtendedHBox hBox = new ExtendedHBox(Insets.EMPTY,
                                                       UIConstants.SPACING_10,
                                                       Pos.CENTER);

    /**
     * Information label
     */
    private final Label infoLabel = new Label();

    /**
     * Container for the products list view
     */
    private final ExtendedVBox productListBox = new ExtendedVBox(Insets.EMPTY,
                                                     0d,
                                                     Pos.TOP_LEFT);

    /**
     * Container for the hyperlink
     */
    private final ExtendedVBox addProductBox = new ExtendedVBox(Insets.EMPTY,
                                                     0d,
                                                     Pos.CENTER);

    /**
     * Hyperlink for adding an additional product
     */
    private final Hyperlink hyperlink = new Hyperlink("Klicken Sie hier, um ein weiteres Produkt hinzuzufügen");

    /**
     * View that contains the installed {@link Product}s, that can be selected
     */
    private final ListView<Product> listView = new ListView<>();

    /**
     * Button which takes the user to a {@link DBSelectionScene}
     */
    private final Button dbSelectionButton = new Button("Einzelne Datenbanken auswählen",
                                                        new FontAwesomeGlyph(FontAwesome.Glyph.DATABASE));

    /**
     * Shows information on a {@link Product}
     */
    private Explorer productExplorer = new BLineExplorer(null, this.listView::refresh);

    // Constructors

    private ProductSelectionScene() {
        // Init UI

        // Add root container
        this.mainLayout.setCenter(this.vBox);

        // Add button for db selection scene
        this.buttonBar.setCenter(this.dbSelectionButton);
        // This button goes straight to the database selection page, without any of the checks that
        // the next button makes.
        this.dbSelectionButton.setOnAction(event -> UIUtils.changeScene(DBSelectionScene.INSTANCE));

        // Add components to root container
        this.vBox.add(this.infoLabel, Priority.NEVER);
        // The info label keeps its natural height, and hBox takes all remaining vertical space.
        this.vBox.add(this.hBox, Priority.ALWAYS);

        // Add hyperlink
        this.addProductBox.add(this.hyperlink, Priority.NEVER);
        this.addProductBox.setBackground(UIConstants.WHITE_BACKGROUND);
        // BorderStroke takes its values in the order top, right, bottom, left, so only the top
        // edge is NONE. No line is drawn between the list view above and this box.
        this.addProductBox.setBorder(new Border(new BorderStroke(Color.GAINSBORO,
                                                      Color.GAINSBORO,
                                                      Color.GAINSBORO,
                                                      Color.GAINSBORO,
                                                      BorderStrokeStyle.NONE,
                                                      BorderStrokeStyle.SOLID,
                                                      BorderStrokeStyle.SOLID,
                                                      BorderStrokeStyle.SOLID,
                                                      CornerRadii.EMPTY,
                                                      BorderWidths.DEFAULT,
                                                      Insets.EMPTY)));

        // Add views to the hBox
        this.productListBox.add(this.listView, Priority.ALWAYS);
        // The list view grows to fill the column, and the hyperlink box below it keeps its own
        // height.
        this.productListBox.add(this.addProductBox, Priority.NEVER);
        this.hBox.add(this.productListBox, Priority.ALWAYS);
        // At first the pane holds a BLineExplorer with no product; the selection listener replaces
        // it as soon as an item is selected.
        this.hBox.add(this.productExplorer, Priority.ALWAYS);

        // Register button action events
        this.prevButton.getButton().setOnAction(e -> UIUtils.changeScene(FirebirdSelectionScene2.INSTANCE));
        this.nextButton.getButton().setOnAction(e -> {
            // The order of the checks matters: if every shown product is already converted, the
            // program ends even when nothing is selected.
            if (Data.getProducts(Predicate.not(Product::isAlreadyUpdated)).isEmpty()) {
                UIUtils.alert(Alert.AlertType.INFORMATION,
                              "Keine Konvertierung erforderlich",
                              "Die angezeigten Produkte wurden bereits konvertiert. Das Programm wird jetzt beendet!")
                       .showAndWait();
                // The close action is set to ALLOWED before the window is hidden, in line with the
                // alert text saying that the program now ends.
                ApplicationCloseUtils.setOnCloseAction(ApplicationCloseUtils.ECloseAction.ALLOWED);
                this.getWindow().hide();
            } else if (Data.getProducts(Product::isSelected).isEmpty()) {
                UIUtils.alert(Alert.AlertType.ERROR,
                              "Produktauswahl",
                              "Sie müssen mindestens ein Produkt auswählen!")
                       .showAndWait();
            } else {
                // Every product is logged, selected or not, along with each of its Mandanten. The
                // conditional inserts "nicht" only for unselected entries, so an unselected
                // product logs "... wurde nicht ausgewählt".
                for (Product product : Data.getProducts()) {
                    LOG.info("Produkt {} ({}) {} wurde {} ausgewählt",
                             product.getType().getFullName(),
                             product.getVersion(),
                             product.getPath(),
                             product.isSelected() ? "" : "nicht");
                    for (Mandant mandant : product.getMandanten()) {
                        LOG.info("Mandant \"{}\" wurde {} ausgewählt",
                                 mandant.getPath(),
                                 mandant.isSelected() ? "" : "nicht");
                    }
                }
                UIUtils.changeScene(BackupFolderSelectionScene.INSTANCE);
            }
        });

        // Add initial products to listView
        this.listView.autosize();
        // setAll copies Data's products into the view's own list at construction time, so later
        // additions must be pushed in with setAll again, as the hyperlink handler does.
        this.listView.getItems().setAll(Data.getProducts());
        // The old explorer is removed and the new one is appended after productListBox, so it
        // stays on the right. A null value from a cleared selection, or any type other than BLine
        // or Zeit, gets an empty BLineExplorer. Each explorer receives listView::refresh, so that
        // changes made in it can redraw the cells.
        this.listView.getSelectionModel().selectedItemProperty().addListener((observableValue, oldValue, newValue) -> {
            // Remove old Explorable
            this.hBox.getChildren().remove(this.productExplorer);

            // Update Explorable content
            if (newValue instanceof BLine bLine) {
                this.productExplorer = new BLineExplorer(bLine, this.listView::refresh);
            } else if (newValue instanceof Zeit zeit) {
                this.productExplorer = new ZeitExplorer(zeit, this.listView::refresh);
            } else {
                this.productExplorer = new BLineExplorer(null, this.listView::refresh);
            }

            // Add new Explorable
            this.hBox.getChildren().add(this.productExplorer);
            // Hgrow is set here because the new explorer is added through getChildren rather than
            // through ExtendedHBox.add with a priority.
            HBox.setHgrow(this.productExplorer,
                          Priority.ALWAYS);
        });

        // Select first listView item
        this.listView.getSelectionModel().selectFirst();

        // Register listener for changes in the listView items
        this.listView.getItems().addListener((ListChangeListener<Object>) change -> {
            // Only the first sub-change is read. A setAll of n items reports from 0 to n, so the
            // first item gets selected; clearing the list gives a range of 0 to 0 and changes
            // nothing.
            if (change.next()) {
                if (change.getFrom() == 0 && change.getTo() > 0) {
                    this.listView.getSelectionModel().selectFirst();
                }
            }
        });

        // Register cell factory to generate the ListView content
        this.listView.setCellFactory(listView -> new SelectableProductListCell());

        // Set info text
        this.infoLabel.setText("""
                               Wählen Sie die Produktinstallationen aus, welche Sie konvertieren möchten:
                               """.stripIndent());

        // Add button to manually add a product
        this.hyperlink.setOnAction(e -> {
            DirectoryChooser dialog = new DirectoryChooser();
            // The chooser opens in the last used directory if one is set, and in its default
            // location otherwise.
            Optional.ofNullable(Data.getLastDirectory())
                    .ifPresent(dialog::setInitialDirectory);
            File file = dialog.showDialog(this.getWindow());
            // The file is null when the user cancels the dialog, and then nothing happens.
            if (Objects.nonNull(file)) {
                // The last directory is stored before validation, so it is also updated when the
                // folder turns out not to be a product.
                Data.setLastDirectory(file);
                Path dir = file.toPath();
                // Duplicates are found by Path.equals against the chosen path, which compares
                // paths as given without touching the file system.
                Optional<Product> existingProduct = this.listView.getItems().stream().filter(p -> p.getPath().equals(dir)).findAny();
                if (existingProduct.isPresent()) {
                    // The existing entry is selected first so that it is visible behind the alert;
                    // show does not block.
                    this.listView.getSelectionModel().select(existingProduct.get());
                    new ProductAlreadyExistsAlert().show();
                } else {
                    // The popup is closed only inside the success handler below.
                    LoadingPopup popup = new LoadingPopup(this.getWindow());
                    popup.getLabel().setText("Pfad wird eingelesen...");
                    popup.show();
                    AddProductTask task = new AddProductTask(dir);
                    // onSucceeded runs on the JavaFX application thread, so the list and Data can
                    // be changed here directly.
                    task.setOnSucceeded(workerStateEvent -> {
                        popup.close();
                        Product product = task.getValue();
                        if (Objects.nonNull(product)) {
                            // A copy of Data's list gets the new product and is written back. The
                            // same list then fills the view, which makes the items listener select
                            // the first entry.
                            List<Product> products = new ArrayList<>(Data.getProducts());
                            products.add(product);
                            Data.setProducts(products);
                            this.listView.getItems().setAll(products);
                            product.getController().setupDatabaseConfig();
                            LOG.info("Produkt {} ({}) {} wurde {} manuell hinzugefügt",
                                     product.getType().getFullName(),
                                     product.getVersion(),
                                     product.getPath(),
                                     product.isSelected() ? "" : "nicht");
                            // This is queued to run after the handler returns, so it comes after
                            // the first-item selection made during setAll and leaves the new
                            // product selected.
                            Platform.runLater(() -> this.listView.getSelectionModel().select(task.getValue()));
                        } else {
                            // A null result means getByPath recognised no product at the chosen
                            // path.
                            LOG.info("Produkt konnte nicht hinzugefügt werden, da der Dateipfad \"{}\" kein gültiges Produktverzeichnis ist",
                                     dir.toString());
                            UIUtils.alert(Alert.AlertType.ERROR,
                                          "Produkt hinzufügen",
                                          "Es wurde kein gültiges Produktverzeichnis ausgewählt.")
                                   .showAndWait();
                        }
                    });
                    // The task runs on its own thread so that the application thread stays free to
                    // show the popup and handle events.
                    new Thread(task).start();
                }
            }
        });
    }

    // Methods

    @Override
    public void update() {
        // Clearing the selection before selectFirst makes the listener fire twice, first with null
        // and then with the first item. The explorer is therefore rebuilt even when the first item
        // was already selected.
        this.listView.refresh();
        this.listView.getSelectionModel().clearSelection();
        this.listView.getSelectionModel().selectFirst();
    }

}
