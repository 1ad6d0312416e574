/*
 * Checks the Firebird selection page against a local Firebird server. Setup copies the Zeit
 * product into C:/GDI, starts the application, waits for the welcome task and presses "Weiter" to
 * reach the page. All tests share that one stage and the global server list in Data, so they
 * append servers instead of replacing them, and their order doesn't matter. The static helpers
 * find buttons and text fields in node trees, read and close alert dialogs, and locate a server
 * card by host. The other page tests reuse button, fields and alertText.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.firebird_selection;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.FirebirdTestSupport;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.server.ui.ServerAuthDialog;
import de.torrono.firebird_konvertierungs_tool.ui.page.welcome.WelcomeTask;
import de.torrono.firebird_konvertierungs_tool.utils.LocalhostUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static de.torrono.firebird_konvertierungs_tool.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** Servers found by the discovery scan and their cards, login on a card, adding a server by host and port. */
public class FirebirdSelectionScene2Test {

    /**
     * This absolute folder is removed recursively in deleteGdi, both before setup and after all
     * tests, so anything in it is lost.
     */
    private static final Path GDI = Path.of("C:/GDI");
    /**
     * Set once in start and shared by every test of the class.
     */
    private static Stage stage;

    @BeforeAll
    static void start() throws Exception {
        // The welcome task finds the product in the working folder's C:/GDI and scans with its credentials.
        deleteGdi();
        // deleteGdi ran first, so the copy goes into an empty folder.
        FirebirdTestSupport.copyProduct("Zeit", Files.createDirectories(GDI));
        stage = startApplication();
        waitFor(WelcomeTask.INSTANCE::isDone, Duration.ofSeconds(60));
        // Leaving the welcome scene with "Weiter" is what shows the scanned servers on the
        // selection page.
        onFx(() -> button(stage.getScene().getRoot(), "Weiter").fire());
        waitFor(() -> stage.getScene() == FirebirdSelectionScene2.INSTANCE, Duration.ofSeconds(10));
    }

