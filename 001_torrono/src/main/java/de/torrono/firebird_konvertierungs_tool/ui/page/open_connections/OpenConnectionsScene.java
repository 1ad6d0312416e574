/*
 * Shows the current connections of a product or of a single database configuration in a table
 * inside a BorderPane. Building the scene starts a refresh task on a daemon thread. Its result
 * fills the table, while an empty or null result, or a failed first task, sets the public flag
 * `empty`, which hides the window. The stage lets the window close only while that flag is true.
 * The refresh and kill buttons each start a further task. Both buttons stay disabled while any
 * task runs and are enabled again when its running state drops from true to false. The kill button
 * asks for confirmation first.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.open_connections;

import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.database.ConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;
import de.torrono.firebird_konvertierungs_tool.ui.LoadingButton;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

/**
 * Zeigt alle aktuellen Verbindungen auf eine Datenbank an.
 */
public class OpenConnectionsScene extends Scene {
    /**
     * Kept only so that always-on-top can be switched off once the first load has finished.
     */
    private final OpenConnectionsStage stage;
    private final TableView<ConnectionInfo> tableView = new TableView<>();
    private final TableColumn<ConnectionInfo, String> timestampColumn = new TableColumn<>("Uhrzeit");
    private final TableColumn<ConnectionInfo, String> remoteAddressColumn = new TableColumn<>("Rechner");
    private final TableColumn<ConnectionInfo, String> remotePIDColumn = new TableColumn<>("PID");
    private final TableColumn<ConnectionInfo, String> remoteProcessColumn = new TableColumn<>("Prozess");
    private final TableColumn<ConnectionInfo, String> attachmentNameColumn = new TableColumn<>("Name");
    private final ExtendedHBox buttonBox = new ExtendedHBox(Insets.EMPTY, UIConstants.SPACING_10, Pos.CENTER_RIGHT);
    private final BorderPane borderPane;
    private final Glyph refreshGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.REFRESH);
    private final Glyph killGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.TIMES);

    private final LoadingButton refreshButton = new LoadingButton("Aktualisieren", refreshGlyph);
    private final LoadingButton killButton = new LoadingButton("Alle Verbindungen beenden", killGlyph);
    /**
     * Exactly one of product and databaseConfig is non-null; every task creation below checks
     * product first and otherwise passes databaseConfig.
     */
    private final Product product;
    private final DatabaseConfig databaseConfig;
    private final Label label;
    /**
     * The pattern starts with the full weekday name, so the text depends on the default locale.
     */
    private final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, dd.MM.yyyy HH:mm:ss");

    /**
     * Set only to true in this class and never reset, so it works as a one-way signal: its
     * listener hides the window, and the stage's close-request handler lets the user close the
     * window only while it is true.
     */
    public final BooleanProperty empty = new SimpleBooleanProperty(false);


    /**
     * Anzeigen aller aktuellen Verbindungen auf eine Product.
     *
     * @param stage   Stage, auf die die Scene gesetzt wird
     * @param product Product, auf das alle Verbindungen angezeigt werden
     */
    public OpenConnectionsScene(OpenConnectionsStage stage, Product product) {
        // The root has to be given to super before any field is assigned, so the root is fetched
        // back through getRoot() below.
        super(new BorderPane());
        this.stage = stage;
        this.product = product;
        databaseConfig = null;
        // This cast works because both constructors pass a new BorderPane to super.
        borderPane = (BorderPane) getRoot();
        label = new Label("Es wurden offene Verbindungen auf Datenbanken des aktuellen Produktes gefunden. Bitte beenden Sie die hier aufgelisteten Anwendungen.");
        // init() must run after the label is assigned, because it places the label in the layout.
        init();

    }


    /**
     * Anzeigen aller aktuellen Verbindungen auf eine DatabaseConfig.
     *
     * @param stage          Stage, auf die die Scene gesetzt wird
     * @param databaseConfig DatabaseConfig, auf das alle Verbindungen angezeigt werden
     */
    public OpenConnectionsScene(OpenConnectionsStage stage, DatabaseConfig databaseConfig) {
        super(new BorderPane());
        this.stage = stage;
        this.product = null;
        this.databaseConfig = databaseConfig;
        borderPane = (BorderPane) getRoot();
        label = new Label("Es wurden offene Verbindungen auf die aktuelle Datenbank gefunden. Bitte beenden Sie die hier aufgelisteten Anwendungen.");
        init();
    }

    private void init() {
        getStylesheets().add(getClass().getResource("/assets/styles.css").toExternalForm());
        buttonBox.add(killButton, Priority.NEVER);
        buttonBox.add(refreshButton, Priority.NEVER);
        borderPane.setTop(label);
        borderPane.setCenter(tableView);
        borderPane.setBottom(buttonBox);
        BorderPane.setMargin(label, new Insets(10, 10, 0, 10));
        BorderPane.setMargin(tableView, new Insets(10, 10, 10, 10));
        BorderPane.setMargin(buttonBox, new Insets(0, 10, 10, 10));


        // The refresh button reacts to Enter as the default button, but starts disabled until the
        // initial load task has finished.
        refreshButton.getButton().setDefaultButton(true);
        refreshButton.getButton().setDisable(true);
        refreshButton.getButton().setOnAction(e -> {
            // Both buttons are disabled so that no second task can start while this one runs; the
            // running listener below turns them back on.
            refreshButton.getButton().setDisable(true);
            killButton.getButton().setDisable(true);

            RefreshOpenConnectionsTask task;
            if (Objects.nonNull(product)) {
                task = new RefreshOpenConnectionsTask(product);
            } else {
                task = new RefreshOpenConnectionsTask(databaseConfig);
            }
            // A Task updates its value on the FX thread once it succeeds, so the table is changed
            // there; an empty or null list clears the table and sets empty, which closes the
            // window.
            task.valueProperty().addListener((observable, oldValue, newValue) -> {
                if (Objects.isNull(newValue) || newValue.isEmpty()) {
                    tableView.getItems().clear();
                    empty.set(true);
                } else {
                    tableView.getItems().setAll(newValue);
                }
            });

            task.runningProperty().addListener((observable, oldValue, newValue) -> {
                // The change from running to not running happens on success, failure and
                // cancellation alike, so the buttons come back in every case.
                if (oldValue && !newValue) {
                    refreshButton.getButton().setDisable(false);
                    killButton.getButton().setDisable(false);
                }
            });

            // It runs as a daemon thread so that an unfinished query does not keep the JVM alive.
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            thread.start();

        });

        killButton.getButton().setDisable(true);
        // Only the OK button passes the filter; Cancel or closing the dialog gives an empty
        // Optional, and then nothing happens.
        killButton.getButton().setOnAction(e ->
            UIUtils.alert(Alert.AlertType.CONFIRMATION, "ACHTUNG", """
                Möchten Sie wirklich alle Verbindungen beenden?
                Dies kann zu Datenverlust führen und Probleme in den Anwendungen hervorrufen, welche diese Verbindungen aufgebaut haben!
                """.stripIndent())
                .showAndWait()
                .filter(ButtonType.OK::equals)
                .ifPresent(buttonType -> {
                    refreshButton.getButton().setDisable(true);
                    killButton.getButton().setDisable(true);

                    KillOpenConnectionsTask task;
                    if (Objects.nonNull(product)) {
                        task = new KillOpenConnectionsTask(product);
                    } else {
                        task = new KillOpenConnectionsTask(databaseConfig);
                    }
                    // The kill task returns the connections still present after killing, so the
                    // table shows only those that remain, and an empty result closes the window.
                    task.valueProperty().addListener((observable, oldValue, newValue) -> {
                        if (Objects.isNull(newValue) || newValue.isEmpty()) {
                            tableView.getItems().clear();
                            empty.set(true);
                        } else {
                            tableView.getItems().setAll(newValue);
                        }
                    });

                    task.runningProperty().addListener((observable, oldValue, newValue) -> {
                        if (oldValue && !newValue) {
                            refreshButton.getButton().setDisable(false);
                            killButton.getButton().setDisable(false);
                        }
                    });

                    Thread thread = new Thread(task);
                    thread.setDaemon(true);
                    thread.start();
                }));

        tableView.getColumns().addAll(timestampColumn, remoteAddressColumn, remotePIDColumn, remoteProcessColumn, attachmentNameColumn);
        // Each step in the Optional chain maps a null to empty, so a missing timestamp gives an
        // empty cell instead of a NullPointerException.
        timestampColumn.setCellValueFactory(param -> new SimpleStringProperty(
            Optional.of(param)
                .map(TableColumn.CellDataFeatures::getValue)
                .map(ConnectionInfo::timestamp)
                .map(t -> t.format(dateTimeFormatter))
                .orElse(null))
        );
        // Every column except the last gets equal min and max widths, which fixes its size; the
        // resize policy set below gives the remaining width to the name column.
        timestampColumn.setMinWidth(170);
        timestampColumn.setMaxWidth(170);
        remoteAddressColumn.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().remoteAddress()));
        remoteAddressColumn.setMinWidth(170);
        remoteAddressColumn.setMaxWidth(170);
        // The PID goes through the same null-tolerant chain as the timestamp and is turned into
        // text with toString.
        remotePIDColumn.setCellValueFactory(param -> new SimpleStringProperty(
            Optional.of(param)
                .map(TableColumn.CellDataFeatures::getValue)
                .map(ConnectionInfo::remotePID)
                .map(Object::toString)
                .orElse(null))
        );
        remotePIDColumn.setMinWidth(100);
        remotePIDColumn.setMaxWidth(100);
        remoteProcessColumn.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().remoteProcess()));
        remoteProcessColumn.setMinWidth(200);
        remoteProcessColumn.setMaxWidth(200);
        attachmentNameColumn.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().attachmentName()));
        tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        tableView.autosize();

        // The first load runs the same query as the refresh button, but its listeners also switch
        // off always-on-top and react to failure.
        RefreshOpenConnectionsTask initTask;
        if (Objects.nonNull(product)) {
            initTask = new RefreshOpenConnectionsTask(product);
        } else {
            initTask = new RefreshOpenConnectionsTask(databaseConfig);
        }
        initTask.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.isNull(newValue) || newValue.isEmpty()) {
                tableView.getItems().clear();
                empty.set(true);
            } else {
                tableView.getItems().setAll(newValue);
            }
        });

        initTask.runningProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue && !newValue) {
                refreshButton.getButton().setDisable(false);
                killButton.getButton().setDisable(false);
                // Only after the first load is the window released from always-on-top, so it stays
                // in front while the first query runs.
                stage.setAlwaysOnTop(false);
            }
        });
        // A failed task never sets a value, so without this listener the value listener would not
        // fire; marking the scene empty hides the window instead of leaving it open and closable
        // only through the kill path.
        initTask.exceptionProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue)) {
                empty.set(true);
            }
        });
        // Setting empty to true a second time fires no change event, so the window is hidden at
        // most once through this listener.
        empty.addListener((observable, oldValue, newValue) -> {
            if (Boolean.TRUE.equals(newValue)) {
                getWindow().hide();
            }
        });

        // The thread starts at the end of init, after all listeners are attached, so no result can
        // arrive before they are registered.
        Thread initThread = new Thread(initTask);
        initThread.setDaemon(true);
        initThread.start();
    }
}
