package de.torrono.firebird_konvertierungs_tool.ui.page.welcome;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.InitSelection;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.ui.BaseScene;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.ui.components.WelcomeQuestionDialog;
import de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection.FirebirdSelectionScene2;
import de.torrono.firebird_konvertierungs_tool.utils.IconProvider;
import de.torrono.firebird_konvertierungs_tool.utils.RevertUtils;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Objects;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * The first {@link BaseScene} the user sees, when the application is started. It
 * shows some information on the migration.
 */

public class WelcomeScene extends
                          BaseScene {

    // Constants

    /**
     * {@link WelcomeScene} singleton instance
     */
    public static final WelcomeScene INSTANCE = new WelcomeScene();

    // Properties

    /**
     * {@link ScrollPane} that shows the information text
     */
    private final ScrollPane scrollPane = new ScrollPane();

    /**
     * {@link ExtendedVBox} that contains the information text content
     */
    private final ExtendedVBox textVBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10,
                                                           UIConstants.SPACING_10,
                                                           Pos.TOP_LEFT);

    /**
     * Header text of the Firebird 5 migration information
     */
    private final Text welcomeHeader = new Text();

    /**
     * {@link ImageView} that shows the Minerva logo
     */
    private final ImageView minervaLogo = new ImageView();

    /**
     * Body text of the Firebird 5 migration information
     */
    private final Text welcomeText = new Text();

    /**
     * Hyperlink to the documentation regarding Firebird 5
     */
    private final Hyperlink hyperlink = new Hyperlink();

    /**
     * Left {@link ExtendedVBox} for the Firebird logo
     */
    private final ExtendedVBox logoBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10,
                                                     UIConstants.SPACING_10,
                                                     Pos.CENTER);

    /**
     * Scene root {@link ExtendedHBox}
     */
    private final ExtendedHBox rootBox = new ExtendedHBox(Insets.EMPTY,
                                                        0d,
                                                        Pos.TOP_LEFT);

    /**
     * Right {@link ExtendedVBox} for loading and information text
     */
    private final ExtendedVBox contentBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10,
                                                     UIConstants.SPACING_10,
                                                     Pos.TOP_LEFT);

    // Constructors

    private WelcomeScene() {
        // Init UI

        // Hide the previous button
        this.prevButton.setVisible(false);

        // Add root container
        this.mainLayout.setCenter(this.rootBox);

        // Add left box (which contains the Firebird logo)
        this.rootBox.add(this.logoBox, Priority.NEVER);

        // Add right box (which contains the loading info and information text)
        this.rootBox.add(this.contentBox, Priority.ALWAYS);

        // Add the Firebird logo
        this.logoBox.add(FBLogoImageView.INSTANCE, Priority.NEVER);
        // These are singleton nodes. A node can have only one parent, so they can appear only
        // here.
        this.logoBox.add(FBHyperLink.INSTANCE, Priority.NEVER);

        // Add the information text and loading information to the right box
        this.contentBox.add(this.scrollPane, Priority.ALWAYS);
        // The shared LoadingPane follows the WelcomeTask set up below.
        this.contentBox.add(LoadingPane.INSTANCE, Priority.NEVER);

        // Add text content container to the scroll pane
        this.scrollPane.setContent(this.textVBox);
        this.textVBox.setBackground(UIConstants.WHITE_BACKGROUND);
        this.textVBox.getChildren().addAll(this.welcomeHeader,
                                           this.welcomeText,
                                           this.hyperlink);

        // Set the scroll pane properties
        this.scrollPane.setFitToWidth(true);
        this.scrollPane.setFitToHeight(true);
        this.scrollPane.autosize();

        // Add information text
        this.welcomeHeader.setText("Willkommen beim ACME Firebird-Konverter");
        this.welcomeText.setText("""
                                 Dieses Programm konvertiert ACME Programme, welche noch mit einer älteren Version von Firebird arbeiten, auf die aktuell von ACME freigegebene Version.
                                 
                                 Bevor Sie mit der Konvertierung beginnen, beenden Sie bitte alle aktiven ACME Programme, da während der Konvertierung Änderungen der Systemkonfiguration erforderlich werden. Beachten Sie bitte auch, dass Sie über die entsprechenden Berechtigungen verfügen.
                                 
                                 Weitere Informationen finden Sie in unserer Dokumentation:
                                 """.stripIndent()
                                    .strip());

        // Wrapping stays 25 px narrower than the scroll pane; for example, a 600 px pane wraps
        // text at 575 px.
        this.welcomeText.wrappingWidthProperty()
                        .bind(this.scrollPane.widthProperty().subtract(25));
        this.welcomeHeader.wrappingWidthProperty()
                        .bind(this.scrollPane.widthProperty().subtract(25));

        // Add hyperlink
        this.hyperlink.setText("Firebird 5 Migration");
        this.hyperlink.setGraphic(this.minervaLogo);

        // Add Minerva logo for the hyperlink
        this.minervaLogo.setFitWidth(24);
        this.minervaLogo.setFitHeight(24);
        this.minervaLogo.setSmooth(true);
        // With the ratio kept, the logo fits inside a 24 by 24 box.
        this.minervaLogo.setPreserveRatio(true);
        this.minervaLogo.setImage(IconProvider.MINERVA_LOGO);

        // Define hyperlink action
        this.hyperlink.setOnAction(e -> {
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(URI.create("https://docs.example/firebird-migration"));
                } catch (IOException ex) {
                    System.err.println(ex.getMessage());
                }
            }
        });

        // Set font of header
        this.welcomeHeader.setFont(Font.font("System",
                                             FontWeight.BOLD,
                                             24));

        // Disable button and define action for next button
        this.nextButton.getButton().setDisable(true);
        // The button stays disabled until the WelcomeTask stops running.
        this.nextButton.getButton().setOnAction(e -> UIUtils.changeScene(FirebirdSelectionScene2.INSTANCE));
        Platform.runLater(this.nextButton::startLoadingAnimation);

        // Register listener to update components as soon as the WelcomeTask has finished
        WelcomeTask.INSTANCE.runningProperty().addListener((observable, oldValue, newValue) -> {
            // Enabled when the task stops running, whether it succeeded or failed.
            if (oldValue && !newValue) {
                this.nextButton.stopLoadingAnimation();
                this.nextButton.getButton().setDisable(false);
            }
        });

        // Try reverting the last migration process
        RevertUtils.tryRevert();

        // Create and start the running situation discovery task
        Thread inProductThread = new Thread(InProductTask.INSTANCE);
        // Daemon threads, so a running lookup does not keep the JVM alive after the window closes.
        inProductThread.setDaemon(true);
        inProductThread.start();

        // Create the WelcomeTask thread, which is started after the InProductTask is done
        Thread welcomeThread = new Thread(WelcomeTask.INSTANCE);
        // Created here but started only from the InProductTask success handler, and at most once
        // on each branch.
        welcomeThread.setDaemon(true);

        // Response to the discovery process result
        InProductTask.INSTANCE.setOnSucceeded(e -> {
            // Runs on the FX thread, which allows the blocking dialog below.
            Product product = InProductTask.INSTANCE.getValue();
            if (Objects.isNull(product)) {
                // Execute the normal program flow if the application has not been started in a product installation
                welcomeThread.start();
            } else {
                // If the application has been started in a product installation, a dialog
                // asks the user if only the current product should be migrated
                WelcomeQuestionDialog dlg = new WelcomeQuestionDialog();
                dlg.showAndWait();
                // Stored globally before the branch so that later steps can read the user's
                // choice.
                InitSelection.INIT_SELECTION = dlg.getResult();
                switch (dlg.getResult()) {
                    case CURRENT_PRODUCT_WITHOUT_MANDANTEN:
                    case CURRENT_PRODUCT_WITH_MANDANTEN:
                        // Set the current product path as the init path for the WelcomeTask
                        // and update the last opened directory for the default home directory
                        // for the file chooser and directory chooser dialogs
                        WelcomeTask.INSTANCE.setInitProductPath(product.getPath());
                        // This also sets the start directory of the directory chooser in the
                        // product selection scene.
                        Data.setLastDirectory(product.getPath().toFile());
                        welcomeThread.start();
                        break;
                    case ALL_PRODUCTS:
                        // Start the WelcomeTask for a normal migration without init path
                        WelcomeTask.INSTANCE.setInitProductPath(null);
                        welcomeThread.start();
                        break;
                    // For any other answer the WelcomeTask is never started, so the next button
                    // stays disabled.
                    default:
                        break;
                }
            }
        });
    }

    // Methods

    @Override
    public void update() {
    }

}
