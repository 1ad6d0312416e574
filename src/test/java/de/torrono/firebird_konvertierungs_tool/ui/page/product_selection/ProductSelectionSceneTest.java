/*
 * Checks product discovery and the product screen in a running JavaFX application whose working
 * folder holds a C:/GDI tree. start() rebuilds that tree and the hand folder from classpath
 * resources, starts the application once for the whole class and waits for WelcomeTask, so both
 * tests share one stage and one Data state. The tests run by @Order, and the second one, which
 * selects products and adds more by hand, relies on the three products the first one checks.
 * Helpers collect label texts from the scene graph, drive the folder chooser with java.awt.Robot
 * clicks, and read and close alerts.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.product.ui.explorer.Explorer;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeTask;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.glyphfont.Glyph;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** The discovery finds the products in the working folder's C:/GDI; the product screen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProductSelectionSceneTest {

    /**
     * Where "C:/GDI" is not an absolute path, as on Linux, toAbsolutePath resolves it against the
     * working folder, so the tree lands under ./C:/GDI.
     */
    private static final Path GDI = Path.of("C:/GDI").toAbsolutePath();
    private static final Path HAND = Path.of("hand").toAbsolutePath();
    private static Stage stage;

    @BeforeAll
    static void start() throws Exception {
        // Leftovers from an earlier run are removed first, because they would add products and
        // Files.copy in copy() fails on a target that already exists.
        delete(GDI);
        delete(HAND);
        for (String name : new String[]{"BLine", "Fibu", "Zeit"}) copy(name, GDI.resolve(name));
        stage = startApplication();
        // Both tests read Data.getProducts(), so the discovery must have finished before any test
        // starts.
        waitFor(WelcomeTask.INSTANCE::isDone, Duration.ofSeconds(60));
    }

    @AfterAll
    static void clean() throws Exception {
        // The parent of GDI is deleted rather than GDI itself, so the folder that
        // createDirectories made above it is removed too.
        delete(GDI.getParent());
        delete(HAND);
    }

    /**
     * Copies a resource folder recursively; the resource must lie on disk, because a jar URI
     * cannot be turned into a Path this way.
     */
    static void copy(String name, Path target) throws Exception {
        Path source = Path.of(ProductSelectionSceneTest.class.getResource("/products/" + name).toURI());
        Files.createDirectories(target.getParent());
        try (Stream<Path> walk = Files.walk(source)) {
            // Files.walk lists a folder before its contents, so each directory exists before its
            // files are copied. The first path is source itself, whose relative path "" resolves
            // to target, so target is created as an empty folder.
            for (Path path : walk.toList()) Files.copy(path, target.resolve(source.relativize(path).toString()));
        }
    }

    /**
     * Reverse order puts every child path after its parent's name, so files and subfolders are
     * deleted before their folders. Failed deletes are not reported.
     */
    static void delete(Path path) throws Exception {
        if (!Files.exists(path)) return;
        try (Stream<Path> walk = Files.walk(path)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /**
     * Collects label texts depth-first, a node before its children, which gives the order the
     * expected explorer lists use. Glyph icons are skipped, although a Glyph is a Label.
     */
    static List<String> labels(Node node) {
        List<String> list = new ArrayList<>();
        if (node instanceof Label label && !(node instanceof Glyph)) list.add(label.getText());
        if (node instanceof Parent parent) parent.getChildrenUnmodifiable().forEach(child -> list.addAll(labels(child)));
        return list;
    }

    @Test
    @Order(1)
    void discoveryFindsTheProductsWithTypeAndVersion() {
        // Each entry is the type's full name, the version, the path and the number of Mandanten;
        // every discovered product has exactly one Mandant. The products are sorted by their
        // natural order.
        assertEquals(List.of("Warenwirtschaft 3.9.2.7 " + GDI.resolve("BLine") + " 1", "Finanzbuchhaltung 5.1.0.12 " + GDI.resolve("Fibu") + " 1",
                        "Zeiterfassung 2.4.1.0 " + GDI.resolve("Zeit") + " 1"),
                Data.getProducts().stream().sorted()
                        .map(p -> p.getType().getFullName() + " " + p.getVersion() + " " + p.getPath() + " " + p.getMandanten().size()).toList());
    }

    /**
     * Picks a folder of dir in the folder chooser the hyperlink opens: GTK's own dialog, driven by mouse clicks at
     * its places on xvfb-run's 1280x1024 screen (row = place of the folder in dir's sorted listing, then "Open").
     */
    static void addByHand(Path dir, int row) throws Exception {
        // The last directory makes the chooser open in dir. The sleep gives it time to appear,
        // because the test has no handle on the dialog.
        Data.setLastDirectory(dir.toFile());
        // Posted with runLater instead of onFx, so this thread does not wait for the action and
        // stays free to click in the chooser while it is open.
        Platform.runLater(() -> find(stage.getScene().getRoot(), Hyperlink.class, h -> true).orElseThrow().fire());
        Thread.sleep(4000);
        java.awt.Robot robot = new java.awt.Robot();
        robot.setAutoDelay(100);
        // Rows are 23 pixels apart, starting at y = 130; row 1 is clicked at y = 153.
        click(robot, 400, 130 + 23 * row);
        Thread.sleep(500);
        click(robot, 1138, 845);
    }

    /**
     * One left click at screen coordinates; the robot's auto delay spaces the move, press and
     * release.
     */
    static void click(java.awt.Robot robot, int x, int y) {
        robot.mouseMove(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    /** Content text of the showing alert, which is then closed. */
    static String alertText() {
        // Window.getWindows() must be read on the FX thread, so each poll goes through onFx.
        waitFor(() -> onFx(() -> alert().isPresent()), Duration.ofSeconds(20));
        return onFx(() -> {
            Stage window = alert().orElseThrow();
            window.close();
            return ((DialogPane) window.getScene().getRoot()).getContentText();
        });
    }

    /**
     * Returns the first showing Stage whose scene root is a DialogPane; if several match, the
     * order of Window.getWindows() decides which one.
     */
    static Optional<Stage> alert() {
        return Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing()
                && w.getScene().getRoot() instanceof DialogPane).map(Stage.class::cast).findFirst();
    }

    @Test
    @Order(2)
    void productScreenListsExploresAndAddsProducts() throws Exception {
        // FBServerValidateTask sets up each product's databases before the product screen opens.
        Data.getProducts().forEach(p -> p.getController().setupDatabaseConfig());
        // Scene changes must run on the FX thread; onFx waits until the product screen is set.
        onFx(() -> UIUtils.changeScene(ProductSelectionScene.INSTANCE));
        // Takes the first ListView in the scene, which holds the products in the order BLine,
        // Fibu, Zeit that the expected list assumes.
        ListView<Product> list = onFx(() -> find(stage.getScene().getRoot(), ListView.class, l -> true).orElseThrow());
        List<String> explorers = new ArrayList<>();
        // Selecting each product in turn shows its explorer, and the first Explorer found in the
        // scene is taken as the one for that selection.
        for (int i = 0; i < 3; i++) {
            int index = i;
            explorers.add(onFx(() -> {
                list.getSelectionModel().select(index);
                Explorer explorer = find(stage.getScene().getRoot(), Explorer.class, e -> true).orElseThrow();
                // The label list's toString adds the brackets, giving strings such as
                // "ZeitExplorer[Design, ...]".
                return explorer.getClass().getSimpleName() + labels(explorer.getContent());
            }));
        }
        assertEquals(List.of(
                "BLineExplorer[BLineServer, BLine.cfg, Design, BLine_Design.txt, Lexikon, Lexikon.txt, Mandanten, M1, Mandant.txt, BLine.fdb, ?, ?, "
                        + "Mandant_DB01.txt, BLine_DB01.fdb, ?, ?, Mandant_DB02.txt, BLine_DB02.fdb, ?, ?]",
                "FibuExplorer[Design, BLine_Design.txt, Lexikon, Mandanten, M1, Mandant.txt, Fibu.fdb, ?, ?]",
                "ZeitExplorer[Design, BLine_Design.txt, Lexikon, Mandanten, M1, Mandant.txt, Zeit.fdb, ?, ?]"), explorers); // ?: server and ODS version not known

        // No target server was chosen, so no Mandant and no product can be selected.
        assertTrue(onFx(() -> find(list, CheckBox.class, c -> !c.isDisabled() || c.isSelected()).isEmpty()));
        // With nothing selected, "Weiter" must refuse to go on. The action is posted, not awaited,
        // and alertText then reads the alert and closes it.
        Platform.runLater(() -> find(stage.getScene().getRoot(), Button.class, b -> "Weiter".equals(b.getText())).orElseThrow().fire());
        assertEquals("Sie müssen mindestens ein Produkt auswählen!", alertText());

        // hand now lists leer before zeit, so in the chooser row 0 is leer and row 1 is zeit.
        copy("Zeit", HAND.resolve("zeit"));
        Files.createDirectories(HAND.resolve("leer"));
        addByHand(HAND, 1);
        // The addition runs after the chooser closes, so the test polls until the fourth product
        // appears.
        waitFor(() -> Data.getProducts().size() == 4, Duration.ofSeconds(20));
        Product added = Data.getProducts(p -> p.getPath().equals(HAND.resolve("zeit"))).get(0);
        // A product added by hand is also selected in the list.
        waitFor(() -> onFx(() -> list.getSelectionModel().getSelectedItem() == added), Duration.ofSeconds(5));

        addByHand(GDI, 2); // Zeit, found by the discovery
        assertEquals("Diese Produktinstallation befindet sich schon in der Auswahl!", alertText());

        // Row 0 is the empty leer folder, which holds no product.
        addByHand(HAND, 0);
        assertEquals("Es wurde kein gültiges Produktverzeichnis ausgewählt.", alertText());
        // The list still holds four products: neither the duplicate nor the empty folder was
        // added.
        assertEquals(4, onFx(() -> list.getItems().size()));
    }
}
