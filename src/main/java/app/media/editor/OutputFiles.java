/*
 * Produces output-file objects and file names for converted media. The two factory methods pair
 * the context, source Uri and name with the video or music directory from the storage manager. The
 * name helpers swap the last extension of a name for a new one, and fall back to a local date-time
 * stamp when no name is given.
 */
package app.media.editor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import app.media2.AppStorageManager;

public class OutputFiles {
    public static PaletteOutputFile createVideoFile(Context context, Uri uri, String name) {
        String directory = AppStorageManager.videoDirectory();
        return new PaletteOutputFile(context, name, directory, uri);
    }

    public static PaletteOutputFile createAudioFile(Context context, Uri uri, String name) {
        String directory = AppStorageManager.musicDirectory();
        return new PaletteOutputFile(context, name, directory, uri);
    }

    /**
     * The text after the last dot is dropped and the extension is added, with a dot put in front
     * when it lacks one. For example, "clip.mp4" with "mp3" gives "clip.mp3", and "a.b.c" with
     * ".gif" gives "a.b.gif". An empty name is first replaced by the current time stamp.
     */
    public static String buildFileName(String name, String extension) {
        if (TextUtils.isEmpty(name))
            name = getDateTimeText(System.currentTimeMillis());
        String baseName = name;
        if (name.contains("."))
            baseName = name.substring(0, name.lastIndexOf("."));
        String suffix = extension;
        if (!TextUtils.isEmpty(extension) && !extension.startsWith("."))
            suffix = "." + extension;
        return baseName + suffix;
    }

    public static String buildTimestampFileName(String extension) {
        return buildFileName("", extension);
    }

    /**
     * The pattern gives the year, month, day, an underscore, then the 24-hour time to the second,
     * in the device's default time zone.
     */
    private static String getDateTimeText(long time) {
        return DateFormat.format("yyyyMMdd_HHmmss", time).toString();
    }
}
