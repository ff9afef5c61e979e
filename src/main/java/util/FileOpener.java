package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a media Uri in another app through a chooser.
 */
public final class FileOpener {
    private FileOpener() {
    }

    /** False when there is no Uri or no app could be started. */
    public static boolean openWith(Context context, Uri uri, String mimeType, String chooserTitle) {
        if (context == null || uri == null) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, chooserTitle));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
