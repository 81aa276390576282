/*
 * Runs one HTTP download as a JavaFX Task. setDownloadBean takes the URL, target file and starting
 * counters from a bean and a saved state. The call loop then waits while paused and calls
 * transfer, until the file is complete or the task is cancelled. transfer opens a connection and
 * asks for the rest with a Range header when bytes are already written, but appends only when the
 * server answers 206. pause and resume just change the volatile status that both loops check, and
 * resume wakes the waiting thread with notifyAll. Size, percentage and speed reach the bean
 * through Platform.runLater, so the row is only changed on the JavaFX thread.
 */
package downloadApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import javafx.application.Platform;
import javafx.concurrent.Task;

/**
 * Downloads the original URL of a DownloadBean into the download folder and fills in its row while it runs.
 * A paused download goes on from the byte it had reached (an HTTP Range request). Its value is the file's path.
 */
public class DownloadTask extends Task<String> {

    /**
     * Status codes shared with the saved state; getStatus reports STOPPED for a cancelled task
     * whatever the field holds.
     */
    public static final int DOWNLOADING = 0;
    public static final int PAUSED = 1;
    public static final int STOPPED = 2;
    public static final int COMPLETED = 3;
    public static final int ERROR = 4;

    private DownloadBean bean;
    private URL url;
    private File file;
    /**
     * size is -1 while the server has sent no length; these counters are volatile because other
     * threads read them while the task thread writes.
     */
    private volatile long size;
    private volatile long downloaded;
    private volatile int status;

    public void setDownloadBean(DownloadBean bean) throws Exception {
        String path = new URL(bean.originalUrlProperty().getValue()).getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        bean.setName(name);
        // A new download starts from a state with zero size and zero bytes, then is set running,
        // because the state path alone would leave it paused.
        setDownloadBean(bean, new DownloadBeanState(bean.originalUrlProperty().getValue(), name, 0, 0, DOWNLOADING));
        forceStartImmediately();
    }

    /**
     * A download from a saved state: a completed one stays completed, a running or paused one waits paused,
     * any other stays stopped.
     */
    public void setDownloadBean(DownloadBean bean, DownloadBeanState state) throws Exception {
        this.bean = bean;
        url = new URL(state.getOriginalUrl());
        file = new File(Session.getDownloadPath(), state.getName());
        size = state.getSize();
        downloaded = state.getDownloaded();
        // Only a known positive size gives a progress fraction; size 0 or -1 leaves the progress
        // unset.
        if (size > 0) {
            updateProgress(downloaded, size);
        }
        if (state.getStatus() == COMPLETED) {
            status = COMPLETED;
            bean.setStatusCompleted();
        } else if (state.getStatus() == DOWNLOADING || state.getStatus() == PAUSED) {
            status = PAUSED;
            bean.setStatusPaused();
        } else {
            status = STOPPED;
            bean.setStatusStopped();
            // A stopped state cancels the task, so call returns at its cancel check without
            // transferring.
            cancel();
        }
    }

    public void forceStartImmediately() {
        status = DOWNLOADING;
        bean.setStatusDownloading();
    }

    public void pause() {
        status = PAUSED;
    }

    public synchronized void resume() {
        status = DOWNLOADING;
        notifyAll();
    }

    @Override
    protected String call() throws Exception {
        try {
            // Each pass is one connection: a pause ends transfer, the thread waits below, and
            // after resume a new connection goes on from the bytes written.
            while (status != COMPLETED) {
                // wait needs the same monitor that resume's notifyAll uses; the inner loop
                // re-checks status after every wake-up.
                synchronized (this) {
                    while (status == PAUSED) {
                        wait();
                    }
                }
                // Checked after any wait, so a stopped download never opens another connection.
                if (isCancelled()) {
                    return null;
                }
                transfer();
            }
        } catch (Exception e) {
            // Any failure ends the task with the message prefixed by ERROR:, which the
            // failed-download test finds in the row's status.
            status = ERROR;
            throw new Exception("ERROR: " + e.getMessage(), e);
        }
        // Completion is shown on the JavaFX thread; the returned path becomes the task's value.
        Platform.runLater(bean::setStatusCompleted);
        return file.getPath();
    }

    /** Writes the file from the byte reached until it is complete, paused or cancelled. */
    private void transfer() throws IOException {
        // Never resume past what is on disk: e.g. 300000 recorded but 250000 written gives a Range
        // from 250000; a missing file has length 0 and starts over.
        downloaded = Math.min(downloaded, file.length());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (downloaded > 0) {
            connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
        }
        int code = connection.getResponseCode();
        if (code >= 400) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        }
        // Only a 206 answer continues the file; a 200 answer resends everything, so the file is
        // rewritten from byte 0 and the counter reset.
        boolean append = code == HttpURLConnection.HTTP_PARTIAL;
        long start = append ? downloaded : 0;
        downloaded = start;
        long length = connection.getContentLengthLong();
        // Total size is the start plus the body length, e.g. 300000 written and 700000 left gives
        // 1000000; no length header gives -1 until the end.
        size = length < 0 ? -1 : start + length;
        if (size >= 0) {
            Platform.runLater(() -> bean.setSize(size));
        }
        long begin = System.nanoTime();
        long shown = begin;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int read = 0;
            // The loop stops on a pause, a stop or end of stream; read is -1 afterwards only in
            // the last case.
            while (status == DOWNLOADING && !isCancelled() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                downloaded += read;
                // Row updates are limited to one per 200 ms so runLater is not flooded.
                if (System.nanoTime() - shown > 200_000_000L) {
                    shown = System.nanoTime();
                    show(start, begin);
                }
            }
            if (read == -1) {
                // With a known size, a stream that ends early is an error; with size -1 this check
                // cannot fail.
                if (downloaded < size) {
                    throw new IOException("connection closed after " + downloaded + " of " + size + " bytes");
                }
                status = COMPLETED;
                if (size < 0) {
                    size = downloaded;
                    Platform.runLater(() -> bean.setSize(size));
                }
            }
        }
        // A final update after the stream closes, completed or paused, so the row shows the bytes
        // reached.
        show(start, begin);
    }

    /** Shows the progress, percentage and speed of the current transfer in the row. */
    private void show(long start, long begin) {
        // Reads the counter once so progress and percentage shown agree.
        long bytes = downloaded;
        // Speed counts only this connection's bytes, bytes minus start, per elapsed second.
        double speed = (bytes - start) * 1e9 / (System.nanoTime() - begin);
        updateProgress(bytes, size);
        Platform.runLater(() -> {
            if (size >= 0) {
                bean.setPercentage(100.0 * bytes / size);
            }
            bean.setSpeed(readable(speed));
        });
    }

    private static String readable(double bytesPerSecond) {
        String[] units = {"bytes/s", "KBs/s", "MBs/s", "GBs/s"};
        int unit = 0;
        // Divides by 1024 until below 1024 or at GB, e.g. 1,572,864 bytes/s gives 1.500 MBs/s.
        while (bytesPerSecond >= 1024 && unit < units.length - 1) {
            bytesPerSecond /= 1024;
            unit++;
        }
        return new DecimalFormat("0.000").format(bytesPerSecond) + " " + units[unit];
    }

    public long getSize() {
        return size;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public int getStatus() {
        return isCancelled() ? STOPPED : status;
    }

}
