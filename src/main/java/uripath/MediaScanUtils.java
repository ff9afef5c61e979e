/*
 * Passes a single file path to the platform media scanner.
 */
package uripath;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media scanner about a new file so it shows in galleries and players.
 */
public final class MediaScanUtils {
    private MediaScanUtils() {
    }

    public static void scanFile(Context context, String path) {
        // Without MIME types the scanner infers the type from the file extension; no callback is
        // given, so no one is told when the scan finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
