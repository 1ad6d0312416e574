/*
 * Round-trip checks for the configuration file mappers. Each test reads a file from the bundled
 * test products with a mapper's readFromFile, writes the result with its writeToFile into a
 * temporary copy, and compares the copy's text to the original. Where a mapper changes a value on
 * purpose, the expected text is the original with that one substitution. Any other change in
 * formatting, order or encoding therefore fails.
 */
package de.torrono.firebird_konvertierungs_tool.config;

import de.torrono.firebird_konvertierungs_tool.bline_cfg.controller.BLineCfgMapper;
import de.torrono.firebird_konvertierungs_tool.design.controller.DesignTxtMapper;
import de.torrono.firebird_konvertierungs_tool.fibu.controller.FibuGdiMapper;
import de.torrono.firebird_konvertierungs_tool.lexikon.controller.LexikonTxtMapper;
import de.torrono.firebird_konvertierungs_tool.mandant.controller.MandantTxtMapper;
import de.torrono.firebird_konvertierungs_tool.utils.LocalhostUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The config files a conversion rewrites: read from the test products and written back by their mappers. */
class ConfigFileMapperTest {

    /**
     * Lets each test pass a lambda that throws checked exceptions, which BiConsumer would not
     * allow.
     */
    interface RoundTrip {
        void run(Path source, Path copy) throws Exception;
    }

    @TempDir
    Path dir;

    /** Reads the test product's file, writes it to a copy and returns the copy's text. */
    private String roundTrip(String file, RoundTrip roundTrip) throws Exception {
        Path source = Path.of(getClass().getResource("/products/" + file).toURI());
        // The copy takes only the file name into the per-test temp folder; the Mandant loop uses
        // two distinct names, so the copies do not collide.
        Path copy = dir.resolve(source.getFileName());
        roundTrip.run(source, copy);
        // ISO-8859-1 reads every byte as one char, so both sides compare byte for byte whatever
        // encoding the mapper wrote.
        return Files.readString(copy, StandardCharsets.ISO_8859_1);
    }

    private String text(String file) throws Exception {
        return Files.readString(Path.of(getClass().getResource("/products/" + file).toURI()), StandardCharsets.ISO_8859_1);
    }

    @Test
    void mandantTxtKeepsAesAndXorPasswords() throws Exception {
        for (String file : new String[]{"BLine/Mandanten/M1/Mandant.txt", "BLine/Mandanten/M1/Mandant_DB01.txt"}) {
            // The mapper gets this machine's name and port 3050 as read context, yet the expected
            // text is still the unchanged file.
            assertEquals(text(file), roundTrip(file, (source, copy) ->
                    MandantTxtMapper.writeToFile(copy, MandantTxtMapper.readFromFile(source, LocalhostUtils.HOST_NAME, 3050))));
        }
    }

    /** Also keeps another key with its prefix, and a Windows-1252 character (the euro sign). */
    @Test
    void designTxtClosesEachServerBlockWithAnEmptyLine() throws Exception {
        String file = "BLine/Design/BLine_Design.txt";
        assertEquals(text(file), roundTrip(file, (source, copy) ->
                DesignTxtMapper.writeToFile(copy, DesignTxtMapper.readFromFile(source))));
    }

    @Test
    void blineCfgNamesThisMachineForLocalhost() throws Exception {
        String file = "BLine/BLineServer/BLine.cfg";
        // Every "localhost" in the expected text becomes the host name the tool reports, since
        // that is what the mapper writes.
        assertEquals(text(file).replace("localhost", LocalhostUtils.HOST_NAME), roundTrip(file, (source, copy) ->
                BLineCfgMapper.writeToFile(copy, BLineCfgMapper.readFromFile(source))));
    }

    @Test
    void lexikonTxtUpperCasesTheHost() throws Exception {
        String file = "BLine/Lexikon/Lexikon.txt";
        assertEquals(text(file).replace("localhost", "LOCALHOST"), roundTrip(file, (source, copy) ->
                LexikonTxtMapper.writeToFile(copy, LexikonTxtMapper.readFromFile(source))));
    }

    @Test
    void fibuGdi() throws Exception {
        String file = "Fibu/Fibu/Fibu.GDI";
        assertEquals(text(file), roundTrip(file, (source, copy) ->
                FibuGdiMapper.writeToFile(copy, FibuGdiMapper.readFromFile(source))));
    }
}
