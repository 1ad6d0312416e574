/*
 * Converts between a line-based key=value text file and a DesignTxt object. readFromFile splits
 * each line into an optional prefix, a key and a value. It then dispatches on the key, ignoring
 * case, to private parse methods that check the value and fill top-level fields, a per-prefix
 * PrefixedProperties entry created on demand, or catch-all collections. writeToFile walks the same
 * DesignTxt in a fixed order and writes the constant key spellings with CRLF breaks, overwriting
 * the target file. Values are kept only when they pass the checks, so rejected entries vanish on a
 * read-then-write round trip.
 */
package de.torrono.firebird_konvertierungs_tool.design.controller;

import de.torrono.core.crypt.GDICrypt;
import de.torrono.firebird_konvertierungs_tool.constants.CharsetConstants;
import de.torrono.firebird_konvertierungs_tool.design.DesignTxt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

public class DesignTxtMapper {

    public static final String DEFAULT_FB_VERSION = "DefaultFBVersion";
    public static final String FIREBIRD_PORT = "FirebirdPort";
    public static final String ODS_MAJOR_VERSION = "ODSMajorVersion";
    public static final String ODS_MINOR_VERSION = "ODSMinorVersion";
    public static final String DB_USER_NAME = "DBUserName";
    public static final String DB_PASSWORD = "DBPassword";
    public static final String LIBRARY_NAME = "LibraryName";

    /**
     * Every written line ends in CRLF whatever the platform; readFromFile accepts any line ending
     * because readAllLines splits on each of them.
     */
    private static final String LINE_BREAK = "\r\n";

    /**
     * A null or empty value leaves any earlier default version untouched; otherwise the text is
     * stored without further checks, and a later line overwrites an earlier one.
     */
    private static void parseDefaultFBVersion(@NonNull DesignTxt designTxt, String value) {
        if (Objects.nonNull(value) && !value.isEmpty()) {
            designTxt.setDefaultFBVersion(value);
        }
    }

    /**
     * Creates the prefix entry on first use, so a prefix seen only with a user name still gets an
     * entry. An empty prefix is accepted here, but writeToFile later skips blank prefixes.
     */
    private static void parseDBUserName(@NonNull DesignTxt designTxt, String prefix, String value) {
        if (Objects.nonNull(prefix) && Objects.nonNull(value) && !value.isEmpty()) {
            DesignTxt.PrefixedProperties properties = designTxt.getPrefixedProperties().get(prefix);
            if (Objects.isNull(properties)) {
                properties = new DesignTxt.PrefixedProperties();
                designTxt.getPrefixedProperties().put(prefix, properties);
            }
            // The stored user name is the result of GDICrypt.xorCrypt on the file text;
            // writeToFile applies the same call again before writing.
            properties.setUsername(GDICrypt.xorCrypt(value));
        }
    }

    private static void parseDBPassword(@NonNull DesignTxt designTxt, String prefix, String value) {
        if (Objects.nonNull(prefix) && Objects.nonNull(value) && !value.isEmpty()) {
            DesignTxt.PrefixedProperties properties = designTxt.getPrefixedProperties().get(prefix);
            if (Objects.isNull(properties)) {
                properties = new DesignTxt.PrefixedProperties();
                designTxt.getPrefixedProperties().put(prefix, properties);
            }
            // Stored after GDICrypt.xorCrypt, like the user name; writeToFile handles one literal
            // value differently.
            properties.setPassword(GDICrypt.xorCrypt(value));
        }
    }

    private static void parseLibraryName(@NonNull DesignTxt designTxt, String prefix, String value) {
        if (Objects.nonNull(prefix) && Objects.nonNull(value) && !value.isEmpty()) {
            DesignTxt.PrefixedProperties properties = designTxt.getPrefixedProperties().get(prefix);
            if (Objects.isNull(properties)) {
                properties = new DesignTxt.PrefixedProperties();
                designTxt.getPrefixedProperties().put(prefix, properties);
            }
            // The library name is stored as read, with no transformation.
            properties.setLibraryName(value);
        }
    }

    /**
     * Receives the full key text including any prefix, e.g. 'X.Foo=bar' is stored under 'X.Foo'. A
     * repeated key replaces the earlier value through put.
     */
    private static void parseOtherProperty(@NonNull DesignTxt designTxt, String key, String value) {
        if (Objects.nonNull(key) && !key.isEmpty() && Objects.nonNull(value) && !value.isEmpty()) {
            designTxt.getOtherProperties().put(key, value);
        }
    }

    /**
     * Handles FirebirdPort without a prefix and accepts 1 to 65534: '3050' is stored, while '0',
     * '65535' or 'abc' are dropped without error.
     */
    private static void parseDeprecatedFirebirdPort(@NonNull DesignTxt designTxt, String value) {
        if (Objects.nonNull(value) && !value.isEmpty()) {
            try {
                int port = Integer.parseInt(value);
                if (port > 0 && port < 65535) {
                    designTxt.setDeprecatedPort(port);
                }
            } catch (NumberFormatException ex) {
                //Ignore
            }
        }
    }

