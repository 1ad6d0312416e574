/*
 * Prepares real Firebird files for tests against the local server on port 3050. password() reads
 * SYSDBA's password from the server's installed password file. folder() and giveToFirebird()
 * create directories owned by the firebird account, and createDatabase(), connect() and execute()
 * open JDBC sessions with those credentials. copyProduct() copies a bundled product tree into such
 * a folder and rewrites its DBPassword lines. Every method that logs in calls password() again, so
 * a missing server install fails each test with IllegalStateException.
 */
package de.torrono.firebird_konvertierungs_tool;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import de.torrono.core.crypt.GDICrypt;

import org.firebirdsql.management.FBManager;

/**
 * Test helper for the Firebird 3.0 server that stands in for Firebird 5 on localhost:3050
 * (shared/PLAN.md): SYSDBA's password, folders the server can use, databases made for a test.
 */
public final class FirebirdTestSupport {

    public static final String HOST = "localhost";
    public static final int PORT = 3050;
    public static final String USER = "SYSDBA";

    private FirebirdTestSupport() {
    }

    /** SYSDBA's password, as Debian's package wrote it. */
    public static String password() {
        try {
            Properties properties = new Properties();
            properties.load(Files.newBufferedReader(Path.of("/etc/firebird/3.0/SYSDBA.password")));
            // The file is parsed as key=value pairs, and the quotes around the value are stripped
            // because Properties keeps them as part of the value.
            return properties.getProperty("ISC_PASSWORD").replace("\"", "");
        } catch (IOException e) {
            throw new IllegalStateException("Firebird 3.0 server not installed", e);
        }
    }

    /** An empty folder under /tmp/firebird-tests that the firebird user can read and write. */
    public static Path folder(String name) throws IOException {
        Path folder = Path.of("/tmp/firebird-tests", name);
        // The whole tree, the folder itself included, is removed in reverse sorted order, which
        // puts every child before its parent.
        if (Files.exists(folder)) {
            try (Stream<Path> walk = Files.walk(folder)) {
                walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(folder);
        giveToFirebird(folder.getParent());
        giveToFirebird(folder);
        return folder;
    }

    /** Hands the file or folder to the firebird user, so the server can write it. */
    public static void giveToFirebird(Path path) throws IOException {
        UserPrincipalLookupService lookup = FileSystems.getDefault().getUserPrincipalLookupService();
        // Changing an owner normally needs root rights, and lookupPrincipalByName throws an
        // IOException if no firebird account exists.
        Files.setOwner(path, lookup.lookupPrincipalByName("firebird"));
    }

    /** Creates the database on the local server and runs the statements in it. */
    public static void createDatabase(Path fdb, String... statements) throws Exception {
        FBManager manager = new FBManager();
        manager.setServer(HOST);
        manager.setPort(PORT);
        // FBManager must be started before createDatabase and is stopped in finally even when
        // creation fails; the statements then run over a new JDBC connection.
        manager.start();
        try {
            manager.createDatabase(fdb.toString(), USER, password());
        } finally {
            manager.stop();
        }
        execute(fdb, statements);
    }

    public static Connection connect(Path fdb) throws SQLException {
        return DriverManager.getConnection("jdbc:firebird://" + HOST + ":" + PORT + "/" + fdb, USER, password());
    }

    public static void execute(Path fdb, String... statements) throws SQLException {
        try (Connection connection = connect(fdb); Statement statement = connection.createStatement()) {
            for (String sql : statements) statement.execute(sql);
        }
    }

    /**
     * Copies the test product src/test/resources/products/NAME into the folder for the firebird user and sets the
     * XOR-encoded DBPassword entries of its .txt files (Mandant, design) to SYSDBA's real password.
     */
    public static Path copyProduct(String name, Path folder) throws Exception {
        Path source = Path.of(FirebirdTestSupport.class.getResource("/products/" + name).toURI());
        Path target = folder.resolve(name);
        String password = Matcher.quoteReplacement(GDICrypt.xorCrypt(password()));
        try (Stream<Path> walk = Files.walk(source)) {
            for (Path path : walk.toList()) {
                // Resolving the relative path as a String lets the resource tree live on a
                // different file system than the target.
                Path copy = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(copy);
                else Files.copy(path, copy);
                giveToFirebird(copy);
                if (copy.toString().endsWith(".txt")) {
                    String text = Files.readString(copy, StandardCharsets.ISO_8859_1);
                    // ISO-8859-1 maps each byte to one char, so all other bytes survive unchanged.
                    // (?m) makes ^ and $ work per line, and group 1 keeps any key prefix before
                    // DBPassword=.
                    Files.writeString(copy, text.replaceAll("(?m)^(\\S*DBPassword=).*$", "$1" + password), StandardCharsets.ISO_8859_1);
                }
            }
        }
        return target;
    }
}
