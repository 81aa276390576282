/*
 * Shared base for the UI tests. A static block fills a fixed random 1,000,000-byte payload and
 * starts the JavaFX platform once. It also starts an HTTP server on a free local port that sends
 * the payload in 16384-byte pieces with 20 ms between them, so downloads last long enough to pause
 * or stop. Each test gets its own temporary folder for saved state and downloads. Tests drive the
 * app with fx, which runs code on the JavaFX thread and waits for the result, and find, which
 * searches every showing window by node type and text.
 */
package downloadApp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import downloadApp.persistence.PersistanceHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program on the JavaFX thread, finds and fires its controls, and serves a file slowly over HTTP on
 * 127.0.0.1 (answering Range requests; paths starting with /missing answer 404, with /chunked send no length, with
 * /cut close after half the file, and with /big stand for 2,148 copies of it, of which a Range request gets the rest
 * of its copy).
 */
abstract class AppTestBase {

    /**
     * Seed 7 makes the payload identical in every run, so sameAsServed can compare files byte for
     * byte.
     */
    static final byte[] DATA = new byte[1_000_000];
    static final HttpServer server;
    /**
     * The Range header of the latest request, null when there was none; tests read it to see where
     * a resume began.
     */
    static volatile String lastRange;

    @TempDir
    Path folder;
    Stage stage;

    static {
        new Random(7).nextBytes(DATA);
        // Platform.startup may run only once per JVM, hence the static block; implicit exit is off
        // so hiding every window between tests keeps the platform alive.
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
        try {
            // Port 0 picks a free port; url reads the one actually bound.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", AppTestBase::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/missing")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        lastRange = exchange.getRequestHeaders().getFirst("Range");
        String path = exchange.getRequestURI().getPath();
        // Strips every non-digit from the header, e.g. "bytes=300000-" gives 300000.
        long from = lastRange == null ? 0 : Long.parseLong(lastRange.replaceAll("\\D", ""));
        // Bytes left to send, e.g. for /big from 2,147,700,000: 2148 × 1,000,000 minus that start
        // leaves 300,000.
        long length = (path.startsWith("/big") ? 2148L : 1L) * DATA.length - from;
        // A length of 0 makes the server send the body chunked with no Content-Length, so the
        // client reads -1.
        exchange.sendResponseHeaders(lastRange == null ? 200 : 206, path.startsWith("/chunked") ? 0 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            int end = path.startsWith("/cut") ? DATA.length / 2 : DATA.length;
            // Starts at the offset within the payload, e.g. 2,147,700,000 mod 1,000,000 is
            // 700,000, so 300,000 bytes follow.
            for (int i = (int) (from % DATA.length); i < end; i += 16384) {
                out.write(DATA, i, Math.min(16384, DATA.length - i));
                Thread.sleep(20);
            }
            // For /cut, flushes the half sent and throws, so the exchange ends short of the
            // announced length.
            if (end < DATA.length) {
                out.flush();
                throw new IllegalStateException("the connection is closed");
            }
        } catch (IOException | InterruptedException e) {
            // the download was paused or stopped
        }
    }

    static String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    @BeforeEach
    void useFolder() {
        // Points saved state and downloads at this test's own folder, so no test sees another's
        // files.
        PersistanceHandler.BASE_DIRECTORY = folder.toString();
        Session.setDownloadPath(folder.toString());
    }

    @AfterEach
    void closeWindows() throws Exception {
        fx(() -> {
            if (stage != null) {
                // Stops every download before hiding the windows, so no transfer from this test
                // writes on into the next.
                table().deleteAllElements();
            }
            new ArrayList<>(Window.getWindows()).forEach(Window::hide);
            return null;
        });
    }

    void startApp() throws Exception {
        stage = fx(() -> {
            Stage main = new Stage();
            new DownloadApp().start(main);
            return main;
        });
    }

    MainTable table() {
        // Relies on the main window's root being a BorderPane with the table in its centre.
        return (MainTable) ((BorderPane) stage.getScene().getRoot()).getCenter();
    }

    /** Adds a download through the Add.. dialog and selects its row. */
    DownloadBean add(String name) throws Exception {
        // Opens the dialog, then in one JavaFX step fills the first text field, fires ADD and
        // selects the new last row.
        click("Add.. ");
        fx(() -> {
            find(TextField.class, null).setText(url(name));
            ((ButtonBase) find(Node.class, "ADD")).fire();
            table().getSelectionModel().selectLast();
            return null;
        });
        return fx(() -> table().getSelectionModel().getSelectedItem());
    }

    File file(String name) {
        return folder.resolve(name).toFile();
    }

    boolean sameAsServed(String name) throws IOException {
        return Arrays.equals(DATA, Files.readAllBytes(folder.resolve(name)));
    }

    static <T> T fx(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        // Must not be called on the JavaFX thread, which would wait on itself; a step over 10
        // seconds fails with a timeout.
        return task.get(10, TimeUnit.SECONDS);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times, 50 ms apart, then asserts once more, so a condition never met
        // fails the test.
        for (int i = 0; i < 300 && !fx(condition); i++) {
            Thread.sleep(50);
        }
        assertTrue(fx(condition));
    }

    static void click(String text) throws Exception {
        fx(() -> {
            ((ButtonBase) find(Node.class, text)).fire();
            return null;
        });
    }

    static boolean disabled(String text) throws Exception {
        return fx(() -> find(Node.class, text).isDisabled());
    }

    /** The first node of the type, in any window that shows, whose text is the one given (any text for null). */
    static <T extends Node> T find(Class<T> type, String text) {
        // Walks each showing window depth-first, parent before children, and gives null when
        // nothing matches.
        return Window.getWindows().stream().filter(Window::isShowing).flatMap(w -> nodes(w.getScene().getRoot()))
                .filter(type::isInstance).filter(n -> text == null || text.equals(text(n)))
                .map(type::cast).findFirst().orElse(null);
    }

    private static Stream<Node> nodes(Node node) {
        Stream<Node> children = node instanceof Parent
                ? ((Parent) node).getChildrenUnmodifiable().stream().flatMap(AppTestBase::nodes) : Stream.empty();
        return Stream.concat(Stream.of(node), children);
    }

    private static String text(Node node) {
        // Only Labeled controls and Text nodes have text; any other node matches only a null text.
        return node instanceof Labeled ? ((Labeled) node).getText() : node instanceof Text ? ((Text) node).getText() : null;
    }
}
