/*
 * Tests that closing the main window writes each row to application.properties in the test folder
 * and leaves no download thread running. The next start must rebuild the same rows as completed,
 * paused and stopped. Two tests write the file by hand: each entry's key is its index. Its value
 * holds url, name, size, downloaded and status, joined by @@@ with <> between name and value, and
 * its colons are escaped as properties files need.
 */
package downloadApp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

/** Saving the downloads when the main window closes, and restoring them at the next start. */
class PersistenceTest extends AppTestBase {

    List<String> rows() throws Exception {
        return fx(() -> table().getItems().stream().map(d -> d.nameProperty().get() + " " + d.sizeProperty().get()
                + " " + d.percentageProperty().get()).collect(Collectors.toList()));
    }

    static boolean downloadThreadsLeft() {
        // True while any thread's stack has a DownloadTask frame, that is, a transfer or paused
        // wait still running.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(DownloadTask.class.getName()));
    }

    void resumeTheFirstRow(DownloadBean download) throws Exception {
        fx(() -> {
            table().getSelectionModel().select(0);
            return null;
        });
        click("Resume");
        waitUntil(download::isCompleted);
    }

    @Test
    void closingSavesTheDownloadsAndTheNextStartRestoresThem() throws Exception {
        startApp();
        DownloadBean completed = add("completed.bin");
        waitUntil(completed::isCompleted);
        add("chunked.bin");
        waitUntil(() -> file("chunked.bin").length() > 0);
        click("Pause");
        add("stopped.bin");
        waitUntil(() -> file("stopped.bin").length() > 0);
        click("Stop");
        // Lets the stopped transfer settle before the rows are read.
        Thread.sleep(300);
        List<String> before = rows();

        fx(() -> {
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
        assertFalse(stage.isShowing());
        assertTrue(Files.readString(folder.resolve("application.properties")).contains("number_of_downloads=3"));
        Thread.sleep(300);
        // No download thread may outlive the closed window, the paused one included.
        assertFalse(downloadThreadsLeft());

        startApp();
        assertEquals(before, rows());
        // Completed stays completed, paused comes back paused and stopped stays stopped.
        assertTrue(fx(() -> table().getItems().get(0).isCompleted() && table().getItems().get(1).isPaused()
                && table().getItems().get(2).isStopped()));
    }

    @Test
    void aRestoredDownloadContinuesFromTheBytesWritten() throws Exception {
        // 300,000 of the 1,000,000 bytes already on disk, matching the saved downloaded count.
        Files.write(folder.resolve("part.bin"), Arrays.copyOf(DATA, 300_000));
        Files.writeString(folder.resolve("application.properties"), "number_of_downloads=1\n0=url<>"
                + url("part.bin").replace(":", "\\:") + "@@@name<>part.bin@@@size<>" + DATA.length
                + "@@@downloaded<>300000@@@status<>0\n");
        startApp();
        DownloadBean download = fx(() -> table().getItems().get(0));
        assertTrue(download.isPaused());
        // 300000 / 1000000 gives 30 %.
        assertEquals("30 %", download.percentageProperty().get());
        Thread.sleep(300);
        // Restoring must leave the file untouched until Resume.
        assertEquals(300_000, file("part.bin").length());

        resumeTheFirstRow(download);
        assertEquals("bytes=300000-", lastRange);
        assertTrue(sameAsServed("part.bin"));
    }

    @Test
    void aRestoredDownloadPastTwoGigabytesContinuesFromTheBytesWritten() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(file("big.bin"), "rw")) {
            // A sparse file past 2^31 bytes checks that offsets beyond int range survive the
            // restore and the Range header.
            big.setLength(2_147_700_000L);
        }
        Files.writeString(folder.resolve("application.properties"), "number_of_downloads=1\n0=url<>"
                + url("big.bin").replace(":", "\\:") + "@@@name<>big.bin@@@size<>2148000000"
                + "@@@downloaded<>2147700000@@@status<>1\n");
        startApp();
        DownloadBean download = fx(() -> table().getItems().get(0));
        // 2147700000 / 2148000000 is 99.986 %, shown as 99.99 %.
        assertEquals("99.99 %", download.percentageProperty().get());
        resumeTheFirstRow(download);
        assertEquals("bytes=2147700000-", lastRange);
        // The /big answer sends the last 300,000 bytes, bringing the file to 2,148,000,000.
        assertEquals(2_148_000_000L, file("big.bin").length());
    }
}
