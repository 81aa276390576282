package downloadApp.windows;

import downloadApp.MainTable;
import downloadApp.Session;
import downloadApp.StyleLogin;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddDownloadWindow extends Stage {

    private static final Logger logger = LoggerFactory.getLogger(AddDownloadWindow.class);
    private TextField url;
    /**
     * Table that receives the new download when ADD succeeds.
     */
    private MainTable mainTable;

    public AddDownloadWindow(MainTable mainTable) {

        this.mainTable = mainTable;

        super.setTitle("Add new download");

        GridPane grid = new GridPane();

        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(25, 25, 25, 25));

        Text scenetitle = new Text("Add new download");
        scenetitle.setFont(Font.font("Tahoma", FontWeight.NORMAL, 20));
        scenetitle.setId("welcome-text");
        grid.add(scenetitle, 0, 0, 2, 1);

        Scene scene = new Scene(grid, 550, 300, Color.WHITESMOKE);
        super.setScene(scene);
        super.centerOnScreen();
        // The window is shown before the remaining controls are built; because they are added to
        // the grid that is already attached to the scene, they still appear in the open window.
        super.show();

        Label urlLabel = new Label("URL:");
        grid.add(urlLabel, 0, 1);

        // The initial text is whatever verifyClipboardContent accepts, and it can be empty.
        url = new TextField(verifyClipboardContent());
        url.setMinWidth(400);
        grid.add(url, 1, 1);

        Button btn = new Button("ADD");
        HBox hbBtn = new HBox(10);
        hbBtn.setAlignment(Pos.BOTTOM_RIGHT);
        hbBtn.getChildren().add(btn);
        grid.add(hbBtn, 1, 4);

        Label labelFile = new Label("Download path:");

        final Text pathText = new Text();

        pathText.setId("credits-body-text");
        // The label and the path text each span two columns, so a long path is not squeezed into
        // the first column.
        grid.add(labelFile, 0, 5, 2, 1);
        grid.add(pathText, 0, 6, 2, 1);
        Button btnDirectory = new Button();
        btnDirectory.setText("Change destination Folder");

        HBox hbBtn2 = new HBox(10);
        hbBtn2.setAlignment(Pos.BOTTOM_RIGHT);
        hbBtn2.getChildren().add(btnDirectory);
        grid.add(hbBtn2, 1, 7);

        final Text actiontarget = new Text();
        grid.add(actiontarget, 1, 8);

        btn.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {

                // Only an exactly empty field is rejected, so text made only of spaces still goes
                // on to addDownload.
                if (url.getText().equalsIgnoreCase("")) {

                    actiontarget.setFill(Color.FIREBRICK);
                    actiontarget.setText("Please insert URL!");

                } else {

                    boolean success = true;

                    try {
                        // The path passed here is the displayed text: either the canonical Session
                        // path or the folder chosen last.
                        mainTable.addDownload(url.getText(), pathText.getText());
                        logger.debug("file will be saved in: " + pathText.getText());
                    } catch (Exception ex) {
                        actiontarget.setFill(Color.FIREBRICK);
                        actiontarget.setText(ex.getMessage());
                        success = false;
                    }

                    if (success) {
                        close();
                    }
                }
            }
        });

        // getCanonicalPath resolves a relative value such as "." to an absolute path; if it fails,
        // the path text stays empty and the error is shown in the status line and logged.
        try {
            File currentDirectory = new File(Session.getDownloadPath());
            pathText.setText(currentDirectory.getCanonicalPath());
        } catch (IOException e) {
            actiontarget.setFill(Color.FIREBRICK);
            actiontarget.setText(e.getMessage());
            logger.error(e.getMessage());
        }
        btnDirectory.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                DirectoryChooser directoryChooser = new DirectoryChooser();

                directoryChooser.setTitle("Select destination folder");
                // showDialog is called without an owner window and returns null when the user
                // cancels, which leaves both the path text and Session unchanged.
                File file = directoryChooser.showDialog(null);
                if (file != null) {

                    pathText.setText(file.getPath());
                    // The chosen folder is stored in Session as given, not in canonical form, so
                    // the next dialog opens with this folder.
                    Session.setDownloadPath(file.getPath());
                }
            }
        });

        // The stylesheet is looked up next to the StyleLogin class, and the same theme is used by
        // the other windows.
        scene.getStylesheets().add(StyleLogin.class.getResource("AppTheme.css").toExternalForm());
    }

    @Override
    public void close() {
        super.close();
    }

    private static String verifyClipboardContent() {

    	String defValue = "";
		
		Clipboard clipboard = Clipboard.getSystemClipboard();
		
		if (clipboard.hasString()){
			
			String temp = clipboard.getString();  
			
			if(temp.toLowerCase().startsWith("http://")){
				defValue=temp;
			}
		}
		
		return defValue;
    }
}
