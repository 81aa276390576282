package downloadApp;

/**
 * Anchor for the application's style resources: the windows find AppTheme.css and logo.png beside this class.
 */
public class StyleLogin {
}
