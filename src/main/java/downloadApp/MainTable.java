/*
 * A TableView showing one DownloadBean per row, its seven columns reading bean properties by name
 * through PropertyValueFactory. Pause, resume, stop and restart act on the bean of the selected
 * row. Both removals stop the download before dropping its row, so no transfer keeps writing after
 * its row is gone.
 */
package downloadApp;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * The downloads table in the centre of the main window: one row for each DownloadBean.
 */
public class MainTable extends TableView<DownloadBean> {

    public MainTable() {
        addColumn("Name", "name");
        addColumn("Size", "size");
        addColumn("Progress", "progress");
        addColumn("Percentage", "percentage");
        addColumn("Status", "status");
        addColumn("Speed", "speed");
        addColumn("URL", "originalUrl");
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY);
    }

    private void addColumn(String title, String property) {
        TableColumn<DownloadBean, Object> column = new TableColumn<>(title);
        // The property name must match a bean property, e.g. "name" reads nameProperty; an
        // unmatched name leaves the cells empty.
        column.setCellValueFactory(new PropertyValueFactory<>(property));
        getColumns().add(column);
    }

    public void addDownload(String url, String path) throws Exception {
        // The folder is set for the whole session, so it holds for this and later downloads until
        // changed.
        Session.setDownloadPath(path);
        getItems().add(new DownloadBean(url));
    }

    public void addExistingDownload(DownloadBean download) {
        getItems().add(download);
    }

    public ArrayList<DownloadBean> getDownloads() {
        // A copy, so the caller can iterate it while the table's rows change.
        return new ArrayList<>(getItems());
    }

    public void deleteAllElements() {
        for (DownloadBean download : getItems()) {
            download.stopDownload();
        }
        getItems().clear();
    }

    public void deleteElement() {
        // Precondition: a row is selected.
        DownloadBean download = getSelectionModel().getSelectedItem();
        download.stopDownload();
        getItems().remove(download);
    }

    public void pauseElement() {
        getSelectionModel().getSelectedItem().pauseDownload();
    }

    public void resumeElement() {
        getSelectionModel().getSelectedItem().resumeDownload();
    }

    public void stopElement() {
        getSelectionModel().getSelectedItem().stopDownload();
    }

    public void restartElement() throws Exception {
        getSelectionModel().getSelectedItem().restartDownload();
    }

    public void addEventHandlerOnItemSelection(ChangeListener<DownloadBean> listener) {
        getSelectionModel().selectedItemProperty().addListener(listener);
    }

}
