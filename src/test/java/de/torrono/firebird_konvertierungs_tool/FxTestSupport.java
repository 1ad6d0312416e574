/*
 * Lets test threads drive the converter's JavaFX UI. startApplication() or startToolkit() bring up
 * the FX thread, and onFx() hands a call to it and blocks for the result. waitFor() polls from the
 * test thread, while find() and window() search the scene graph and open windows. Anything
 * touching nodes goes through onFx, and waitFor must stay off the FX thread because it sleeps
 * between checks.
 */
package de.torrono.firebird_konvertierungs_tool;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helper: starts the converter as the start command does and works on its scene graph on the
 * JavaFX thread.
 */
public final class FxTestSupport {

    private FxTestSupport() {
    }

    /** Starts the application through {@link Launcher} (once per JVM) and waits for its window. */
    public static Stage startApplication() {
        Thread thread = new Thread(() -> Launcher.main(new String[0]));
        // Daemon, so a launcher that never returns does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        waitFor(() -> FirebirdKonvertierungsToolApplication.PRIMARY_STAGE != null
                && onFx(() -> FirebirdKonvertierungsToolApplication.PRIMARY_STAGE.isShowing()), Duration.ofSeconds(30));
        return FirebirdKonvertierungsToolApplication.PRIMARY_STAGE;
    }

    /** Starts only the JavaFX toolkit, for tests of single screens. */
    public static void startToolkit() {
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test in this JVM
        }
        // Without this, closing the last window would shut the toolkit down for later tests in the
        // same JVM.
        Platform.setImplicitExit(false);
    }

    /** Runs the call on the JavaFX thread and waits for its result. */
    public static <T> T onFx(Callable<T> call) {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(call.call());
            } catch (Throwable t) {
                // Anything the call throws, assertion errors included, is carried back and
                // rethrown on the caller's side wrapped in IllegalStateException.
                future.completeExceptionally(t);
            }
        });
        try {
            // The 30 second limit keeps a stuck FX thread from hanging the test; calling onFx from
            // the FX thread itself would wait on a task queued behind itself and hit this limit.
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void onFx(Runnable run) {
        onFx(() -> {
            run.run();
            return null;
        });
    }

    /** Polls the condition (off the JavaFX thread) until it holds, or fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, Duration timeout) {
        long end = System.nanoTime() + timeout.toNanos();
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a false result, so a condition already true
            // returns at once even with a zero timeout.
            if (System.nanoTime() > end) throw new AssertionError("condition not met within " + timeout);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** First node of the type under the root (depth first) that matches; call on the JavaFX thread. */
    public static <T extends Node> Optional<T> find(Node root, Class<T> type, Predicate<T> filter) {
        if (type.isInstance(root) && filter.test(type.cast(root))) return Optional.of(type.cast(root));
        if (root instanceof Parent parent) {
            for (Node child : parent.getChildrenUnmodifiable()) {
                Optional<T> found = find(child, type, filter);
                if (found.isPresent()) return found;
            }
        }
        return Optional.empty();
    }

    /** A showing window other than the main window whose type matches (dialogs, alerts); JavaFX thread. */
    public static <T extends Window> Optional<T> window(Class<T> type) {
        // Only showing windows are in Window.getWindows, and the first match in its order is
        // returned.
        return Window.getWindows().stream()
                .filter(type::isInstance)
                .filter(w -> w != FirebirdKonvertierungsToolApplication.PRIMARY_STAGE)
                .map(type::cast)
                .findFirst();
    }
}