    /**
     * Requires a non-empty prefix, so an unprefixed ODSMajorVersion line is read and discarded.
     * Negative or non-numeric values are ignored, and the prefix entry is created only once the
     * value is valid.
     */
    private static void parseODSMajorVersion(@NonNull DesignTxt designTxt, String prefix, String value) {
        if (Objects.nonNull(prefix) && !prefix.isEmpty() && Objects.nonNull(value) && !value.isEmpty()) {
            try {
                int majorVersion = Integer.parseInt(value);
                if (majorVersion >= 0) {
                    DesignTxt.PrefixedProperties properties = designTxt.getPrefixedProperties().get(prefix);
                    if (Objects.isNull(properties)) {
                        properties = new DesignTxt.PrefixedProperties();
                        designTxt.getPrefixedProperties().put(prefix, properties);
                    }
                    properties.setOdsMajorVersion(majorVersion);
                }
            } catch (NumberFormatException ex) {
                //Ignore
            }
        }
    }

    /**
     * Same rules as the major version: non-empty prefix, integer of zero or more, otherwise
     * silently ignored.
     */
    private static void parseODSMinorVersion(@NonNull DesignTxt designTxt, String prefix, String value) {
        if (Objects.nonNull(prefix) && !prefix.isEmpty() && Objects.nonNull(value) && !value.isEmpty()) {
            try {
                int minorVersion = Integer.parseInt(value);
                if (minorVersion >= 0) {
                    DesignTxt.PrefixedProperties properties = designTxt.getPrefixedProperties().get(prefix);
                    if (Objects.isNull(properties)) {
                        properties = new DesignTxt.PrefixedProperties();
                        designTxt.getPrefixedProperties().put(prefix, properties);
                    }
                    properties.setOdsMinorVersion(minorVersion);
                }
            } catch (NumberFormatException ex) {
                //Ignore
            }
        }
    }

    /**
     * Any positive int is accepted here with no upper bound, so '70000' is stored, unlike the
     * unprefixed case.
     */
    private static void parseFirebirdPort(@NonNull DesignTxt designTxt, String prefix, String value) {
        if (Objects.nonNull(prefix) && !prefix.isEmpty() && Objects.nonNull(value) && !value.isEmpty()) {
            try {
                int port = Integer.parseInt(value);
                if (port > 0) {
                    DesignTxt.PrefixedProperties properties = designTxt.getPrefixedProperties().get(prefix);
                    if (Objects.isNull(properties)) {
                        properties = new DesignTxt.PrefixedProperties();
                        designTxt.getPrefixedProperties().put(prefix, properties);
                    }
                    properties.setPort(port);
                }
            } catch (NumberFormatException ex) {
                //Ignore
            }
        }
    }

    /**
     * Reads the whole file at once and lets IOException propagate. Blank lines are dropped and are
     * not reproduced by writeToFile.
     */
    public static DesignTxt readFromFile(@NonNull Path path) throws IOException {
        List<String> lines = Files.readAllLines(path, CharsetConstants.CHARSET_WIN1252);
        DesignTxt designTxt = new DesignTxt();
        for (String line : lines) {
            String trimLine = line.trim();
            if (!trimLine.isEmpty()) {
                // Only the first '=' splits the line, so 'A=b=c' gives key 'A' and value 'b=c'.
                int pos = trimLine.indexOf("=");
                if (pos >= 0) {
                    String key = trimLine.substring(0, pos).trim();

                    String prefix = null;
                    int dotPos = key.indexOf(".");
                    // A dot counts as separator only when it is not the key's last character:
                    // 'Fb3.FirebirdPort' gives prefix 'Fb3' and key 'FirebirdPort', while 'Fb3.'
                    // stays unprefixed. Only the first dot splits.
                    if (dotPos >= 0 && dotPos < key.length() - 1) {
                        prefix = key.substring(0, dotPos).trim();
                        key = key.substring(dotPos + 1).trim();
                    }

                    String value = null;
                    // A line ending in '=' leaves value null, which every parse method treats as
                    // absent.
                    if (pos < trimLine.length() - 1) {
                        value = trimLine.substring(pos + 1).trim();
                    }

                    // The prefix is ignored for this key, so 'X.DefaultFBVersion' still sets the
                    // top-level value.
                    if (key.equalsIgnoreCase(DEFAULT_FB_VERSION)) {
                        parseDefaultFBVersion(designTxt, value);
                    } else if (key.equalsIgnoreCase(FIREBIRD_PORT)) {
                        // Without a prefix the port goes to the deprecated field with its narrower
                        // range check.
                        if (Objects.isNull(prefix)) {
                            parseDeprecatedFirebirdPort(designTxt, value);
                        } else {
                            parseFirebirdPort(designTxt, prefix, value);
                        }
                    } else if (key.equalsIgnoreCase(ODS_MAJOR_VERSION)) {
                        parseODSMajorVersion(designTxt, prefix, value);
                    } else if (key.equalsIgnoreCase(ODS_MINOR_VERSION)) {
                        parseODSMinorVersion(designTxt, prefix, value);
                    } else if (key.equalsIgnoreCase(DB_USER_NAME)) {
                        parseDBUserName(designTxt, prefix, value);
                    } else if (key.equalsIgnoreCase(DB_PASSWORD)) {
                        parseDBPassword(designTxt, prefix, value);
                    } else if (key.equalsIgnoreCase(LIBRARY_NAME)) {
                        parseLibraryName(designTxt, prefix, value);
                    } else {
                        // Unknown keys are stored under the raw key text, so a prefixed unknown
                        // key keeps its prefix.
                        parseOtherProperty(designTxt, trimLine.substring(0, pos).trim(), value);
                    }
                } else {
                    // Lines without '=' are kept verbatim and untrimmed and are written back at
                    // the end of the file.
                    designTxt.getOtherLines().add(line);
                }
            }
        }
        return designTxt;
    }

