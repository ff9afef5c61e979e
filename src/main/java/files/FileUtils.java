/*
 * Forms a path under the temporary folder from a display name. No file is created, and the same
 * name always gives the same path.
 */
package files;

import java.io.File;

/**
 * Working files of the app.
 */
public class FileUtils {

    /**
     * A path named after the given file in the app's temporary folder (on Android, java.io.tmpdir
     * is the app's cache folder).
     */
    public static String buildOutputPath(String displayName) {
        return new File(System.getProperty("java.io.tmpdir"), displayName).getAbsolutePath();
    }
}
