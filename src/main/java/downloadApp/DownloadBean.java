/*
 * Represents one download row: JavaFX string properties for name, size, percentage, status and
 * speed, a progress bar, and a background DownloadTask. Each constructor creates its task and
 * starts it at once on a new thread, with the progress bar bound to the task's progress;
 * restarting replaces the task with a fresh one. The status text also serves as the state for the
 * button logic: the is... predicates compare it, ignoring case, with the strings written by the
 * setStatus helpers, and a failed task writes its exception message there. saveAndStop cancels the
 * task and returns a snapshot for persistence.
 */
package downloadApp;

import java.text.DecimalFormat;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadBean {

    protected final static Logger logger = LoggerFactory.getLogger(DownloadBean.class);
    private StringProperty size;
    private ProgressBar pb;
    private StringProperty percentage;
    private StringProperty status;
    private StringProperty speed;
    private String url;
    private String fullPath;
    /**
     * The address the user gave; url and fullPath start empty and change only through their
     * setters.
     */
    private StringProperty originalUrl;
    private StringProperty name;
    private DownloadTask task;

    /**
     * Construction also starts the download, so the caller receives a bean whose task is already
     * running.
     */
    public DownloadBean(String origUrl) throws Exception {
        originalUrl = new SimpleStringProperty();
        originalUrl.setValue(origUrl);
        pb = new ProgressBar(0.0);
        pb.setMaxWidth(500);
        url = "";
        fullPath = "";

        name = new SimpleStringProperty();
        size = new SimpleStringProperty();
        status = new SimpleStringProperty();
        percentage = new SimpleStringProperty();
        speed = new SimpleStringProperty();
        task = new DownloadTask();
        task.setDownloadBean(this);
        startDownloadTask();
    }

    public DownloadBean(DownloadBeanState beanState) throws Exception {
        pb = new ProgressBar(0.0);
        pb.setMaxWidth(500);
        url = "";
        fullPath = "";
        originalUrl = new SimpleStringProperty();
        originalUrl.setValue(beanState.getOriginalUrl());
        name = new SimpleStringProperty();
        setName(beanState.getName());
        size = new SimpleStringProperty();
        status = new SimpleStringProperty();
        percentage = new SimpleStringProperty();
        // A negative saved size skips both fields, leaving them empty. Example: size 2048 with 512
        // downloaded shows "2.000 KBs" and "25 %".
        if (beanState.getSize() >= 0) {
            setSize(beanState.getSize());
            setPercentage(100 * ((1.0 * beanState.getDownloaded()) / (1.0 * beanState.getSize())));
        }
        speed = new SimpleStringProperty();
        task = new DownloadTask();
        // Unlike the other constructor, the saved state is handed to the task along with this
        // bean.
        task.setDownloadBean(this, beanState);
        startDownloadTask();
    }

    private void startDownloadTask() {
        // bind replaces any earlier binding, so after a restart the bar follows the new task.
        pb.progressProperty().bind(task.progressProperty());
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            public void handle(WorkerStateEvent t) {
                logger.info("done:" + t.getSource().getValue());
            }
        });

        // A failed task's message becomes the status text; isError recognizes it only if it
        // contains "ERROR: " or "error: ". The buttons are then set to Clear and Restart, the same
        // as for a stopped item.
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            public void handle(WorkerStateEvent t) {
                String error = t.getSource().getException().getMessage();
                setStatus(error);
                logger.error(error + " (url = " +originalUrl.getValueSafe()+")");
                DownloadApp.disableAllButtons();
                DownloadApp.enableClearOnly();
                DownloadApp.enableRestartOnly();
            }
        });

        (new Thread(task)).start();
    }

    public ProgressBar getProgress() {
        return pb;
    }

    public void setProgress(double progress) {
        pb.setProgress(progress);
    }

    public StringProperty sizeProperty() {
        return size;
    }

    /**
     * Always three decimals, e.g. 1.5 becomes "1.500"; the decimal separator follows the default
     * locale.
     */
    private static String formatDouble(double inValue) {
        DecimalFormat threeDec = new DecimalFormat("0.000");
        return threeDec.format(inValue);
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    /**
     * Picks the largest unit whose value is at least 1: 500 gives "500.0 bytes", 1536 gives "1.500
     * KBs" and 3145728 gives "3.000 MBs". The divisor 1024*1024*1024 is 1073741824, which still
     * fits in an int.
     */
    public void setSize(double size) {
        String computedSize = String.valueOf(size) + " bytes";
        if (size / 1024 >= 1) {
            computedSize = formatDouble(size / 1024) + " KBs";
            if (size / (1024 * 1024) >= 1) {
                computedSize = formatDouble(size / (1024 * 1024)) + " MBs";
                if (size / (1024 * 1024 * 1024) >= 1) {
                    computedSize = formatDouble(size / (1024 * 1024 * 1024)) + " GBs";
                }
            }
        }
        this.size.setValue(computedSize);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    /**
     * Sets the status to Stopped before cancelling, then returns whatever task.cancel reports.
     */
    public boolean stopDownload() {
        setStatusStopped();
        return task.cancel();
    }

    /**
     * The status becomes Paused before the task is asked to pause; the result is false in every
     * case.
     */
    public boolean pauseDownload() {
        setStatusPaused();
        task.pause();
        return false;
    }

    /**
     * Replaces the task instead of reusing it. The new one gets a state holding the old task's
     * size, zero bytes downloaded and the DOWNLOADING status, is forced to start, and only then
     * gets the handlers and a new thread. Returns false in every case.
     */
    public boolean restartDownload() throws Exception {
        logger.debug("Restarting dowload...");
        long previousSize = task.getSize();
        task = new DownloadTask();
        DownloadBeanState beanState = new DownloadBeanState(originalUrl.getValue(), name.getValue(), previousSize, 0, DownloadTask.DOWNLOADING);
        task.setDownloadBean(this, beanState);
        task.forceStartImmediately();
        startDownloadTask();
        return false;
    }

    public boolean resumeDownload() {
        logger.debug("Resuming dowload...");
        setStatus("Downloading");
        task.resume();
        return false;
    }

    public StringProperty originalUrlProperty() {
        return originalUrl;
    }

    private void setStatus(String string) {
        status.setValue(string);
    }

    public StringProperty statusProperty() {
        return status;
    }

    /**
     * e.g. 25.0 gives "25 %" and 33.333 gives "33.33 %".
     */
    public void setPercentage(double progress) {
        DecimalFormat percentFormat = new DecimalFormat("#.##");
        percentage.setValue(percentFormat.format(progress) + " %");
    }

    public StringProperty percentageProperty() {
        return percentage;
    }

    public void setSpeed(String string) {
        speed.setValue(string);
    }

    public StringProperty speedProperty() {
        return speed;
    }

    public boolean isPaused() {
        if (status.getValueSafe().equalsIgnoreCase("paused")) {
            return true;
        }
        return false;
    }

    public boolean isDownloading() {
        if (status.getValueSafe().equalsIgnoreCase("downloading")) {
            return true;
        }
        return false;
    }

    public boolean isStopped() {
        if (status.getValueSafe().equalsIgnoreCase("stopped")) {
            return true;
        }
        return false;
    }

    public boolean isError() {
        // Matches a substring, unlike the other predicates, because here the status holds a whole
        // exception message.
        if (status.getValueSafe().contains("ERROR: ") || status.getValueSafe().contains("error: ")) {
            return true;
        }
        return false;
    }

    boolean isCompleted() {
        if (status.getValueSafe().equalsIgnoreCase("completed")) {
            return true;
        }
        return false;
    }

    public void setStatusStopped() {
        setStatus("Stopped");
    }

    public void setStatusPaused() {
        setStatus("Paused");
    }

    public void setStatusDownloading() {
        setStatus("Downloading");
    }

    public void setStatusCompleted() {
        setStatus("Completed");
    }

    /**
     * The status is read before cancel is called, so the snapshot keeps the status from before the
     * cancel; size and downloaded are read from the task after it.
     */
    public DownloadBeanState saveAndStop() {
        int currentStatus = task.getStatus();
        task.cancel();
        return new DownloadBeanState(originalUrl.getValue(), name.getValue(), task.getSize(), task.getDownloaded(), currentStatus);
    }

}
