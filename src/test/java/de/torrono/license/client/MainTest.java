/*
 * Runs the licence client's Main as a separate java process for each command and checks the JSON
 * it prints. runMain writes license.conf with the port of the HTTP server started once for the
 * class, feeds the command file as stdin and returns stdout. Commands that need a licence file get
 * license.jwt copied first, and those tests also check that the file is unchanged after the run.
 */
package de.torrono.license.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import licenseapi.LicenseApiStub;

/**
 * Every command: Main runs in its own JVM, as users start it, in a working folder holding
 * license.conf (pointing at the refusing licence API stand-in), the command as stdin and, where a
 * job needs one, license.jwt. That file is an unsigned token that can't pass the signature check;
 * with no bundled public key the runs end at the key check.
 */
class MainTest {

    private static HttpServer server;

    /**
     * JUnit gives each test a fresh folder, so files left by one command cannot affect another
     * test.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system choose a free port; runMain reads the real port from the server's
        // address.
        server = LicenseApiStub.start(0);
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private void copyResource(String name) throws IOException {
        try (InputStream in = getClass().getResourceAsStream("/license/" + name)) {
            Files.copy(in, dir.resolve(name));
        }
    }

    private String runMain(String command, String... args) throws Exception {
        // license.conf is rewritten on every run, so it always holds the port of this class's
        // server.
        Files.writeString(dir.resolve("license.conf"),
                "license-api.url=http://127.0.0.1:" + server.getAddress().getPort() + "/api/jwt\n");
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        cmd.addAll(List.of(args));
        // stderr is discarded so that stdout holds only the output that is parsed as JSON.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD);
        // A null command leaves stdin unset; the --version run uses that.
        if (command != null) {
            copyResource(command + ".json");
            pb.redirectInput(dir.resolve(command + ".json").toFile());
        }
        // The stubs folder is put first in PATH, so programs found there win over the system's.
        // With no basedir property the path is resolved against the test JVM's working folder, not
        // dir.
        pb.environment().put("PATH", Path.of(System.getProperty("basedir", ""), "stubs").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        // A LICENSE_CONF variable from the test's own environment is not passed on to Main.
        pb.environment().remove("LICENSE_CONF");
        Process process = pb.start();
        // stdout is read to the end before waitFor, so the child cannot stall on a full pipe; the
        // exit code is never checked.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    private JsonNode run(String command) throws Exception {
        return Const.OBJECT_MAPPER.readTree(runMain(command));
    }

    /**
     * Each failure message includes the whole JSON result.
     */
    private static void assertError(JsonNode result, int errorCode, int detailErrorCode) {
        assertFalse(result.get("valid").asBoolean(), result.toString());
        assertEquals(errorCode, result.get("errorCode").asInt(), result.toString());
        assertEquals(detailErrorCode, result.get("detailErrorCode").asInt(), result.toString());
    }

    @Test
    void versionPrintsAppVersion() throws Exception {
        // trim drops the line break after the printed version.
        assertEquals("1.0.0", runMain(null, "--version").trim());
    }

    @Test
    void readLicenseWithoutLicenseFile() throws Exception {
        JsonNode result = run("READ_LICENSE");
        assertError(result, 5, 1);
        assertTrue(result.get("errorMessage").asText().contains("license.jwt"));
    }

    @Test
    void downloadLicenseIsRefusedAndLeavesNoFile() throws Exception {
        JsonNode result = run("DOWNLOAD_LICENSE");
        assertError(result, 8, 2);
        assertTrue(result.get("errorMessage").asText().startsWith("[HTTP:403]"));
        assertTrue(result.get("errorMessage").asText().contains("/api/jwt/account/12345"));
        // A refused download must leave neither the licence file nor its .tmp file behind.
        assertFalse(Files.exists(dir.resolve("license.jwt")));
        assertFalse(Files.exists(dir.resolve("license.jwt.tmp")));
    }

    @Test
    void tmpDownloadLicenseIsRefused() throws Exception {
        JsonNode result = run("TMP_DOWNLOAD_LICENSE");
        assertError(result, 8, 2);
        assertTrue(result.get("errorMessage").asText().contains("/api/jwt/account/12345"));
    }

    private void assertStopsAtMissingPublicKey(String command) throws Exception {
        copyResource("license.jwt");
        String before = Files.readString(dir.resolve("license.jwt"));
        assertError(run(command), 3, 1);
        // The command must not rewrite license.jwt when it stops at the key check.
        assertEquals(before, Files.readString(dir.resolve("license.jwt")));
    }

    @Test
    void refreshLicenseNeedsPublicKey() throws Exception {
        assertStopsAtMissingPublicKey("REFRESH_LICENSE");
    }

    @Test
    void syncLicenseValueMonthlyNeedsPublicKey() throws Exception {
        assertStopsAtMissingPublicKey("SYNC_LICENSE_VALUE_MONTHLY");
    }

    @Test
    void updateLicenseValueTimeRelatedNeedsPublicKey() throws Exception {
        assertStopsAtMissingPublicKey("UPDATE_LICENSE_VALUE_TIME_RELATED");
    }

    @Test
    void deleteLicenseValueTimeRelatedNeedsPublicKey() throws Exception {
        assertStopsAtMissingPublicKey("DELETE_LICENSE_VALUE_TIME_RELATED");
    }
}
