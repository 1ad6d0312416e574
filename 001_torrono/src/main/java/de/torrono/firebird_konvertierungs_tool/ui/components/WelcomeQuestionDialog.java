package de.torrono.firebird_konvertierungs_tool.ui.components;

import de.torrono.firebird_konvertierungs_tool.InitSelection;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.utils.IconProvider;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * The dialog that opens before launching the application,
 * where you can specify how the application should run.
 */
public class WelcomeQuestionDialog extends Stage {

    /**
     * Stays null until one of the buttons is pressed. The close handler relies on this to tell
     * whether a choice was made.
     */
    private final ObjectProperty<InitSelection> resultProperty = new SimpleObjectProperty<>();

    /**
     * Only a read-only view is exposed, so the result can only be set by the buttons.
     */
    public ReadOnlyObjectProperty<InitSelection> resultProperty() {
        return resultProperty;
    }

    public InitSelection getResult() {
        return resultProperty.get();
    }

    /**
     * The parent container vbox
     */
    private final ExtendedVBox vBox = new ExtendedVBox(UIConstants.PADDING_TRBL_10, UIConstants.SPACING_10, Pos.CENTER);

    /**
     * The button for converting the current product including its Mandanten
     */
    private final Button curProductIncl;

    /**
     * The button for converting the current product without its Mandanten
     */
    private final Button curProductExcl;

    /**
     * The button for searching the system for further GDI products
     */
    private final Button system;

    /**
     * The width is set to maximum
     */
    private final static double BUTTON_WIDTH = Double.MAX_VALUE;

    private final Label label;

    public WelcomeQuestionDialog() {
        super();

        this.setTitle("GDI Firebird-Konverter");
        this.getIcons().add(IconProvider.MAIN_ICON);
        this.setWidth(423);
        this.setHeight(243);
        this.setResizable(false);
        // The dialog can only be closed once a selection has been made
        this.setOnCloseRequest(e -> {
            // The window's close button is ignored until a result exists. hide() from the buttons
            // does not fire this request.
            if(Objects.isNull(this.resultProperty.get())) {
                e.consume();
            }
        });

        this.setScene(new Scene(vBox));
        // Center the dialog on the screen
        UIUtils.centerOnScreen(this);

        this.curProductIncl = new Button("Nur aktuelles Produkt konvertieren (mit Mandanten)");
        // Lets each button stretch to the full width of the box, so all three line up.
        this.curProductIncl.setPrefWidth(BUTTON_WIDTH);
        this.curProductIncl.setOnAction(e -> {
            // The result is set before hide(), so code that waits for the dialog to close can
            // already read it.
            this.resultProperty.set(InitSelection.CURRENT_PRODUCT_WITH_MANDANTEN);
            this.hide();
        });

        this.curProductExcl = new Button("Nur aktuelles Produkt konvertieren (ohne Mandanten)");
        this.curProductExcl.setPrefWidth(BUTTON_WIDTH);
        this.curProductExcl.setOnAction(e -> {
            this.resultProperty.set(InitSelection.CURRENT_PRODUCT_WITHOUT_MANDANTEN);
            this.hide();
        });

        this.system = new Button("System nach weiteren GDI Produkten durchsuchen");
        this.system.setPrefWidth(BUTTON_WIDTH);
        this.system.setOnAction(e -> {
            this.resultProperty.set(InitSelection.ALL_PRODUCTS);
            this.hide();
        });

        // The trailing backslash joins the first two lines. strip() removes the final newline the
        // text block adds.
        this.label = new Label("""
                Das Programm wurde aus einer GDI Produktinstallation heraus gestartet. \
                Dieser Dialog bietet Ihnen die Möglichkeit eine Vorauswahl über Standardwerte im Programm zu treffen und die System-Analyse zu verkürzen.
                """.stripIndent().strip());

        this.label.setWrapText(true);

        // An empty pane placed between the text and the buttons as a layout gap.
        Pane pane = new Pane();

        this.vBox.getChildren().addAll(this.label, pane, this.curProductIncl, this.curProductExcl, this.system);

    }

}
