/*
 * Shows an error message as large red text with a lighting effect in a grey window. The
 * constructor does not show the ErrorWindow object itself: init builds and shows a separate inner
 * Stage. createErrorWindow is the static entry point, and it passes no link.
 */
package downloadApp.windows;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.effect.Lighting;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;
import javafx.stage.Stage;

public class ErrorWindow extends Stage {

    public ErrorWindow(final String error, final String link) {
        // init already calls show on the inner stage, so this second show acts on a stage that is
        // already visible.
        init(error).show();
    }

    private Stage init(final String error) {

        final Stage stage = new Stage();
        stage.setTitle("ERROR");

        Group rootGroup = new Group();

        Scene scene = new Scene(rootGroup, 850, 250, Color.GREY);

        stage.setScene(scene);
        stage.centerOnScreen();
        stage.show();

        Text body = new Text(error);

        body.setFill(Color.RED);
        body.setEffect(new Lighting());
        // VISUAL bounds lay the text out by the extent of its drawn glyphs rather than by the
        // font's line metrics.
        body.setBoundsType(TextBoundsType.VISUAL);
        body.setFont(Font.font(Font.getDefault().getFamily(), 20));
        
        Button btn = new Button("Close");

        HBox hbBtn = new HBox(10);
        hbBtn.setAlignment(Pos.BOTTOM_LEFT);
        hbBtn.getChildren().add(btn);

        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Closes the inner stage built by init, not this ErrorWindow instance.
                stage.close();
            }
        });

        VBox vBox = new VBox();
        vBox.setSpacing(10);
        vBox.setPadding(new Insets(60, 0, 0, 20));
        vBox.setAlignment(Pos.TOP_CENTER);

        vBox.getChildren().addAll(body);


        rootGroup.getChildren().addAll(vBox);

        return stage;
    }

    @Override
    public void close() {
        // Closes this ErrorWindow stage, which is separate from the inner stage that holds the
        // message.
        super.close();
    }

    public static void createErrorWindow(String error) {

        new ErrorWindow(error, null);
    }
}
