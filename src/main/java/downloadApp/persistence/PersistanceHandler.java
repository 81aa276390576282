/*
 * Saves the download list to a properties file and restores it from the same file, which sits
 * under BASE_DIRECTORY. saveState writes a "number_of_downloads" count and then one entry per
 * download, keyed by its zero-based list position, whose value is the string form of the state
 * returned by saveAndStop. loadState reads the count back and rebuilds one DownloadBean for each
 * key from "0" to count-1. If the file is missing at load time, an empty file is written first, so
 * the load returns an empty list.
 */
package downloadApp.persistence;

import downloadApp.DownloadBean;
import downloadApp.DownloadBeanState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;

/**
 * Handle properties file to save or retrieve DownloadsList serialized information
 */
public class PersistanceHandler {

    /**
     * Both loading and saving build the file path from this mutable value, so changing it between
     * a save and a load reads a different file.
     */
    public static String BASE_DIRECTORY = ".";
    private static final String PROPERTIES_FILENAME = "application.properties";

    public static ArrayList<DownloadBean> loadState() throws FileNotFoundException, IOException, Exception {

        Properties prop = loadPropertiesFile();
        String serialisedState;
        DownloadBeanState state;

        //retrieving number of downloads to load        
        int numberOfDownloads = Integer.parseInt(prop.getProperty("number_of_downloads", "-1"));

        // When the count key is absent the default of -1 gives an initial capacity of 0 and the
        // loop below runs zero times; a stored count of 3 gives capacity 4 and reads keys "0", "1"
        // and "2".
        ArrayList<DownloadBean> downloadsList = new ArrayList<>(numberOfDownloads + 1);

        for (int i = 0; i < numberOfDownloads; i++) {
            // getProperty returns null for an index key that is absent, and that value is handed
            // on unchanged.
            serialisedState = prop.getProperty(String.valueOf(i));
            state = new DownloadBeanState(serialisedState);
            downloadsList.add(new DownloadBean(state));
        }

        return downloadsList;
    }

    public static void saveState(ArrayList<DownloadBean> currentDownloads) throws FileNotFoundException, IOException {

        Properties prop = new Properties();

        //put number of downloads to save
        prop.setProperty("number_of_downloads", String.valueOf(currentDownloads.size()));

        //transform each DownloadBeanState object to string and save the string
        int i = 0;
        for (DownloadBean bean : currentDownloads) {
            // The key is the bean's position in the list, which is the same numbering loadState
            // reads back.
            prop.setProperty(String.valueOf(i), bean.saveAndStop().getBeanStateAsString());
            i++;
        }

        savePropertiesFile(prop);

    }

    private static Properties loadPropertiesFile() throws FileNotFoundException, IOException, Exception {

        Properties prop = new Properties();

        try {
            // The path is joined with a backslash and then converted to the platform separator, so
            // on Unix ".\application.properties" becomes "./application.properties".
            prop.load(new FileInputStream(FilenameUtils.separatorsToSystem(BASE_DIRECTORY + "\\" + PROPERTIES_FILENAME)));
        } catch (FileNotFoundException e) {
            // Writing the still-empty set creates the file for later runs, and the empty set
            // returned here makes loadState fall back to its -1 default.
            savePropertiesFile(prop);
        }

        return prop;
    }

    private static void savePropertiesFile(Properties prop) throws FileNotFoundException, IOException {

        //saving data
        File file = new File(FilenameUtils.separatorsToSystem(BASE_DIRECTORY + "\\" + PROPERTIES_FILENAME));

        try (FileOutputStream fileOut = new FileOutputStream(file)) {
            // store replaces the whole file with exactly the keys in prop, so entries left over
            // from an earlier, longer list are not kept.
            prop.store(fileOut, "Downloads current state before exit");
        }
    }
}