    /**
     * Output order is fixed: default version, one block per prefix, other properties, then other
     * lines, so the original line order is not preserved.
     */
    public static void writeToFile(@NonNull Path path, @NonNull DesignTxt designTxt) throws IOException {
        StringBuilder sb = new StringBuilder();

        if (Objects.nonNull(designTxt.getDefaultFBVersion()) && !designTxt.getDefaultFBVersion().isBlank()) {
            // An extra empty line separates the default version from the prefix blocks.
            sb.append(DEFAULT_FB_VERSION).append("=").append(designTxt.getDefaultFBVersion()).append(LINE_BREAK).append(LINE_BREAK);
        }

        // Only prefixed ports are emitted; the deprecatedPort value set by readFromFile has no
        // output line in this method.
        designTxt.getPrefixedProperties().forEach((prefix, property) -> {
            // Entries under a null or blank prefix are skipped with all their fields.
            if (Objects.nonNull(prefix) && !prefix.isBlank()) {
                if (Objects.nonNull(property.getPort())) {
                    sb.append(prefix).append(".").append(FIREBIRD_PORT).append("=").append(property.getPort()).append(LINE_BREAK);
                }

                if (Objects.nonNull(property.getOdsMajorVersion())) {
                    sb.append(prefix).append(".").append(ODS_MAJOR_VERSION).append("=").append(property.getOdsMajorVersion()).append(LINE_BREAK);
                }

                if (Objects.nonNull(property.getOdsMinorVersion())) {
                    sb.append(prefix).append(".").append(ODS_MINOR_VERSION).append("=").append(property.getOdsMinorVersion()).append(LINE_BREAK);
                }

                if (Objects.nonNull(property.getUsername()) && !property.getUsername().isBlank()) {
                    // Passed through GDICrypt.xorCrypt again, mirroring parseDBUserName.
                    sb.append(prefix).append(".").append(DB_USER_NAME).append("=").append(GDICrypt.xorCrypt(property.getUsername())).append(LINE_BREAK);
                }

                if (Objects.nonNull(property.getPassword()) && !property.getPassword().isBlank()) {
                    // A password equal to the literal <Neuanlage> is written as is; any other
                    // password goes through GDICrypt.xorCrypt.
                    sb.append(prefix).append(".").append(DB_PASSWORD).append("=")
                            .append("<Neuanlage>".equals(property.getPassword()) ? property.getPassword() : GDICrypt.xorCrypt(property.getPassword()))
                            .append(LINE_BREAK);
                }

                if (Objects.nonNull(property.getLibraryName()) && !property.getLibraryName().isBlank()) {
                    sb.append(prefix).append(".").append(LIBRARY_NAME).append("=").append(property.getLibraryName()).append(LINE_BREAK);
                }

                // Each prefix block ends with an empty line, even when none of its fields were
                // written.
                sb.append(LINE_BREAK);
            }
        });

        designTxt.getOtherProperties().forEach((key, value) -> {
            if (Objects.nonNull(key) && !key.isBlank()) {
                // readFromFile never stores a null or empty value here, so each entry yields a
                // full key=value line.
                sb.append(key).append("=").append(value).append(LINE_BREAK);
            }
        });

        // Other lines come last, each written exactly as it was read.
        designTxt.getOtherLines().forEach(line -> sb.append(line).append(LINE_BREAK));

        String fileContent = sb.toString();
        // CREATE with TRUNCATE_EXISTING replaces any existing content; the same charset as
        // readFromFile is used so the file reads back consistently.
        Files.writeString(path, fileContent, CharsetConstants.CHARSET_WIN1252, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

}
