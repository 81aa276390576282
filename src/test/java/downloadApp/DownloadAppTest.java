/*
 * UI tests of the main window at start: its title, the table in its centre, which buttons start
 * disabled, and the help window opened by clicking the logo image. Others check that an
 * unparseable saved state shows an error window while the main window still opens empty. The
 * Profile window must show the local account as not premium with no expire date, while a premium
 * profile shows its date with day, month name, year and time.
 */
package downloadApp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import downloadApp.windows.ProfileWindow;

import java.nio.file.Files;
import java.util.GregorianCalendar;

import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

/** The main window, the help window, the error window at start and the Profile window. */
class DownloadAppTest extends AppTestBase {

    @Test
    void startShowsTheMainWindowAndTheLogoOpensHelp() throws Exception {
        startApp();
        assertEquals("Downloader app", stage.getTitle());
        assertTrue(fx(() -> ((BorderPane) stage.getScene().getRoot()).getCenter() instanceof MainTable));
        for (String button : new String[] {"Clear", "Pause", "Resume", "Stop", "Restart"}) {
            assertTrue(disabled(button), button);
        }
        assertTrue(!disabled("Add.. ") && !disabled("Profile"));

        fx(() -> {
            // A synthetic primary single click on the first image found, the logo.
            find(ImageView.class, null).fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                    MouseButton.PRIMARY, 1, false, false, false, false, false, false, false, false, false, true, null));
            return null;
        });
        assertNotNull(fx(() -> find(Text.class, "Copyright \u00a9 Northwind Software\nAll rights reserved.")));
    }

    @Test
    void aSavedStateThatDoesNotParseShowsTheErrorWindow() throws Exception {
        // A count of 1 with an entry lacking the state's separators, so restoring it fails.
        Files.writeString(folder.resolve("application.properties"), "number_of_downloads=1\n0=garbage\n");
        startApp();
        assertNotNull(fx(() -> find(Text.class, "DownloadBeanState: incorrect state!")));
        assertTrue(stage.isShowing());
        assertTrue(fx(() -> table().getItems().isEmpty()));
    }

    @Test
    void profileShowsTheLocalAccountNotPremium() throws Exception {
        startApp();
        click("Profile");
        assertNotNull(fx(() -> find(Text.class, System.getProperty("user.name"))));
        assertNotNull(fx(() -> find(Text.class, "NO")));
        // The expire-date label is absent for a user who is not premium.
        assertNull(fx(() -> find(Label.class, "EXPIRE DATE : ")));
        click("Close");
        // After Close, no showing window holds the profile heading.
        assertNull(fx(() -> find(Text.class, "Current User")));
    }

    @Test
    void aPremiumProfileShowsItsExpireDate() throws Exception {
        ProfileBean premium = new ProfileBean("ann", true, new GregorianCalendar(2027, 2, 5, 10, 30).getTime());
        // Builds the window directly, without the main window, to show a premium profile.
        fx(() -> new ProfileWindow(premium));
        assertNotNull(fx(() -> find(Text.class, "YES")));
        assertNotNull(fx(() -> find(Label.class, "EXPIRE DATE : ")));
        assertNotNull(fx(() -> find(Text.class, "05 March 2027 10:30")));
    }
}
