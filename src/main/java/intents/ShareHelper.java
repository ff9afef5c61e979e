/*
 * Builds one ACTION_SEND intent with the Uri as its stream and read permission for the receiver.
 * It tries the named package first and falls back to a chooser.
 */
package intents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Shares a media Uri: to the named app when a package is given, else through a chooser.
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static void share(Context context, Uri uri, String mimeType, String packageName, String chooserTitle) {
        // Without a context or a Uri, nothing is sent.
        if (context == null || uri == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the Uri through a permission grant carried by the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // The named app is not installed: let the user pick another.
                intent.setPackage(null);
            }
        }
        // Reached when no package was given, or after the named package was not found and was
        // cleared from the intent.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
