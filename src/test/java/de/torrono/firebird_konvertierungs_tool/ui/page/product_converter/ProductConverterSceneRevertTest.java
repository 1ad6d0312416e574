/*
 * Runs the BLine product conversion with the DB02 database file deleted. The run converts the main
 * database and DB01, then fails on DB02. The test saves both Mandant text files, starts the
 * converter scene, waits for the error dialog, confirms that partial changes exist, and presses
 * OK. It then expects the single product row to be ERROR and both text files and the main database
 * schema to be back as they were.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.product_converter;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.onFx;
import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.waitFor;
import static de.torrono.firebird_konvertierungs_tool.ui.page.product_converter.ProductConverterSceneTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import de.torrono.firebird_konvertierungs_tool.FirebirdTestSupport;
import de.torrono.firebird_konvertierungs_tool.FxTestSupport;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** A product conversion failing on a Mandant's third database: the row is marked failed and the revert puts the zipped files back. */
class ProductConverterSceneRevertTest {

    /**
     * Gives "1" while SESSIONNAME has the LIBRARYNAME column and "0" without it; the conversion
     * adds the column and the revert removes it again.
     */
    private static final String LIBRARY_NAME_COLUMN =
            "SELECT COUNT(*) FROM RDB$RELATION_FIELDS WHERE RDB$RELATION_NAME = 'SESSIONNAME' AND RDB$FIELD_NAME = 'LIBRARYNAME'";

    @Test
    void failingDatabaseMarksProductFailedAndRevertRestoresZippedFiles() throws Exception {
        // SESSIONNAME without LIBRARYNAME: no sessions are read, the conversion adds the column
        Path m1 = ProductConverterSceneTest.prepareBLine("h7-product-revert", false).resolve("Mandanten/M1");
        Path main = m1.resolve("BLine.fdb");
        // Both files are read before the conversion so that they can be compared after the revert.
        String mandantTxt = Files.readString(m1.resolve("Mandant.txt"));
        String mandantDb01Txt = Files.readString(m1.resolve("Mandant_DB01.txt"));
        // Deleting the file makes DB02, the third database of the Mandant, the one that fails.
        Files.delete(m1.resolve("BLine_DB02.fdb"));
        onFx(() -> UIUtils.changeScene(ProductConverterScene.INSTANCE));

        // Any showing stage with a DialogPane root counts as the error dialog; the whole run may
        // take up to three minutes.
        waitFor(() -> onFx(() -> FxTestSupport.window(Stage.class).filter(s -> s.getScene().getRoot() instanceof DialogPane).isPresent()),
                Duration.ofMinutes(3));
        // main database and DB01 were converted before DB02 failed
        assertEquals("1", query(main, LIBRARY_NAME_COLUMN));
        // Mandant.txt has already changed, so the later equality shows a real restore rather than
        // an untouched file.
        assertNotEquals(mandantTxt, Files.readString(m1.resolve("Mandant.txt")));
        // Pressing OK on the dialog lets the run go on to the revert and finish.
        onFx(() -> {
            DialogPane pane = (DialogPane) FxTestSupport.window(Stage.class).filter(s -> s.getScene().getRoot() instanceof DialogPane)
                    .orElseThrow().getScene().getRoot();
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
        });

        // waitForEnd returns once "Beenden" is enabled; the single row being ERROR marks the
        // product as failed.
        assertEquals(List.of(EProductConverterGlyphStatus.ERROR), ProductConverterSceneTest.waitForEnd());
        assertEquals(mandantTxt, Files.readString(m1.resolve("Mandant.txt")));
        assertEquals(mandantDb01Txt, Files.readString(m1.resolve("Mandant_DB01.txt")));
        FirebirdTestSupport.giveToFirebird(main);
        // "0" shows that the main file now in place is the unconverted one, without LIBRARYNAME.
        assertEquals("0", query(main, LIBRARY_NAME_COLUMN));
    }
}
