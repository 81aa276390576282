/*
 * Builds and runs the main window of a JavaFX download manager: a top bar with Add, Profile and
 * Clear buttons and a clickable logo, a central table of downloads restored from saved state, and
 * a bottom toolbar with Pause, Resume, Stop and Restart. Button enablement lives in static fields
 * and static helpers, so both this class and each download object can switch buttons when the
 * selection or a download's state changes. start builds the top bar and the command bar before the
 * table, because the table's selection listener calls the static helpers that touch those buttons.
 * On window close the table's downloads go to the persistence handler and are then removed from
 * the table.
 */
package downloadApp;

import downloadApp.persistence.PersistanceHandler;
import downloadApp.windows.AddDownloadWindow;
import downloadApp.windows.ErrorWindow;
import downloadApp.windows.HelpWindow;
import downloadApp.windows.ProfileWindow;

import java.util.ArrayList;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadApp extends Application {

    protected final static Logger logger = LoggerFactory.getLogger(DownloadApp.class);
    private MainTable mainTable;
    /**
     * Static so the download objects' failure handler can reach them through the static helpers;
     * each stays null until addHBox (clear) or buildCommandBar (the other four) creates it, so the
     * helpers must not run before both have been called.
     */
    private static Button stop, pause, resume, clear, restart;
    /**
     * Style id given to both the top bar and the command toolbar, which both also load
     * AppTheme.css.
     */
    public static String themeID = "app-bars";

    public static void main(String[] args) {
        launch(args);
    }

    public void start(Stage primaryStage) {
        primaryStage.setTitle("Downloader app");
        // Saves the table's downloads when the window is asked to close. A save exception is only
        // logged, so closing goes on. A missing library class ends the process at once with exit
        // code 0 and skips the table cleanup below.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent event) {
                ArrayList<DownloadBean> downloads = mainTable.getDownloads();
                try {
                    PersistanceHandler.saveState(downloads);
                } catch (Exception ex) {
                    logger.error(ex.getMessage());

                } catch (NoClassDefFoundError n) {
                    System.err.println("\n\n\n\nNo lib loaded\n\n\n");
                    System.exit(0);
                }
                // Runs after the save attempt, so the downloads are captured before they are
                // removed from the table.
                mainTable.deleteAllElements();
            }
        });
        BorderPane border = new BorderPane();
        HBox hbox = addHBox();
        border.setTop(hbox);
        // Called after addHBox, so the logo is appended as the bar's last child and its Hgrow
        // setting lets it take the remaining space on the right.
        addStackPaneWithIcon(hbox); // Add icon to the right if you like..
        border.setBottom(buildCommandBar());
        // Built last because its selection listener calls the static button helpers, which need
        // the buttons created by the two calls above.
        border.setCenter(addCentralTable());
        border.autosize();

        // Initial window size of 1182 by 500 pixels.
        Scene scene = new Scene(border, 1182, 500);
        primaryStage.setScene(scene);
        primaryStage.centerOnScreen();
        primaryStage.show();
    }

    public HBox addHBox() {
        HBox hbox = new HBox();
        hbox.setPadding(new Insets(15, 12, 15, 12));
        hbox.setSpacing(10);   // Gap between nodes
        //Setup color
        hbox.setStyle("-fx-background-color: #336699;");
        // Both an inline style and the theme id are set; in JavaFX CSS an inline style takes
        // priority over stylesheet rules for the same property.
        hbox.setId(themeID);
        final String styledToolBarCss = DownloadApp.class.getResource("AppTheme.css").toExternalForm();
        hbox.getStylesheets().add(styledToolBarCss);

        hbox.setAlignment(Pos.CENTER);
        Button buttonAdd = new Button("Add.. ");
        buttonAdd.setPrefSize(100, 20);
        buttonAdd.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                // Each click opens a new add-download window, which receives the table.
                new AddDownloadWindow(mainTable);
            }
        });
        
        Button profile = new Button("Profile");
        profile.setPrefSize(100, 20);
        profile.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                ProfileWindow.showProfileWindow();
            }
        });

        // Starts disabled; the table's selection listener and the command handlers enable it once
        // a row is selected.
        clear = new Button("Clear");
        clear.disableProperty().setValue(true);
        clear.setPrefSize(100, 20);
        clear.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                mainTable.deleteElement();
            }
        });

        hbox.getChildren().addAll(buttonAdd,profile, clear);
        return hbox;
    }

    public void addStackPaneWithIcon(HBox hb) {
        StackPane stack = new StackPane();
        // The logo comes from the resource logo.png looked up relative to StyleLogin; getResource
        // returns null if it is absent, and toExternalForm would then throw a NullPointerException
        // while the window is being built.
        final Image image = new Image(StyleLogin.class.getResource("logo.png").toExternalForm());
        final ImageView imageView = new ImageView();
        imageView.setImage(image);
        imageView.setCursor(Cursor.HAND);
        imageView.setFitWidth(60);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        stack.getChildren().addAll(imageView);
        stack.setAlignment(Pos.CENTER_RIGHT); // Right-justify nodes in stack
        StackPane.setMargin(imageView, new Insets(0, 10, 0, 0));
        hb.getChildren().add(stack);
        // Hgrow ALWAYS gives the stack the bar's spare width, and the CENTER_RIGHT alignment then
        // places the logo at the right edge with a 10 pixel right margin.
        HBox.setHgrow(stack, Priority.ALWAYS); // Give stack any extra space
        EventHandler<MouseEvent> e = new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {
                new HelpWindow();
            }
        };
        imageView.addEventHandler(MouseEvent.MOUSE_CLICKED, e);

    }
    
    /**
     * Draws a rounded box with a "?" in place of the logo, opening the help window on a click of
     * either the box or the text.
     */
    public void addStackPane(HBox hb) {
        StackPane stack = new StackPane();
        final Rectangle helpIcon = new Rectangle(30.0, 25.0);
        helpIcon.setFill(getDefaultRectangleLinearGradient());
        helpIcon.setStroke(Color.web("#D0E6FA"));
        helpIcon.setArcHeight(3.5);
        helpIcon.setArcWidth(3.5);
        helpIcon.setCursor(Cursor.HAND);
        
        Text helpText = new Text("?");
        helpText.setFont(Font.font("Verdana", FontWeight.BOLD, 18));
        helpText.setFill(Color.WHITE);
        helpText.setStroke(Color.web("#7080A0"));
        helpText.setCursor(Cursor.HAND);
        stack.getChildren().addAll(helpIcon, helpText);
        stack.setAlignment(Pos.CENTER_RIGHT); // Right-justify nodes in stack
        StackPane.setMargin(helpText, new Insets(0, 10, 0, 0)); // Center "?"
        hb.getChildren().add(stack);
        HBox.setHgrow(stack, Priority.ALWAYS); // Give stack any extra space
        EventHandler<MouseEvent> e = new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {
                new HelpWindow();
            }
        };
        helpIcon.addEventHandler(MouseEvent.MOUSE_CLICKED, e);
        helpText.addEventHandler(MouseEvent.MOUSE_CLICKED, e);
        // The same hover fill is set from both the box and the text, so pointing at either one
        // highlights the box.
        helpIcon.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {
                helpIcon.setFill(new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE,
                        new Stop[]{
                            new Stop(0, Color.web("#5037A3")),
                            new Stop(0.5, Color.web("#B3C6DA")),
                            new Stop(1, Color.web("#8CB6CF"))}));
            }
        });
        helpText.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {
                helpIcon.setFill(new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE,
                        new Stop[]{
                            new Stop(0, Color.web("#5037A3")),
                            new Stop(0.5, Color.web("#B3C6DA")),
                            new Stop(1, Color.web("#8CB6CF"))}));
            }
        });
        // Restores the default gradient when the pointer leaves the box.
        helpIcon.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {
                helpIcon.setFill(getDefaultRectangleLinearGradient());
            }
        });
    }

    /**
     * Default fill for the help box: a vertical gradient (x fixed at 0, y from 0 to 1,
     * proportional to the shape) through three blue tones, also reused on mouse exit.
     */
    private static LinearGradient getDefaultRectangleLinearGradient() {
        return new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE,
                new Stop[]{
                    new Stop(0, Color.web("#4977A3")),
                    new Stop(0.5, Color.web("#B0C6DA")),
                    new Stop(1, Color.web("#9CB6CF"))});
    }

    /**
     * Creates the table, fills it from saved state and wires the selection listener that drives
     * button enablement.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public TableView addCentralTable() {
        mainTable = new MainTable();
        // Stays null if loading fails, in which case the table starts empty; an error window is
        // shown both for an exception and for a missing library class.
        ArrayList<DownloadBean> downloads = null;
        try {
            downloads = PersistanceHandler.loadState();
        } catch (Exception e) {
            System.err.println(e.getMessage());
            logger.error(e.getMessage());
            ErrorWindow.createErrorWindow(e.getMessage());
        } catch (NoClassDefFoundError n) {
            System.err.println("\n\n\n\nNo lib loaded\n\n\n");
            logger.error(n.getMessage());
            ErrorWindow.createErrorWindow("ERROR: Could not load some libraries!\n Please close the application as it will not save the status when exiting\nand conctact the administrator.");
        }
        if (downloads != null) {
            for (DownloadBean d : downloads) {
                mainTable.addExistingDownload(d);
            }
        }
        // On every selection change all buttons are disabled first, then re-enabled from the new
        // item's status: downloading gives Clear, Stop and Pause; paused gives Clear, Stop and
        // Resume; stopped or error gives Clear and Restart; any other status, such as completed,
        // gives Clear only. A null selection leaves every button disabled.
        mainTable.addEventHandlerOnItemSelection(new ChangeListener<DownloadBean>() {
            public void changed(ObservableValue<? extends DownloadBean> ov, DownloadBean t, DownloadBean t1) {
                disableAllButtons();
                if (t1 == null) {
                    return;
                }
                // Clear is enabled for any selected item before the status checks add more.
                enableClearOnly();
                if (t1.isDownloading()) {
                    enableCommandButtons();
                }

                if (t1.isPaused()) {
                    enableResume();
                }

                if (t1.isStopped() || t1.isError()) {
                    enableRestartOnly();
                }
            }
        });
        return mainTable;
    }

    /**
     * Builds the bottom toolbar; after each command the handler resets the buttons to match the
     * state the command moves the selected item into.
     */
    public ToolBar buildCommandBar() {
        final String styledToolBarCss = DownloadApp.class.getResource("AppTheme.css").toExternalForm();
        pause = new Button("Pause");
        pause.disableProperty().setValue(true);
        pause.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                mainTable.pauseElement();
                // After pausing, only Clear, Stop and Resume stay usable.
                disableAllButtons();
                enableResume();
            }
        });
        resume = new Button("Resume");
        resume.disableProperty().setValue(true);
        resume.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                mainTable.resumeElement();
                disableAllButtons();
                enableCommandButtons();
            }
        });
        stop = new Button("Stop");
        stop.disableProperty().setValue(true);
        stop.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                mainTable.stopElement();
                // After stopping, Clear and Restart are enabled, the same set the selection
                // listener gives a stopped item.
                disableAllButtons();
                enableClearOnly();
                enableRestartOnly();
            }
        });
        restart = new Button("Restart");
        restart.disableProperty().setValue(true);
        restart.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                // The flag keeps the success path from enabling the running-download buttons after
                // a failed restart; on failure only Clear is left enabled.
                boolean error = false;
                try {
                    mainTable.restartElement();
                } catch (Exception ex) {
                    error = true;
                    logger.error(ex.getMessage());
                    disableAllButtons();
                    enableClearOnly();
                }
                if (!error) {
                    disableAllButtons();
                    enableCommandButtons();
                }
            }
        });
        // Only the four commands go in this toolbar; Clear sits in the top bar.
        ToolBar blueToolbar = new ToolBar(
                pause,
                resume,
                stop,
                restart
        );
        blueToolbar.setId(DownloadApp.themeID);
        blueToolbar.setStyle("-fx-background-color: #336699;");
        blueToolbar.getStylesheets().add(styledToolBarCss);
        return blueToolbar;
    }

    /**
     * Button set for a running download. Like the other enable helpers it only enables, so the
     * callers here call disableAllButtons first to drop the previous set.
     */
    public static void enableCommandButtons() {
        clear.disableProperty().setValue(false);
        stop.disableProperty().setValue(false);
        pause.disableProperty().setValue(false);
    }

    /**
     * Button set for a paused download: Resume takes the place of Pause, and Clear and Stop stay
     * available.
     */
    public static void enableResume() {
        clear.disableProperty().setValue(false);
        stop.disableProperty().setValue(false);
        resume.disableProperty().setValue(false);
    }

    public static void enableClearOnly() {
        clear.disableProperty().setValue(false);
    }

    public static void enableRestartOnly() {
        restart.disableProperty().setValue(false);
    }

    /**
     * Disables all five buttons; this is the base step before any of the enable helpers.
     */
    public static void disableAllButtons() {
        clear.disableProperty().setValue(true);
        stop.disableProperty().setValue(true);
        resume.disableProperty().setValue(true);
        pause.disableProperty().setValue(true);
        restart.disableProperty().setValue(true);
    }

}
