/*
 * Asks the media scanner to index a finished file by handing its absolute path to
 * MediaScanUtils.scanFile.
 */
package mediastore;

import android.content.Context;

import java.io.File;

import uripath.MediaScanUtils;

/**
 * File helpers for media files.
 */
public final class FileHelper {
    private FileHelper() {
    }

    public static void scanFile(Context context, File file) {
        MediaScanUtils.scanFile(context, file.getAbsolutePath());
    }
}
