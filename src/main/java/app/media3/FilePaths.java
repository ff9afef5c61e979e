/*
 * Turns a directory and a file name into an absolute path in shared storage.
 */
package app.media3;

import android.os.Environment;

import java.io.File;

/**
 * File paths of media entries.
 */
public final class FilePaths {
    private FilePaths() {
    }

    /**
     * The absolute path of displayName in a directory; a relative directory such as
     * "DCIM/VideoMusicEditor" is taken from the external storage root.
     */
    public static String resolvePath(String directory, String displayName) {
        // A directory starting with the separator is used as it stands; any other, such as
        // "DCIM/VideoMusicEditor" with "a.mp4", becomes external root/DCIM/VideoMusicEditor/a.mp4.
        // The directory must not be null.
        File dir = directory.startsWith(File.separator) ? new File(directory) : new File(Environment.getExternalStorageDirectory(), directory);
        return new File(dir, displayName).getAbsolutePath();
    }
}
