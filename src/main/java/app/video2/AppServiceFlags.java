/*
 * Keeps a one-way "app_service" flag in PrefsStore that, while false, makes init post a
 * RatePromptRunnable onto the main activity's window.
 */
package app.video2;

import android.content.Context;

import app.prefs.PrefsStore;

import com.media.videoeditor.features.main.MainNewActivity;
import com.media.videoeditor.features.main.RatePromptRunnable;

public final class AppServiceFlags {
    public static final String APP_SERVICE_KEY = "app_service";

    public static boolean isAppServiceEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return (boolean) PrefsStore.get(context, APP_SERVICE_KEY, false);
    }

    public static void enableAppService(Context context) {
        if (context == null) {
            return;
        }
        PrefsStore.put(context, APP_SERVICE_KEY, true);
    }

    /**
     * Shows the privacy gate over the main screen until the user has agreed once.
     */
    public static void init(MainNewActivity activity) {
        if (!isAppServiceEnabled(activity)) {
            // Posting to the decor view runs the runnable on the UI thread after the view is
            // attached, and it is posted again on each init until enableAppService sets the flag.
            activity.getWindow().getDecorView().post(new RatePromptRunnable(activity));
        }
    }
}
