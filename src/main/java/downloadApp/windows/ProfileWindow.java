/*
 * Shows the current user's profile in a grid, with the username and premium status and, for
 * premium users only, the expiry date. showProfileWindow reads the user from Session and passes it
 * to the constructor. The constructor then builds and shows a separate inner Stage through init. A
 * Close button closes that inner stage.
 */
package downloadApp.windows;

import downloadApp.ProfileBean;
import downloadApp.Session;
import downloadApp.StyleLogin;

import java.text.Format;
import java.text.SimpleDateFormat;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class ProfileWindow extends Stage {

	public ProfileWindow(ProfileBean user) {

		init(user).show();
	}

	private Stage init(ProfileBean user) {

		final Stage stage = new Stage();

		GridPane rootPane = new GridPane();

		rootPane.setAlignment(Pos.CENTER);
		rootPane.setHgap(10);
		rootPane.setVgap(10);
		rootPane.setPadding(new Insets(25, 25, 25, 25));

		Scene scene = new Scene(rootPane, 450, 300);

		stage.setScene(scene);
		stage.centerOnScreen();


		Text title = new Text("Current User");
		
		title.setId("welcome-text");
		
		// The title spans both columns of row 0; below it, labels go in column 0 and values in
		// column 1.
		rootPane.add(title, 0, 0, 2, 1);
		
		Label userLabel = new Label("USERNAME : ");
		
		rootPane.add(userLabel, 0, 1);
		
		Text userText = new Text(user.getUsername());

		userText.setId("body-text");
		
		rootPane.add(userText, 1, 1);
		
		Label premiumLabel = new Label("PREMIUM : ");
		
		rootPane.add(premiumLabel, 0, 2);
		
		// isIsPremium decides both the YES/NO text and whether row 3 with the expiry date is
		// added.
		Text premiumTextValue = new Text((user.isIsPremium()) ? "YES" : "NO");
		premiumTextValue.setId("body-text");
		
		rootPane.add(premiumTextValue, 1, 2);

		if (user.isIsPremium()) {
			Label expireLabel = new Label("EXPIRE DATE : ");
			rootPane.add(expireLabel, 0, 3);

			// The pattern gives a two-digit day, the full month name in the default locale, a
			// four-digit year, and the time on a 24-hour clock.
			Format formatter = new SimpleDateFormat("dd MMMM yyyy HH:mm");

			Text expText = new Text(formatter.format(user.getExpireDate()));
			expText.setId("body-text");
			rootPane.add(expText, 1, 3);
		}

		Button btn = new Button("Close");

		HBox hbBtn = new HBox(10);
		hbBtn.setAlignment(Pos.BOTTOM_RIGHT);
		hbBtn.getChildren().add(btn);
		// The button sits in row 5, so rows 3 and 4 stay as a gap for non-premium users.
		rootPane.add(hbBtn, 1, 5);

		btn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				stage.close();
			}
		});

		scene.getStylesheets().add(StyleLogin.class.getResource("AppTheme.css").toExternalForm());

		return stage;
	}

	public static void showProfileWindow() {

		// The Session user is passed in directly, and init calls its getters straight away.
		new ProfileWindow(Session.getCurrentUser());
	}

}
