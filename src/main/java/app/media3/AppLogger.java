/*
 * Sends every message to logcat under the single tag "VideoEditor". The aliases d and debug write
 * at debug level, and log and info at info level.
 */
package app.media3;

import android.util.Log;

/**
 * The app's log: every level goes to logcat under one tag.
 */
public final class AppLogger {
    public static final String TAG = "VideoEditor";

    private AppLogger() {
    }

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
