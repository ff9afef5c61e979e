/*
 * Formats a date with a pattern in the default locale, and a duration given in seconds as mm:ss or
 * hh:mm:ss, capped at 99:59:59.
 */
package app.media5;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeText {

    /**
     * Adds a leading zero only for 0 to 9. Negative values and values of 10 or more print as they
     * are.
     */
    public static String padTwoDigits(int value) {
        return (value < 0 || value >= 10) ? ("" + value) : ("0" + Integer.toString(value));
    }

    public static String formatDate(long time, String pattern) {
        // A null or empty pattern returns "" without formatting.
        if (TextUtils.isEmpty(pattern)) return "";
        Date date = new Date(time);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Example: 3,725 s is 62 minutes, so the hour form applies: 1 h, 2 m and 5 s, giving
     * "01:02:05". Zero or negative input gives "00:00", and 100 hours or more returns the cap.
     */
    public static String formatDuration(long duration) {
        if (duration <= 0L) return "00:00";
        int totalSeconds = (int) duration;
        int totalMinutes = totalSeconds / 60;
        StringBuilder builder = new StringBuilder();
        if (totalMinutes < 60) {
            int secondOfMinute = totalSeconds % 60;
            String minutes = padTwoDigits(totalMinutes);
            String seconds = padTwoDigits(secondOfMinute);
            builder.append(minutes).append(":").append(seconds);
        } else {
            int totalHours = totalMinutes / 60;
            if (totalHours > 99) {
                return "99:59:59";
            }
            int minuteOfHour = totalMinutes % 60;
            int secondOfMinute = (int) (duration - totalHours * 3600 - minuteOfHour * 60);
            String hours = padTwoDigits(totalHours);
            String minutes = padTwoDigits(minuteOfHour);
            String seconds = padTwoDigits(secondOfMinute);
            builder.append(hours).append(":").append(minutes).append(":").append(seconds);
        }
        return builder.toString();
    }
}
