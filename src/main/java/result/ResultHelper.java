/*
 * Maps a picker operation code to the matching home action string, then passes that string and the
 * picked Uri to ActionHandler.dispatch. Only the codes handled in getAction have an action; every
 * other code is sent on as a null action.
 */
package result;

import android.app.Activity;
import android.net.Uri;

import action.ActionHandler;

/**
 * Hands the Uri picked on a media select screen on to the editor of its operation code (the codes
 * of UmengAnalytics.getEventName), through the home page's action dispatch.
 */
public final class ResultHelper {

    private ResultHelper() {
    }

    /** The home action of an operation code, or null for a code no home action opens. */
    public static String getAction(int action) {
        // Codes 103 and 104, and any code not listed, fall through to null.
        switch (action) {
            case 100:
                return ActionHandler.ACTION_VIDEO_TRIM;
            case 101:
                return ActionHandler.ACTION_VIDEO_COMPRESS;
            case 105:
                return ActionHandler.ACTION_VIDEO_ROTATE;
            case 106:
                return ActionHandler.ACTION_VIDEO_SPEED;
            case 107:
                return ActionHandler.ACTION_VIDEO_TO_GIF;
            case 300:
                return ActionHandler.ACTION_AUDIO_TRIM;
            case 301:
                return ActionHandler.ACTION_AUDIO_CONVERT;
            case 302:
                return ActionHandler.ACTION_VIDEO_TO_AUDIO;
            default:
                return null;
        }
    }

    public static void handleMediaResult(Activity activity, int action, Uri uri) {
        // getAction's result is passed on unchecked, including null for unmapped codes.
        ActionHandler.dispatch(activity, getAction(action), uri);
    }
}
