/*
 * Converts between the key=value lines of a Mandant text file and a MandantTxt object.
 * readFromFile splits each line at its first '=' and trims both sides. It then routes the value,
 * by key compared case-insensitively, to one parse method that sets fields on a shared builder.
 * Malformed values are printed and leave their field unset, so the read never fails on content.
 * After building, a local host is swapped for LocalhostUtils.HOST_NAME. writeToFile goes the other
 * way: it emits only fields that are set, in a fixed order, re-encodes the credentials and writes
 * CRLF lines in Windows-1252.
 */
package de.torrono.firebird_konvertierungs_tool.mandant.controller;

import de.torrono.core.crypt.GDICrypt;
import de.torrono.core.crypt.GDICryptUtils;
import de.torrono.firebird_konvertierungs_tool.constants.CharsetConstants;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseServerPathInfo;
import de.torrono.firebird_konvertierungs_tool.mandant.MandantTxt;
import de.torrono.firebird_konvertierungs_tool.mandant.MandantTxt.MandantTxtBuilder;
import de.torrono.firebird_konvertierungs_tool.utils.FileUtils;
import de.torrono.firebird_konvertierungs_tool.utils.LocalhostUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Static helpers only; the private constructor prevents instances.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MandantTxtMapper {

    /**
     * The key names below are matched ignoring case when reading and are written with exactly this
     * casing.
     */
    public static final String MAND_NAME = "MandName";
    public static final String DATABASE_NAME = "DatabaseName";
    public static final String DB_SQL_DIALECT = "DBSQLDialect";
    public static final String DB_CHARSET = "DBCharSet";
    public static final String DB_UNC_PFAD = "DBUNCPfad";
    public static final String DB_USERNAME = "DBUserName";
    public static final String DB_PASSWORD = "DBPassword";
    public static final String MAND_PFAD = "MandPfad";
    public static final String DATA_UNC_PFAD = "DataUNCPfad";
    public static final String DATEN_VERSION = "DatenVersion";
    public static final String FB_VERSION = "FBVersion";
    public static final String SESSION_NAME = "SessionName";
    public static final String DB_PAGE_SIZE = "DBPageSize";
    public static final String LIBRARY_NAME = "LibraryName";

    /**
     * The same key and IV strings are used to decrypt DBPassword in parseDBPassword and to encrypt
     * it in writeToFile, so a password written with AES can only be read back with these same
     * values.
     */
    private static final String AES_KEY = "<AES_KEY_PLACEHOLDER>";
    private static final String AES_IV = "<AES_IV_PLACEHOLDER>";

    /**
     * Every written line ends with CR LF, including the last one.
     */
    private static final String LINE_BREAK = "\r\n";

    private static void parseMandName(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (!value.isBlank()) {
            builder.name(value);
        }
    }

    /**
     * Chooses a format from the value's separators. A '/' is checked first, so a value containing
     * both '/' and '\' takes the ONE branch. ONE parses host, port and database path from the
     * value. If parsing returns null or throws, the value is kept whole as TWO with the default
     * host and port. A '\' without '/' gives TWO. Anything else is THREE: a name relative to the
     * Mandant.txt directory, e.g. "daten.fdb" beside C:\M\Mandant.txt becomes C:\M\daten.fdb.
     */
    private static void parseDatabaseName(@NonNull final MandantTxtBuilder builder, @NonNull final Path mandantTxtPath,
            @NonNull final String value, final String defaultHost, final Integer defaultPort) {
        if (!value.isBlank()) {
            if (value.contains("/")) {
                builder.databaseNameFormat(MandantTxt.DatabaseNameFormat.ONE);
                try {
                    final DatabaseServerPathInfo databaseServerPathInfo = DatabaseServerPathInfo.parse(value);
                    if (Objects.nonNull(databaseServerPathInfo)) {
                        // The host is stored in upper case, so later host comparisons and the
                        // written DatabaseName line use that casing.
                        builder.host(databaseServerPathInfo.host().toUpperCase());
                        builder.port(databaseServerPathInfo.port());
                        builder.databaseName(databaseServerPathInfo.databasePath());
                    } else {
                        // without host and port the name is kept as written
                        builder.databaseNameFormat(MandantTxt.DatabaseNameFormat.TWO).databaseName(value).port(defaultPort).host(defaultHost);
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    builder.databaseNameFormat(MandantTxt.DatabaseNameFormat.TWO).databaseName(value).port(defaultPort).host(defaultHost);
                }
            } else if (value.contains("\\")) {
                builder.databaseNameFormat(MandantTxt.DatabaseNameFormat.TWO);
                builder.databaseName(value);
                builder.port(defaultPort);
                builder.host(defaultHost);
            } else {
                builder.databaseNameFormat(MandantTxt.DatabaseNameFormat.THREE);
                final Path mandantPath = mandantTxtPath.getParent();
                // A Mandant.txt path with no parent leaves the format set to THREE but name, host
                // and port unset.
                if (Objects.nonNull(mandantPath)) {
                    builder.databaseName(mandantPath.resolve(value).toString());
                    builder.port(defaultPort);
                    builder.host(defaultHost);
                }
            }
        }
    }

    /**
     * A non-numeric dialect such as "3a" throws NumberFormatException, which is printed, and
     * sqlDialect stays unset.
     */
    private static void parseDBSQLDialect(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        try {
            final int i = Integer.parseInt(value);
            builder.sqlDialect(i);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The value is upper-cased before the enum lookup, so a lowercase spelling matches the
     * constant with the same letters. An unknown name throws IllegalArgumentException, which is
     * printed, and charset stays unset.
     */
    private static void parseDBCharSet(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        try {
            final MandantTxt.Charset charset = MandantTxt.Charset.valueOf(value.toUpperCase());
            builder.charset(charset);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The raw value is always stored as uncPath. The format depends only on its shape: a leading
     * double backslash gives THREE, otherwise any '/' gives TWO, otherwise ONE.
     */
    private static void parseDBUNCPfad(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (!value.isBlank()) {
            builder.uncPath(value);
            if (value.startsWith("\\\\")) {
                builder.uncFormat(MandantTxt.UNCFormat.THREE);
                String host = null;
                String drive = null;
                String pathName = null;
                String s = value.substring(2);
                int pos = s.indexOf("\\");
                if (pos >= 0) {
                    host = s.substring(0, pos);
                    if (pos < (s.length() - 1)) {
                        s = s.substring(pos + 1);
                        pos = s.indexOf("\\");
                        if (pos >= 0) {
                            drive = s.substring(0, pos);
                            if (pos < (s.length() - 1)) {
                                s = s.substring(pos + 1);
                                pathName = s;
                            }
                        }
                    }
                }
                final String localPath = drive + ":\\" + pathName;
            } else if (value.contains("/")) {
                builder.uncFormat(MandantTxt.UNCFormat.TWO);
                String host = null;
                String port = null;
                String pathName = null;
                int pos = value.indexOf("/");
                String s = value;
                if (pos >= 0) {
                    host = s.substring(0, pos);
                    if (pos < (s.length() - 1)) {
                        s = s.substring(pos + 1);
                        pos = s.indexOf(":");
                        if (pos >= 0) {
                            port = s.substring(0, pos);
                            if (pos < (s.length() - 1)) {
                                s = s.substring(pos + 1);
                                pathName = s;
                            }
                        }
                    }
                }
                try {
                    if (Objects.nonNull(port)) {
                        Integer.parseInt(port);
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                builder.uncFormat(MandantTxt.UNCFormat.ONE);
            }
        }
    }

    /**
     * writeToFile encodes the username with the same GDICrypt.xorCrypt call that decodes it here.
     */
    private static void parseDBUserName(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (!value.isBlank()) {
            final String decrypted = GDICrypt.xorCrypt(value);
            builder.username(decrypted);
        }
    }

    /**
     * AES is tried first. Any exception, such as a value that is not valid ciphertext, falls
     * through to XOR. The method that succeeded is recorded so that writeToFile encodes the
     * password the same way again.
     */
    private static void parseDBPassword(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (!value.isBlank()) {
            try {
                // Byte encoding is switched on GDICryptUtils itself rather than passed per call.
                // The inner finally turns it off again on success and on failure, before the XOR
                // fallback runs.
                GDICryptUtils.enableByteEncoding(StandardCharsets.ISO_8859_1, StandardCharsets.UTF_8);
                try {
                    final SecretKey key = GDICryptUtils.generateKeyFromString(AES_KEY, "AES");
                    final IvParameterSpec iv = GDICryptUtils.generateIVFromString(AES_IV);
                    final String decrypted = GDICryptUtils.decrypt(value, key, iv);
                    builder.password(decrypted);
                    builder.passwordCryptMethod(MandantTxt.PasswordCryptMethod.AES);
                } finally {
                    GDICryptUtils.disableByteEncoding();
                }
            } catch (final Exception ex) {
                // not AES-encrypted, fall back to XOR
                final String decrypted = GDICrypt.xorCrypt(value);
                builder.password(decrypted);
                builder.passwordCryptMethod(MandantTxt.PasswordCryptMethod.XOR);
            }
        }
    }

    /**
     * Path.of throws InvalidPathException for strings the platform cannot represent as a path;
     * that is printed and the path stays unset.
     */
    private static void parseMandPfad(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (!value.isBlank()) {
            try {
                final Path path = Path.of(value);
                builder.path(path);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void parseDataUNCPfad(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (!value.isBlank()) {
            builder.dataUNCPath(value);
        }
    }

    private static void parseDatenVersion(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (value.matches("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+")) {
            builder.dataVersion(value);
        }
    }

    private static void parseFBVersion(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (!value.isBlank()) {
            builder.fbVersion(value);
        }
    }

    private static void parseSessionName(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (!value.isBlank()) {
            builder.sessionName(value);
        }
    }

    /**
     * The page size is kept as text and is not checked for being a number.
     */
    private static void parseDBPageSize(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (!value.isBlank()) {
            builder.dbPageSize(value);
        }
    }

    private static void parseLibraryName(@NonNull final MandantTxtBuilder builder, @NonNull final String value) {
        if (!value.isBlank()) {
            builder.libraryName(value);
        }
    }

    /**
     * Without defaults, DatabaseName values in the TWO and THREE formats leave host and port null.
     */
    public static MandantTxt readFromFile(@NonNull final Path path) throws IOException {
        return readFromFile(path, null, null);
    }

    /**
     * Every call starts from a new builder, so fields not present in the file keep the builder
     * defaults.
     */
    public static MandantTxt readFromFile(@NonNull final Path path, final String defaultHost, final Integer defaultPort) throws IOException {
        final List<String> lines = FileUtils.readAllLines(path);
        final MandantTxtBuilder builder = MandantTxt.builder();

        for (final String line : lines) {
            final int pos = line.indexOf("=");
            // Lines without '=' or ending in '=' are skipped, e.g. "MandName=" sets nothing.
            // "MandName= " passes this check, trims to an empty value and is then ignored by the
            // blank check in parseMandName.
            if (pos < 0 || pos >= (line.length() - 1)) {
                continue;
            }
            // Splitting at the first '=' keeps later '=' in the value, e.g. "DBPassword=abc=="
            // yields the value "abc==".
            final String key = line.substring(0, pos).trim();
            final String value = line.substring(pos + 1).trim();

            if (key.equalsIgnoreCase(MAND_NAME)) {
                parseMandName(builder, value);
            } else if (key.equalsIgnoreCase(DATABASE_NAME)) {
                parseDatabaseName(builder, path, value, defaultHost, defaultPort);
            } else if (key.equalsIgnoreCase(DB_SQL_DIALECT)) {
                parseDBSQLDialect(builder, value);
            } else if (key.equalsIgnoreCase(DB_CHARSET)) {
                parseDBCharSet(builder, value);
            } else if (key.equalsIgnoreCase(DB_UNC_PFAD)) {
                parseDBUNCPfad(builder, value);
            } else if (key.equalsIgnoreCase(DB_USERNAME)) {
                parseDBUserName(builder, value);
            } else if (key.equalsIgnoreCase(DB_PASSWORD)) {
                parseDBPassword(builder, value);
            } else if (key.equalsIgnoreCase(MAND_PFAD)) {
                parseMandPfad(builder, value);
            } else if (key.equalsIgnoreCase(DATA_UNC_PFAD)) {
                parseDataUNCPfad(builder, value);
            } else if (key.equalsIgnoreCase(DATEN_VERSION)) {
                parseDatenVersion(builder, value);
            } else if (key.equalsIgnoreCase(FB_VERSION)) {
                parseFBVersion(builder, value);
            } else if (key.equalsIgnoreCase(SESSION_NAME)) {
                parseSessionName(builder, value);
            } else if (key.equalsIgnoreCase(DB_PAGE_SIZE)) {
                parseDBPageSize(builder, value);
            } else if (key.equalsIgnoreCase(LIBRARY_NAME)) {
                parseLibraryName(builder, value);
            } else {
                // Unknown keys are reported on stderr and otherwise ignored.
                System.err.printf("Unexpected value in \"Mandant*.txt\": %s=%s%n", key, value);
            }
        }

        final MandantTxt mandantTxt = builder.build();

        // The check runs on the built object, so it sees the host from whichever DatabaseName
        // branch applied. A local host is replaced with HOST_NAME through toBuilder, and all other
        // fields are kept.
        if (LocalhostUtils.isLocalHost(mandantTxt.getHost())) {
            return mandantTxt.toBuilder()
                .host(LocalhostUtils.HOST_NAME)
                .build();
        }

        return mandantTxt;
    }

    /**
     * Fields are written in a fixed order, and a field that is null (and for most strings, blank)
     * produces no line at all.
     */
    public static void writeToFile(@NonNull final Path path, @NonNull final MandantTxt mandantTxt) throws IOException {
        final StringBuilder sb = new StringBuilder();
        if (Objects.nonNull(mandantTxt.getName()) && !mandantTxt.getName().isBlank()) {
            sb.append(MAND_NAME).append("=").append(mandantTxt.getName()).append(LINE_BREAK);
        }
        if (Objects.nonNull(mandantTxt.getDatabaseNameFormat())) {
            // ONE needs host, port and database name together. If any is missing, no DatabaseName
            // line is written. Otherwise the line reads host/port:name, e.g. SRV/3050:C:\db.fdb.
            if (mandantTxt.getDatabaseNameFormat() == MandantTxt.DatabaseNameFormat.ONE) {
                if (Objects.nonNull(mandantTxt.getHost()) && !mandantTxt.getHost().isBlank() && Objects.nonNull(mandantTxt.getPort())
                    && Objects.nonNull(mandantTxt.getDatabaseName()) && !mandantTxt.getDatabaseName().isBlank()) {
                    sb.append(DATABASE_NAME).append("=").append(mandantTxt.getHost()).append("/").append(mandantTxt.getPort()).append(":")
                        .append(mandantTxt.getDatabaseName()).append(LINE_BREAK);
                }
            } else if (mandantTxt.getDatabaseNameFormat() == MandantTxt.DatabaseNameFormat.TWO) {
                if (Objects.nonNull(mandantTxt.getDatabaseName()) && !mandantTxt.getDatabaseName().isBlank()) {
                    sb.append(DATABASE_NAME).append("=").append(mandantTxt.getDatabaseName()).append(LINE_BREAK);
                }
            } else if (mandantTxt.getDatabaseNameFormat() == MandantTxt.DatabaseNameFormat.THREE) {
                // THREE writes only the file name, e.g. C:\M\daten.fdb becomes "daten.fdb".
                // Reading it back resolves that name against the directory of the written file.
                if (Objects.nonNull(mandantTxt.getDatabaseName()) && !mandantTxt.getDatabaseName().isBlank()) {
                    Path p = Path.of(mandantTxt.getDatabaseName());
                    p = p.getFileName();
                    sb.append(DATABASE_NAME).append("=").append(p).append(LINE_BREAK);
                }
            }
        }
        if (Objects.nonNull(mandantTxt.getSqlDialect())) {
            sb.append(DB_SQL_DIALECT).append("=").append(mandantTxt.getSqlDialect()).append(LINE_BREAK);
        }
        // The charset is written as the enum constant's text, which parseDBCharSet accepts again
        // after upper-casing.
        if (Objects.nonNull(mandantTxt.getCharset())) {
            sb.append(DB_CHARSET).append("=").append(mandantTxt.getCharset()).append(LINE_BREAK);
        }
        // The UNC path is written as stored, with only a null check, whatever its format.
        if (Objects.nonNull(mandantTxt.getUncPath())) {
            sb.append(DB_UNC_PFAD).append("=").append(mandantTxt.getUncPath()).append(LINE_BREAK);
        }
        if (Objects.nonNull(mandantTxt.getUsername()) && !mandantTxt.getUsername().isBlank()) {
            final String encrypted = GDICrypt.xorCrypt(mandantTxt.getUsername());
            sb.append(DB_USERNAME).append("=").append(encrypted).append(LINE_BREAK);
        }
        // A password is written only together with a crypt method. Without one, the DBPassword
        // line is left out even if a password is set.
        if (Objects.nonNull(mandantTxt.getPasswordCryptMethod()) && Objects.nonNull(mandantTxt.getPassword()) && !mandantTxt.getPassword().isBlank()) {
            if (mandantTxt.getPasswordCryptMethod() == MandantTxt.PasswordCryptMethod.XOR) {
                final String encrypted = GDICrypt.xorCrypt(mandantTxt.getPassword());
                sb.append(DB_PASSWORD).append("=").append(encrypted).append(LINE_BREAK);
            } else if (mandantTxt.getPasswordCryptMethod() == MandantTxt.PasswordCryptMethod.AES) {
                // If AES encryption throws, the error is printed, no DBPassword line is added and
                // the rest of the file is still written.
                try {
                    GDICryptUtils.enableByteEncoding(StandardCharsets.ISO_8859_1, StandardCharsets.UTF_8);
                    final SecretKey key = GDICryptUtils.generateKeyFromString(AES_KEY, "AES");
                    final IvParameterSpec iv = GDICryptUtils.generateIVFromString(AES_IV);
                    final String encrypted = GDICryptUtils.encrypt(mandantTxt.getPassword(), key, iv);
                    sb.append(DB_PASSWORD).append("=").append(encrypted).append(LINE_BREAK);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                } finally {
                    GDICryptUtils.disableByteEncoding();
                }
            }
        }
        if (Objects.nonNull(mandantTxt.getPath())) {
            sb.append(MAND_PFAD).append("=").append(mandantTxt.getPath()).append(LINE_BREAK);
        }
        if (Objects.nonNull(mandantTxt.getDataUNCPath())) {
            sb.append(DATA_UNC_PFAD).append("=").append(mandantTxt.getDataUNCPath()).append(LINE_BREAK);
        }
        if (Objects.nonNull(mandantTxt.getDataVersion()) && !mandantTxt.getDataVersion().isBlank()) {
            sb.append(DATEN_VERSION).append("=").append(mandantTxt.getDataVersion()).append(LINE_BREAK);
        }
        if (Objects.nonNull(mandantTxt.getFbVersion()) && !mandantTxt.getFbVersion().isBlank()) {
            sb.append(FB_VERSION).append("=").append(mandantTxt.getFbVersion()).append(LINE_BREAK);
        }
        if (Objects.nonNull(mandantTxt.getSessionName()) && !mandantTxt.getSessionName().isBlank()) {
            sb.append(SESSION_NAME).append("=").append(mandantTxt.getSessionName()).append(LINE_BREAK);
        }
        if (Objects.nonNull(mandantTxt.getDbPageSize()) && !mandantTxt.getDbPageSize().isBlank()) {
            sb.append(DB_PAGE_SIZE).append("=").append(mandantTxt.getDbPageSize()).append(LINE_BREAK);
        }
        if (Objects.nonNull(mandantTxt.getLibraryName()) && !mandantTxt.getLibraryName().isBlank()) {
            sb.append(LIBRARY_NAME).append("=").append(mandantTxt.getLibraryName()).append(LINE_BREAK);
        }
        final String fileContent = sb.toString();
        // CREATE with TRUNCATE_EXISTING replaces any previous content completely instead of
        // appending to it.
        Files.writeString(path, fileContent, CharsetConstants.CHARSET_WIN1252, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    /**
     * Standalone entry point that repeats the AES setup of parseDBPassword on one fixed literal
     * and prints the decrypted text to stdout. The finally block restores the byte encoding as in
     * the other AES paths.
     */
    public static void main(final String[] args) throws InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        GDICryptUtils.enableByteEncoding(StandardCharsets.ISO_8859_1, StandardCharsets.UTF_8);
        try {
            final SecretKey key = GDICryptUtils.generateKeyFromString(AES_KEY, "AES");
            final IvParameterSpec iv = GDICryptUtils.generateIVFromString(AES_IV);
            final String decrypted = GDICryptUtils.decrypt("wr7CnV7DigVHRSDCvMOiwr9+b8ODw47Csw==", key, iv);
            System.out.println(decrypted);
        } finally {
            GDICryptUtils.disableByteEncoding();
        }

    }

}
