/*
 * Starts the JavaFX application. It stores the stage in a static field so pages can be switched on
 * it, and sets the title, an optional icon and a size of 1100 by 700. It then asks for
 * confirmation before closing and shows the welcome scene.
 */
package de.torrono.firebird_konvertierungs_tool;

import de.torrono.firebird_konvertierungs_tool.constants.StringConstants;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeScene;
import de.torrono.firebird_konvertierungs_tool.utils.ApplicationCloseUtils;
import de.torrono.firebird_konvertierungs_tool.utils.IconProvider;

import java.util.Objects;

import javafx.application.Application;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JavaFX-Anwendung des Firebird-Konverters. Hält das Hauptfenster, auf dem die Seiten gewechselt
 * werden, und zeigt zu Beginn die Willkommensseite.
 */
public class FirebirdKonvertierungsToolApplication extends Application {

    private static final Logger LOG = LogManager.getLogger(FirebirdKonvertierungsToolApplication.class);

    /**
     * Hauptfenster der Anwendung; gesetzt in {@link #start(Stage)}
     */
    public static Stage PRIMARY_STAGE;

    @Override
    public void start(final Stage primaryStage) {
        LOG.info("{} gestartet", StringConstants.APPLICATION_TITLE);
        // PRIMARY_STAGE is assigned before the scene is shown, so code reached from the welcome
        // page already finds it set.
        PRIMARY_STAGE = primaryStage;

        primaryStage.setTitle(StringConstants.APPLICATION_TITLE);
        // MAIN_ICON can be null; the stage then keeps the default window icon.
        if (Objects.nonNull(IconProvider.MAIN_ICON)) {
            primaryStage.getIcons().add(IconProvider.MAIN_ICON);
        }
        primaryStage.setWidth(1100);
        primaryStage.setHeight(700);

        // Vor dem Beenden wird nachgefragt
        ApplicationCloseUtils.setOnCloseAction(ApplicationCloseUtils.ECloseAction.WARNING);

        // WelcomeScene.INSTANCE is one shared scene object, and JavaFX allows a scene to belong to
        // only one window at a time.
        primaryStage.setScene(WelcomeScene.INSTANCE);
        primaryStage.show();
    }
}
