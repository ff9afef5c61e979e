/*
 * Builds paths under a "VideoGo" folder at the external storage root; getRootDir ends with a
 * separator, so getConfigDir appends "config" directly.
 */
package app.video2;

import android.os.Environment;

import java.io.File;

public class VideoPaths {
    public static final String ROOT_DIR_NAME = "VideoGo";
    public static final String CONFIG_DIR_NAME = "config";
    public static final String GIF_PALETTE_NAME = "gif_palette.png";
    public static final String VIDEO_EXTENSION = ".mp4";


    public static File getConfigDir() {
        File configDir = new File(getRootDir() + CONFIG_DIR_NAME +
                File.separator);
        // Created on demand, so getGifPalettePath also creates the folder before returning the
        // file path.
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        return configDir;
    }

    public static String getGifPalettePath() {
        return new File(getConfigDir(), GIF_PALETTE_NAME).getAbsolutePath();
    }

    public static String getRootDir() {
        return Environment.getExternalStorageDirectory() + File.separator + ROOT_DIR_NAME +
                File.separator;
    }

}