    @AfterAll
    static void deleteGdi() throws Exception {
        // When the folder is absent it returns at once, so it can also serve as the first step of
        // start.
        if (!Files.exists(GDI)) return;
        try (Stream<Path> walk = Files.walk(GDI)) {
            // Reverse order puts children before parents, so C:/GDI/Zeit/a.txt is deleted before
            // C:/GDI/Zeit, which is deleted before C:/GDI; a folder is emptied before its own
            // delete.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /**
     * Matches the exact text on any ButtonBase, which includes hyperlinks and checkboxes; the
     * first match wins, and orElseThrow throws if there is none.
     */
    public static ButtonBase button(Node root, String text) {
        return find(root, ButtonBase.class, b -> text.equals(b.getText())).orElseThrow();
    }

    /**
     * Depth-first with the parent before its children, so list indexes follow scene-graph order;
     * callers rely on those indexes (for example 0 username, 1 password on a card). PasswordField
     * extends TextField and is included.
     */
    public static List<TextField> fields(Node root) {
        List<TextField> list = new ArrayList<>();
        if (root instanceof TextField field) list.add(field);
        // getChildrenUnmodifiable also reaches the children of controls, so fields inside
        // composite controls are found too.
        if (root instanceof Parent parent) parent.getChildrenUnmodifiable().forEach(child -> list.addAll(fields(child)));
        return list;
    }

    /** Content text of a showing alert, which is then closed. */
    public static String alertText() {
        // Polls for up to 20 seconds until some dialog window is showing.
        waitFor(() -> onFx(() -> alert().isPresent()), Duration.ofSeconds(20));
        return onFx(() -> {
            Stage window = alert().orElseThrow();
            // alert() only returns stages whose root is a DialogPane, so the cast holds.
            String text = ((DialogPane) window.getScene().getRoot()).getContentText();
            // Closing it makes the next call wait for a new alert instead of reading this one
            // again.
            window.close();
            return text;
        });
    }

    /**
     * Any showing stage with a DialogPane root counts, not only alerts; if several are showing,
     * the first in window order is taken.
     */
    private static Optional<Stage> alert() {
        return Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing()
                && w.getScene().getRoot() instanceof DialogPane).map(Stage.class::cast).findFirst();
    }

    private static Optional<ServerCard> card(String host) {
        return find(FirebirdSelectionScene2.INSTANCE.getRoot(), ServerCard.class,
                c -> c.getServerInfo().getServerConnectionInfo().getHost().equals(host));
    }

    @Test
    void scanFindsServerWithProductCredentialsAndCardShowsVersion() {
        // get(0) throws unless the scan found a server under the local host name.
        ServerInfo server = Data.getServers(s -> s.getServerConnectionInfo().getHost().equals(LocalhostUtils.HOST_NAME)).get(0);
        assertNull(server.getThrowable());
        // The password equals the test password, which the scan took from the copied product's
        // credentials.
        assertEquals(FirebirdTestSupport.password(), server.getServerConnectionInfo().getPassword());
        assertEquals("3.0", server.getVersion().onlyMajorMinor().toString());
        // "Alle Server anzeigen" starts on, so the card of this server below 5.0 is listed.
        String host = server.getServerConnectionInfo().getHost();
        // The version label text is the major.minor form, here "3.0".
        assertTrue(onFx(() -> find(card(host).orElseThrow(), Label.class, l -> "3.0".equals(l.getText())).isPresent()));
    }

    @Test
    void loginPaneShowsErrorForWrongPasswordAndVersionAfterLogin() {
        // Both servers get no credentials and share port 3050; only the host spelling tells their
        // cards apart.
        ServerInfo wrong = new ServerInfo();
        wrong.getServerConnectionInfo().setHost("localhost");
        wrong.getServerConnectionInfo().setPort(3050);
        ServerInfo right = new ServerInfo();
        right.getServerConnectionInfo().setHost("127.0.0.1");
        right.getServerConnectionInfo().setPort(3050);
        List<ServerInfo> servers = new ArrayList<>(Data.getServers());
        servers.addAll(List.of(wrong, right));
        Data.setServers(servers);
        // update() rebuilds the cards from Data, which makes the two new servers appear; it runs
        // on the FX thread.
        onFx(FirebirdSelectionScene2.INSTANCE::update);

        login("localhost", "falsch");
        // Only the presence of "password" in the alert text is checked.
        assertTrue(alertText().contains("password"));
        // The failed login keeps its throwable on the ServerInfo, and the rebuilt card shows its
        // message below.
        assertNotNull(wrong.getThrowable());
        login("127.0.0.1", FirebirdTestSupport.password());
        // A successful login shows as the 3.0 version label on that card, polled for up to 20
        // seconds.
        waitFor(() -> onFx(() -> find(card("127.0.0.1").orElseThrow(), Label.class, l -> "3.0".equals(l.getText())).isPresent()), Duration.ofSeconds(20));

        // Rebuilt, the card of the failed login shows its error instead of the login pane.
        onFx(FirebirdSelectionScene2.INSTANCE::update);
        assertTrue(onFx(() -> find(card("localhost").orElseThrow(), Label.class,
                l -> wrong.getThrowable().getLocalizedMessage().equals(l.getText())).isPresent()));
    }

    /**
     * Fills username and password by field order on the card and presses "Anmelden", all in one FX
     * action.
     */
    private static void login(String host, String password) {
        onFx(() -> {
            ServerCard card = card(host).orElseThrow();
            List<TextField> fields = fields(card);
            fields.get(0).setText("SYSDBA");
            fields.get(1).setText(password);
            button(card, "Anmelden").fire();
        });
    }

    @Test
    void serverAuthDialogAddsServerOnceAndNothingWithoutHost() {
        // Other tests also add servers, so the count is taken relative to the current size.
        int before = Data.getServers().size();
        // "127.1" is a host string no other test uses, so the first add counts as new.
        ServerAuthDialog dialog = addServer("127.1", "3050");
        waitFor(() -> onFx(() -> !dialog.isShowing()), Duration.ofSeconds(20));
        assertEquals(before + 1, Data.getServers().size());
        // The new server is appended, so it sits at index before.
        assertEquals("3.0", Data.getServers().get(before).getVersion().onlyMajorMinor().toString());

        // The same host and port again: the login works, but the server is not added twice.
        ServerAuthDialog again = addServer("127.1", "3050");
        waitFor(() -> onFx(() -> !again.isShowing()), Duration.ofSeconds(20));
        // The duplicate is reported only after the dialog closes, which shows that the host and
        // port check comes after the login.
        assertEquals("Dieser Server befindet sich schon in der Auswahl!", alertText());

        // With an empty host "Anmelden" is never pressed; the test closes the dialog itself, and
        // the count stays at before + 1.
        ServerAuthDialog empty = addServer("", "3050");
        onFx(empty::close);
        assertEquals(before + 1, Data.getServers().size());
    }

    /**
     * The link fires and the dialog is looked up in the same FX action, then the dialog fields are
     * filled in order: host, port, username, password.
     */
    private static ServerAuthDialog addServer(String host, String port) {
        return onFx(() -> {
            find(FirebirdSelectionScene2.INSTANCE.getRoot(), Hyperlink.class, h -> true).orElseThrow().fire();
            ServerAuthDialog dialog = window(ServerAuthDialog.class).orElseThrow();
            List<TextField> fields = fields(dialog.getScene().getRoot());
            fields.get(0).setText(host);
            fields.get(1).setText(port);
            fields.get(2).setText("SYSDBA");
            fields.get(3).setText(FirebirdTestSupport.password());
            if (!host.isEmpty()) ((Button) button(dialog.getScene().getRoot(), "Anmelden")).fire();
            return dialog;
        });
    }
}
