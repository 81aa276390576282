/*
 * Shows a titled window with the logo, a message and, when a link is given, a hyperlink that opens
 * the address in the system browser through AWT Desktop. The constructor builds a separate inner
 * Stage through init and shows it. createMessageLinkWindow is the static shortcut for doing this.
 */
package downloadApp.windows;

import downloadApp.StyleLogin;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class MessageLinkWindow extends Stage {

	public MessageLinkWindow(final String title, final String message, final String link) {
		init(title, message, link).show();
	}

	private Stage init(final String title, final String message, final String link) {

		final Stage stage = new Stage();
		stage.setTitle(title);

		StackPane rootGroup = new StackPane();

		Scene scene = new Scene(rootGroup, 550, 400);

		stage.setScene(scene);
		stage.centerOnScreen();

		Image image = new Image(StyleLogin.class.getResource("logo.png").toExternalForm());

		ImageView imageView = new ImageView();
		imageView.setImage(image);

		Text body = new Text(message);
		body.setId("credits-body-text");

		Button btn = new Button("Close");

		HBox hbBtn = new HBox(10);
		hbBtn.setAlignment(Pos.BOTTOM_LEFT);
		hbBtn.getChildren().add(btn);

		btn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				stage.close();
			}
		});

		// A hyperlink is always added to the layout; when the link is null it keeps empty text and
		// has no action.
		Hyperlink hyperlink = new Hyperlink();

		if (link != null) {
			hyperlink = new Hyperlink();
			// The displayed text is the raw link string, and the same string is parsed when the
			// link is clicked.
			hyperlink.setText(link);
			hyperlink.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent e) {
					try {
						// A malformed URI, a platform without Desktop support, and a failure while
						// browsing are all caught here; each is printed to stderr and logged at
						// SEVERE level under the ErrorWindow logger name.
						URI u = new URI(link);
						Desktop.getDesktop().browse(u);
					} catch (Exception ex) {
						System.err.println(ex.getMessage());
						Logger.getLogger(ErrorWindow.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			});
		}

		VBox vBox = new VBox();
		vBox.setSpacing(10);
		vBox.setPadding(new Insets(60, 0, 0, 20));
		vBox.setAlignment(Pos.TOP_CENTER);

		vBox.getChildren().addAll(imageView, body, hyperlink);

		rootGroup.getChildren().addAll(vBox);

		// The stylesheet is attached after all nodes are built, and it applies to the
		// "credits-body-text" id set on the message.
		scene.getStylesheets().add(StyleLogin.class.getResource("AppTheme.css").toExternalForm());

		return stage;
	}

	@Override
	public void close() {
		super.close();
	}

	public static void createMessageLinkWindow(String title, String error, String link) {
		new MessageLinkWindow(title, error, link);
	}
}
