package downloadApp;

/**
 * The session of the running application: the download folder and the current user.
 * <p>
 * The current user is a stand-in for the sign-in and premium service, which is not part of this code:
 * it is the local account (the user.name system property), not premium, with no expire date.
 */
public class Session {

    /**
     * Relative to the working directory until set.
     */
    private static String downloadPath = ".";
    /**
     * Fixed at class load: the local account name, not premium, no expire date.
     */
    private static final ProfileBean currentUser = new ProfileBean(System.getProperty("user.name"), false, null);

    public static String getDownloadPath() {
        return downloadPath;
    }

    public static void setDownloadPath(String path) {
        downloadPath = path;
    }

    public static ProfileBean getCurrentUser() {
        return currentUser;
    }

}
