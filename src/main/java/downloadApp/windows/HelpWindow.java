package downloadApp.windows;

import downloadApp.StyleLogin;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class HelpWindow extends Stage {

	public HelpWindow() {

		init().show();
	}

	private Stage init() {

		final Stage stage = new Stage();

		StackPane rootPane = new StackPane();

		Scene scene = new Scene(rootPane, 500, 450);

		stage.setScene(scene);
		stage.centerOnScreen();

		// The logo and the stylesheet are resolved relative to the StyleLogin class; if a resource
		// is absent, getResource returns null and the toExternalForm call throws a
		// NullPointerException.
		Image image = new Image(StyleLogin.class.getResource("logo.png").toExternalForm());

		ImageView imageView = new ImageView();
		imageView.setImage(image);

		Text text = new Text("Copyright \u00a9 Northwind Software\nAll rights reserved.");
		// The ids give AppTheme.css selectors to style the title and body text.
		text.setId("welcome-text");

		Text body = new Text("Northwind Software is the owner and legal responsible of the software.\nThe software is provided 'AS IS', without warranty of any kind,\nexpress of implied. The developer is not responsible of any use, \nproper or improper related with the software.");
		body.setId("credits-body-text");

		VBox vBox = new VBox();
		vBox.setSpacing(10);
		vBox.setPadding(new Insets(60, 0, 0, 20));
		vBox.setAlignment(Pos.TOP_CENTER);

		vBox.getChildren().addAll(imageView, text, body);

		rootPane.getChildren().addAll(vBox);
		// The id on the root pane lets the stylesheet style the whole credits area.
		rootPane.setId("credits");

		scene.getStylesheets().add(StyleLogin.class.getResource("AppTheme.css").toExternalForm());

		return stage;
	}

}
