/*
 * Static helpers that turn byte counts, epoch milliseconds and millisecond durations into display
 * text. It also holds prefixes and a timestamp pattern for generated file names. Size and date
 * text come from Android's Formatter and DateFormat. Durations are split by integer division and
 * printed with a fixed English or US locale, so the digits do not follow the device language.
 */
package app.media5;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import androidx.annotation.Nullable;

import java.util.Locale;

public class TimeFormatter {

    public static final String GIF_PREFIX = "GIF_";

    public static final String IMAGE_PREFIX = "IMG_";

    public static final String TIMESTAMP_PATTERN = "yyyyMMdd_HHmmss";

    public static final String VIDEO_PREFIX = "Video_";

    public static String formatSize(@Nullable Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static String formatShortSize(@Nullable Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }

    public static CharSequence formatDate(String pattern, long millis) {
        return DateFormat.format(pattern, millis);
    }

    /**
     * Always shows hours, wrapping at 24, and three-digit milliseconds. For example, 3,725,042 ms
     * gives "01:02:05.042".
     */
    public static String formatDurationMillis(long duration) {
        long ms = (duration % 1000L);
        duration /= 1000L;
        long s = duration % 60L;
        long m = (duration / 60L) % 60L;
        long h = (duration / 3600L) % 24L;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", h, m, s, ms);
    }

    /**
     * The millisecond remainder is appended without padding, so 5 ms and 50 ms give "_5" and
     * "_50". Two names made within the same second differ only in that suffix.
     */
    public static String formatTimestampName(long millis) {
        long mSeconds = millis % 1000L;
        return DateFormat.format(TIMESTAMP_PATTERN, millis) + String.format(Locale.ENGLISH, "_%d", mSeconds);
    }

    /**
     * Hours wrap at 24; hours are padded to two digits only from 10 up, and sub-second parts are
     * dropped.
     */
    public static String formatDuration(long millis) {
        long duration = millis / 1000L;
        long s = duration % 60L;
        long m = (duration / 60L) % 60L;
        long h = (duration / 3600L) % 24L;
        if (h > 0L) {
            if (h > 9L) {
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
            }
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", m, s);
    }

    /**
     * Minutes are not wrapped into hours. For example, 6,125,000 ms gives 102 m 5 s, shown as
     * "102:05".
     */
    public static String formatShortDuration(long millis) {
        long duration = millis / 1000L;
        long s = duration % 60L;
        long m = duration / 60L;
        if (m > 99L) {
            return String.format(Locale.ENGLISH, "%03d:%02d", m, s);
        }
        if (m > 9L) {
            return String.format(Locale.ENGLISH, "%02d:%02d", m, s);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", m, s);
    }

    /**
     * Uses the same layout as formatDuration, with a truncated tenths digit appended.
     */
    public static String formatDurationTenths(long millis) {
        long duration = millis / 1000L;
        long s = duration % 60L;
        long m = (duration / 60L) % 60L;
        long h = (duration / 3600L) % 24L;
        int tenths = (int) (millis % 1000L / 100.0f + 0.0f);
        if (h > 0L) {
            if (h > 9L) {
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", h, m, s, tenths);
            }
            return String.format(Locale.ENGLISH, "%d:%02d:%02d.%d", h, m, s, tenths);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d.%d", m, s, tenths);
    }

    /**
     * Prints total seconds and a truncated tenths digit. For example, 9,990 ms gives "9.9" and
     * 125,700 ms gives "125.7".
     */
    public static String formatSecondsTenths(long millis) {
        long seconds = millis / 1000L;
        int tenths = (int) (millis % 1000L / 100.0f + 0.0f);
        int digits = String.valueOf(seconds).length();
        if (digits == 1) {
            return String.format(Locale.ENGLISH, "%d.%d", seconds, tenths);
        }
        if (digits == 2) {
            return String.format(Locale.ENGLISH, "%02d.%d", seconds, tenths);
        }
        if (digits == 3) {
            return String.format(Locale.ENGLISH, "%03d.%d", seconds, tenths);
        }
        if (digits == 4) {
            return String.format(Locale.ENGLISH, "%04d.%d", seconds, tenths);
        }
        return String.format(Locale.ENGLISH, "%05d.%d", seconds, tenths);
    }

    /** Seconds with two decimals, e.g. 12.5 gives "12.50". */
    public static String formatSeconds(double seconds) {
        return String.format(Locale.US, "%.2f", seconds);
    }
}
