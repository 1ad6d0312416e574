/*
 * Builds the wizard page where the user gathers the databases to convert: a label, the database
 * table, and a link row beneath the table that opens a dialog to add another entry. The page reads
 * the shared list in Data.getDbConfigs() both to fill the table and to decide whether the next
 * button may leave the page. Navigation goes back to FirebirdSelectionScene2 or forward to
 * BackupFolderSelectionScene through UIUtils.changeScene.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.db_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.BaseScene;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.page.backupfolder_selection.BackupFolderSelectionScene;
import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FirebirdSelectionScene2;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public
class DBSelectionScene extends BaseScene {

    /**
     * Single shared instance built eagerly at class load; the constructor is private, so
     * navigation switches to this object instead of creating new pages.
     */
    public static final DBSelectionScene INSTANCE = new DBSelectionScene();
    private static final Logger LOG = LogManager.getLogger(DBSelectionScene.class);

    private final ExtendedVBox vBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10, UIConstants.SPACING_10, Pos.TOP_LEFT);
    private final Label infoLabel = new Label();
    private final ExtendedVBox tableBox = new ExtendedVBox(new Insets(0), 0, Pos.TOP_LEFT);
    private final ExtendedVBox addLinkBox = new ExtendedVBox(new Insets(0), 0, Pos.CENTER);
    private final Hyperlink addDatabaseLink = new Hyperlink("Klicken Sie hier, um eine weitere Datenbank hinzuzufügen");

    private final DBTable dbTable = new DBTable();

    private
    DBSelectionScene() {
        this.mainLayout.setCenter(vBox);

        this.vBox.add(infoLabel, Priority.NEVER);
        this.vBox.add(tableBox, Priority.ALWAYS);

        this.addLinkBox.add(addDatabaseLink, Priority.NEVER);
        this.addLinkBox.setBackground(UIConstants.WHITE_BACKGROUND);
        // The top stroke style is NONE while the right, bottom and left edges are solid gainsboro,
        // so the link row is framed on the sides and below but not where it meets the table above.
        this.addLinkBox.setBorder(new Border(new BorderStroke(Color.GAINSBORO, Color.GAINSBORO, Color.GAINSBORO, Color.GAINSBORO, BorderStrokeStyle.NONE, BorderStrokeStyle.SOLID, BorderStrokeStyle.SOLID, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT, Insets.EMPTY)));

        this.tableBox.add(this.dbTable, Priority.ALWAYS);
        this.tableBox.add(addLinkBox, Priority.NEVER);

        this.prevButton.getButton().setOnAction(e -> UIUtils.changeScene(FirebirdSelectionScene2.INSTANCE));
        this.nextButton.getButton().setOnAction(e -> {
            // The shared list is the only check: with no entries, the modal error alert blocks
            // until dismissed and the page stays put; otherwise each entry's source connection
            // string is logged before moving on.
            if (Data.getDbConfigs().isEmpty()) {
                UIUtils.alert(Alert.AlertType.ERROR, "Datenbankauswahl", "Sie müssen mindestens eine Datenbank hinzufügen!").showAndWait();
            } else {
                for (DatabaseConfig databaseConfig : Data.getDbConfigs()) {
                    LOG.info("Datenbank {} wurde zur Konvertierung hinzugefügt", databaseConfig.getSourceDatabaseConnectionInfo().getConnectionString());
                }

                UIUtils.changeScene(BackupFolderSelectionScene.INSTANCE);
            }
        });

        this.infoLabel.setText("""
                Fügen Sie einzelne Datenbanken hinzu, welche Sie konvertieren möchten:
                """.stripIndent());

        this.addDatabaseLink.setOnAction(e -> {
            AddDBDialog dialog = new AddDBDialog();
            dialog.showAndWait();

            // Reloads the table from the shared list after the modal dialog closes, whatever the
            // user chose there; because setAll reports a change starting at index 0, DBTable's
            // listener also selects the first row.
            this.dbTable.getItems().setAll(Data.getDbConfigs());
        });
    }

    @Override
    public
    void update() {
        // Re-renders cells from the items already in the table without reloading the list, so
        // changed fields of existing configs show up, but entries added to Data elsewhere do not.
        this.dbTable.refresh();
    }

}
