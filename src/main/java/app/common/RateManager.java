/*
 * Shows the rate-the-app dialog and keeps a "has rated" flag in PrefsStore under KEY_HAS_RATED.
 * maybeShowRateDialog guards showRateDialog by skipping when the flag is set or the context is a
 * finishing Activity, while showRateDialog itself shows the dialog unconditionally. markRated sets
 * the flag, which suppresses every later call to maybeShowRateDialog.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import com.media.videoeditor.R;

import app.dialog.RateAppDialog;

import app.util.ResourceUtils;

import app.prefs.PrefsStore;

public final class RateManager {

    public static final String TAG = "RateManager";
    public static final String KEY_HAS_RATED = "has_rate";

    public static void showRateDialog(Context context) {
        if (context == null) {
            return;
        }

        final RateAppDialog dialog = new RateAppDialog(context);
        dialog.setLogoDrawable(ResourceUtils.getDrawable(context, R.mipmap.ic_launcher));
        dialog.setMessageText(context.getString(R.string.rate_content));
        dialog.show();
    }

    public static void maybeShowRateDialog(Context context) {
        if (context == null) {
            return;
        }

        if (hasRated(context)) {
            return;
        }

        // A dialog cannot be shown on a finishing Activity, so that case is skipped, while
        // non-Activity contexts pass through.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        showRateDialog(context);
    }

    public static boolean hasRated(Context context) {
        // Defaults to false when nothing is stored; the cast expects the stored value to be a
        // Boolean.
        return (boolean) PrefsStore.get(context, KEY_HAS_RATED, false);
    }

    public static void markRated(Context context) {
        PrefsStore.put(context, KEY_HAS_RATED, true);
    }
}
