/*
 * Reads and writes the sectioned Fibu.GDI text file. readFromFile walks the lines with a section
 * counter: key=value entries under [Namenseintrag] are routed to the private parse helpers, which
 * fill a FibuGdi builder. The [Bedienereinstellungen] and [Bediener] sections are gathered as raw
 * text blocks. writeToFile rebuilds the file from a FibuGdi: the name entries under their
 * canonical keys, then the raw blocks, then a bare [Mandant] header. Because keys are matched
 * ignoring case and written back in one fixed order, a round trip normalizes key spelling and
 * order and drops unknown keys.
 */
package de.torrono.firebird_konvertierungs_tool.fibu.controller;

import de.torrono.firebird_konvertierungs_tool.constants.CharsetConstants;
import de.torrono.firebird_konvertierungs_tool.fibu.FibuGdi;
import de.torrono.firebird_konvertierungs_tool.utils.FileUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Only static members and a private constructor, so the class is never instantiated.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FibuGdiMapper {
    /**
     * Canonical key spellings: writeToFile emits them exactly as written here, while readFromFile
     * matches them ignoring case.
     */
    public static final String PRODUKT = "Produkt";
    public static final String VERSION = "Version";
    public static final String NAME1 = "Name1";
    public static final String NAME2 = "Name2";
    public static final String STRASSE = "Strasse";
    public static final String ORT = "Ort";
    public static final String DATUM = "Datum";
    public static final String PROGRAMMNR = "ProgrammNr";
    public static final String LIZENZ = "Lizenz";
    public static final String CODE1 = "Code1";
    public static final String CODE2 = "Code2";
    public static final String CODE3 = "Code3";
    public static final String ANZAHLANW = "AnzahlAnw";
    public static final String FIREBIRDPORT = "Firebird_Port";
    public static final String BEDEINSTELL = "Bedienereinstellungen";
    public static final String BEDIENER = "Bediener";
    public static final String MANDANT = "Mandanten";

    /**
     * CRLF ends every line written and rejoins the lines of the raw blocks.
     */
    private static final String LINE_BREAK = "\r\n";
    private static final String NAMENSEINTRAG = "[Namenseintrag]";

    /**
     * Like the other string helpers, this skips blank values, so an empty entry leaves the field
     * at the builder's default instead of storing "".
     */
    private static void parseProdukt(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.produkt(value);
        }
    }

    private static void parseVersion(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.version(value);
        }
    }

    private static void parseName1(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.name1(value);
        }
    }

    private static void parseName2(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.name2(value);
        }
    }

    private static void parseStrasse(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.strasse(value);
        }
    }

    private static void parseOrt(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.ort(value);
        }
    }

    private static void parseDatum(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.datum(value);
        }
    }

    /**
     * There is no blank check here: any value parseInt rejects, including "", is caught, its stack
     * trace is printed, and programmNr stays unset. Example: "12" sets 12, "12a" sets nothing.
     */
    private static void parseProgrammNr(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        try {
            int i = Integer.parseInt(value);
            builder.programmNr(i);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseLizenz(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.lizenz(value);
        }
    }

    private static void parseCode1(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.code1(value);
        }
    }

    private static void parseCode2(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.code2(value);
        }
    }

    private static void parseCode3(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.code3(value);
        }
    }

    /**
     * Same handling as parseProgrammNr: unparsable text is printed and skipped.
     */
    private static void parseAnzahlAnw(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        try {
            int i = Integer.parseInt(value);
            builder.anzahlAnw(i);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseFirebirdPort(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        try {
            int i = Integer.parseInt(value);
            builder.firebirdPort(i);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the whole accumulated block; an absent section gives "", which is blank, so the
     * field stays unset and writeToFile omits it.
     */
    private static void parseBedEinstell(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.bedeinstell(value);
        }
    }

    private static void parseBediener(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull String value) {
        if (!value.isBlank()) {
            builder.bediener(value);
        }
    }

    /**
     * Its body sets no builder field, so the collected [Mandant] lines never reach the FibuGdi.
     */
    private static void parseMandant(@NonNull FibuGdi.FibuGdiBuilder builder, @NonNull List<String> value) {
    }

    /**
     * Reads the lines, sorts them into sections, and builds one FibuGdi from the name entries and
     * the two text blocks.
     */
    public static FibuGdi readFromFile(@NonNull Path path) throws IOException {
        List<String> lines = FileUtils.readAllLines(path);

        FibuGdi.FibuGdiBuilder builder = FibuGdi.builder();

        StringBuilder bedienereinstell = new StringBuilder();
        StringBuilder bediener = new StringBuilder();
        List<String> mandanten = new ArrayList<String>();

        // 0 means no known header seen yet; lines before the first header are ignored.
        int section = 0;
        for (String line : lines) {

            // Computed for every line but used only in section 1.
            int pos = line.indexOf("=");
            // Headers must match the whole line exactly, case included. An unknown header such as
            // "[Other]" leaves the section unchanged, so it becomes part of the current section.
            switch (line) {
                case NAMENSEINTRAG -> section = 1;
                case "[Bedienereinstellungen]" -> section = 2;
                case "[Bediener]" -> section = 3;
                case "[Mandant]" -> section = 4;
            }

            if (section == 1) {
                // Skips lines without "=" (including the section header) and lines ending in "=".
                // Example: "Ort=" has pos 3 and length 4, so 3 >= 3 skips it. "Ort= " passes,
                // trims to "", and is then ignored as blank.
                if (pos < 0 || pos >= line.length() - 1) {
                    continue;
                }
                // The split is at the first "=", so "Code1=a=b" gives key "Code1" and value "a=b".
                // When a key repeats, the later line overwrites the earlier value in the builder.
                String key = line.substring(0, pos).trim();
                String value = line.substring(pos + 1).trim();

                if (key.equalsIgnoreCase(PRODUKT)) {
                    parseProdukt(builder, value);
                }
                else if (key.equalsIgnoreCase(VERSION)) {
                    parseVersion(builder, value);
                }
                else if (key.equalsIgnoreCase(NAME1)) {
                    parseName1(builder, value);
                }
                else if (key.equalsIgnoreCase(NAME2)) {
                    parseName2(builder, value);
                }
                else if (key.equalsIgnoreCase(STRASSE)) {
                    parseStrasse(builder, value);
                }
                else if (key.equalsIgnoreCase(ORT)) {
                    parseOrt(builder, value);
                }
                else if (key.equalsIgnoreCase(DATUM)) {
                    parseDatum(builder, value);
                }
                else if (key.equalsIgnoreCase(PROGRAMMNR)) {
                    parseProgrammNr(builder, value);
                }
                else if (key.equalsIgnoreCase(LIZENZ)) {
                    parseLizenz(builder, value);
                }
                else if (key.equalsIgnoreCase(CODE1)) {
                    parseCode1(builder, value);
                }
                else if (key.equalsIgnoreCase(CODE2)) {
                    parseCode2(builder, value);
                }
                else if (key.equalsIgnoreCase(CODE3)) {
                    parseCode3(builder, value);
                }
                else if (key.equalsIgnoreCase(ANZAHLANW)) {
                    parseAnzahlAnw(builder, value);
                }
                else if (key.equalsIgnoreCase(FIREBIRDPORT)) {
                    parseFirebirdPort(builder, value);
                }
                else {
                    // Unrecognized keys are reported on stderr and not stored, so writeToFile will
                    // not reproduce them.
                    System.err.printf("Unexpected value in \"Fibu.gdi\": %s=%s%n", key, value);
                }
            } else if(section == 2) {
                // The header line is included here because section changes before this check.
                // writeToFile emits this text verbatim and adds no header of its own, so the
                // header survives a round trip.
                bedienereinstell.append(line).append(LINE_BREAK);
            } else if(section == 3) {
                // As with the settings block, the "[Bediener]" header line itself is kept in this
                // text.
                bediener.append(line).append(LINE_BREAK);
            } else if(section == 4) {
                // Lines are collected without line breaks, unlike the two text blocks above.
                mandanten.add(line);
            }
        }
        // The blocks are handed over only after the loop, because they span many lines.
        parseBedEinstell(builder, bedienereinstell.toString());
        parseBediener(builder, bediener.toString());
        parseMandant(builder, mandanten);
        return builder.build();

    }

    /**
     * Builds the whole file in memory first, so nothing is written if a getter throws.
     */
    public static void writeToFile(@NonNull Path path, @NonNull FibuGdi fibuGdi) throws IOException {
        StringBuilder sb = new StringBuilder();

        sb.append(NAMENSEINTRAG).append(LINE_BREAK);
        // Each field is written only when non-null, always in this order and with the constant's
        // spelling.
        if (Objects.nonNull(fibuGdi.getProdukt()))      sb.append(PRODUKT).append("=").append(fibuGdi.getProdukt()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getVersion()))      sb.append(VERSION).append("=").append(fibuGdi.getVersion()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getName1()))        sb.append(NAME1).append("=").append(fibuGdi.getName1()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getName2()))        sb.append(NAME2).append("=").append(fibuGdi.getName2()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getStrasse()))      sb.append(STRASSE).append("=").append(fibuGdi.getStrasse()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getOrt()))          sb.append(ORT).append("=").append(fibuGdi.getOrt()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getDatum()))        sb.append(DATUM).append("=").append(fibuGdi.getDatum()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getProgrammNr()))   sb.append(PROGRAMMNR).append("=").append(fibuGdi.getProgrammNr()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getLizenz()))       sb.append(LIZENZ).append("=").append(fibuGdi.getLizenz()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getCode1()))        sb.append(CODE1).append("=").append(fibuGdi.getCode1()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getCode2()))        sb.append(CODE2).append("=").append(fibuGdi.getCode2()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getCode3()))        sb.append(CODE3).append("=").append(fibuGdi.getCode3()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getAnzahlAnw()))    sb.append(ANZAHLANW).append("=").append(fibuGdi.getAnzahlAnw()).append(LINE_BREAK);
        if (Objects.nonNull(fibuGdi.getFirebirdPort())) sb.append(FIREBIRDPORT).append("=").append(fibuGdi.getFirebirdPort()).append(LINE_BREAK);

        // An empty line separates the name entries from the raw blocks.
        sb.append(LINE_BREAK);

        // The raw blocks already contain their own headers and trailing CRLFs, so they are
        // appended with no separator between them.
        if (Objects.nonNull(fibuGdi.getBedeinstell())) {
            sb.append(fibuGdi.getBedeinstell());
        }

        if (Objects.nonNull(fibuGdi.getBediener())) {
            sb.append(fibuGdi.getBediener());
        }

        // Only the header is written; no Mandant entries follow it.
        sb.append("[Mandant]").append(LINE_BREAK);

        String fileContent = sb.toString();

        // CREATE with TRUNCATE_EXISTING makes a new file or replaces the whole content of an
        // existing one, using the charset from CharsetConstants.CHARSET_WIN1252.
        Files.writeString(path, fileContent, CharsetConstants.CHARSET_WIN1252, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

}
