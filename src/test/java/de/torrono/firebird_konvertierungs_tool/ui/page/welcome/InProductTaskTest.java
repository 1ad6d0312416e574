/*
 * Checks what each welcome answer selects when the converter is started from a product's Java
 * folder. The test builds a Zeit product with a real database and a BLine product under C:/GDI,
 * then starts one InProductRun JVM per answer in that Java folder. All three child processes run
 * at once, and each one's RESULT line is compared with the answer's expected products and Mandant
 * selection.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.welcome;

import de.torrono.firebird_konvertierungs_tool.FirebirdTestSupport;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Started from {@code <product>/Java}: the welcome question and its three answers. InProductTask reads the working
 * folder of the process, so each answer runs the converter in a JVM of its own (InProductRun) started in that folder.
 */
class InProductTaskTest {

    @Test
    void eachAnswerGivesItsProducts() throws Exception {
        Path root = FirebirdTestSupport.folder("h4-inproduct");
        Path zeit = FirebirdTestSupport.copyProduct("Zeit", root);
        FirebirdTestSupport.createDatabase(zeit.resolve("Mandanten/M1/Zeit.fdb"));
        // On Linux "C:/GDI" is relative, so it is created as root/C:/GDI.
        FirebirdTestSupport.copyProduct("BLine", Files.createDirectories(root.resolve("C:/GDI")));
        Path java = Files.createDirectories(zeit.resolve("Java"));
        // On Windows C:/GDI is absolute; here the converter looks for it in its working folder, so it is linked there.
        // (Zeit stays outside: the server reads a database path holding "C:" as host:path.)
        Files.createSymbolicLink(java.resolve("C:"), root.resolve("C:"));

        // The texts must match the welcome buttons exactly, because InProductRun finds its button
        // by text equality.
        String[] answers = {"Nur aktuelles Produkt konvertieren (mit Mandanten)", "Nur aktuelles Produkt konvertieren (ohne Mandanten)",
                "System nach weiteren GDI Produkten durchsuchen"};
        List<Process> runs = new ArrayList<>();
        // All three runs are started before any output is read, so they run in parallel; stderr is
        // merged into stdout, so neither pipe can fill up unread.
        for (String answer : answers) {
            runs.add(new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), InProductRun.class.getName(), answer)
                    .directory(java.toFile()).redirectErrorStream(true).start());
        }
        List<String> results = new ArrayList<>();
        for (Process run : runs) {
            try (InputStream in = run.getInputStream()) {
                // The output is read before waitFor, because readAllBytes returns only when the
                // child closes its output, and a full pipe could otherwise stall the child.
                String out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(run.waitFor(120, TimeUnit.SECONDS));
                // If no RESULT line is printed, the whole output is kept, so the failed assertion
                // shows what the child wrote.
                results.add(out.lines().filter(l -> l.startsWith("RESULT ")).findFirst().orElse(out));
            }
        }

        // BLine's databases do not exist, so its Mandant has errors and stays unselected.
        assertEquals(List.of(
                "RESULT CURRENT_PRODUCT_WITH_MANDANTEN " + zeit + " [ZEIT:" + zeit + "[true]]",
                "RESULT CURRENT_PRODUCT_WITHOUT_MANDANTEN " + zeit + " [ZEIT:" + zeit + "[false]]",
                "RESULT ALL_PRODUCTS null [BLINE:" + java.resolve("C:/GDI/BLine") + "[false]]"), results);
    }
}
