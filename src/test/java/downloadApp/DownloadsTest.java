/*
 * UI tests of a download's life cycle through the main window's buttons, each on a fresh app. They
 * check the Add.. dialog's messages for an empty and a malformed URL, and that downloads with and
 * without a length complete with the served bytes. Pause must hold the file size and Resume ask
 * for the rest with a Range header, while Stop and Restart fetch the file anew. Clear removes only
 * the selected row, and a cut transfer and a 404 end as errors with the right buttons enabled.
 */
package downloadApp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Add.., Pause/Resume, Stop/Restart, Clear and a failed download, through the main window's buttons. */
class DownloadsTest extends AppTestBase {

    @BeforeEach
    void start() throws Exception {
        startApp();
    }

    /** Waits for the file to stop growing and returns its length. */
    long settled(String name) throws Exception {
        // The first pause lets in-flight writes land; two lengths 300 ms apart must then agree, so
        // a file still growing fails the test.
        Thread.sleep(300);
        long length = file(name).length();
        Thread.sleep(300);
        assertEquals(length, file(name).length());
        return length;
    }

    @Test
    void addedDownloadsFillInAndComplete() throws Exception {
        click("Add.. ");
        click("ADD");
        assertNotNull(fx(() -> find(Text.class, "Please insert URL!")));
        fx(() -> {
            find(TextField.class, null).setText("not a url");
            return null;
        });
        click("ADD");
        assertNotNull(fx(() -> find(Text.class, "no protocol: not a url")));
        assertTrue(fx(() -> table().getItems().isEmpty()));
        click("Add.. ");

        for (String name : new String[] {"first.bin", "chunked.bin"}) {
            DownloadBean download = add(name);
            waitUntil(download::isCompleted);
            assertEquals(name, download.nameProperty().get());
            // 976.562 KBs is 1,000,000 / 1024 to three places; the chunked file must reach the
            // same size, known only at end of stream.
            assertEquals("976.562 KBs", download.sizeProperty().get());
            assertEquals("100 %", download.percentageProperty().get());
            assertTrue(download.speedProperty().get().endsWith("/s"));
            assertTrue(sameAsServed(name));
        }
        assertEquals(2, (int) fx(() -> table().getItems().size()));
    }

    @Test
    void pauseHaltsAndResumeGoesOnFromTheByteReached() throws Exception {
        DownloadBean download = add("paused.bin");
        // add selected the new row, so the row buttons are enabled.
        assertFalse(disabled("Clear") || disabled("Stop") || disabled("Pause"));
        waitUntil(() -> file("paused.bin").length() > 0);
        click("Pause");
        assertTrue(download.isPaused());
        assertFalse(disabled("Resume"));
        long reached = settled("paused.bin");
        // About 62 pieces at 20 ms each make a full transfer take over a second, so the pause
        // lands before the end.
        assertTrue(reached < DATA.length);

        click("Resume");
        waitUntil(download::isCompleted);
        // The resumed request starts exactly at the settled length, so no byte is lost or written
        // twice.
        assertEquals("bytes=" + reached + "-", lastRange);
        assertTrue(sameAsServed("paused.bin"));
    }

    @Test
    void stopEndsTheTransferAndRestartStartsOver() throws Exception {
        DownloadBean download = add("stopped.bin");
        waitUntil(() -> file("stopped.bin").length() > 0);
        click("Stop");
        assertTrue(download.isStopped());
        assertFalse(disabled("Restart"));
        assertTrue(settled("stopped.bin") < DATA.length);

        click("Restart");
        assertTrue(download.isDownloading());
        waitUntil(download::isCompleted);
        // No Range header: a restart fetches the whole file again.
        assertNull(lastRange);
        assertTrue(sameAsServed("stopped.bin"));
    }

    @Test
    void clearRemovesTheSelectedDownload() throws Exception {
        add("kept.bin");
        add("cleared.bin");
        click("Clear");
        // add selected cleared.bin last, so Clear removes it and kept.bin stays first.
        assertEquals("kept.bin", fx(() -> table().getItems().get(0).nameProperty().get()));
        assertEquals(1, (int) fx(() -> table().getItems().size()));
        // The removed transfer is stopped, so its file stays short.
        assertTrue(settled("cleared.bin") < DATA.length);
    }

    @Test
    void aFailedDownloadShowsTheErrorAndEnablesClearAndRestart() throws Exception {
        DownloadBean cut = add("cut.bin");
        waitUntil(cut::isError);
        // /cut closes after half the payload, so the known-size check reports the early end.
        assertTrue(cut.statusProperty().get().startsWith("ERROR: connection closed after"));
        DownloadBean download = add("missing.bin");
        waitUntil(download::isError);
        assertTrue(download.statusProperty().get().startsWith("ERROR: HTTP 404"));
        assertFalse(disabled("Clear") || disabled("Restart"));
        // A failed row can only be cleared or restarted.
        assertTrue(disabled("Pause") && disabled("Resume") && disabled("Stop"));
    }
}
