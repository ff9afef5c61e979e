package app.media5;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeText {

    public static String padTwoDigits(int position) {
        // Only 0..9 get a leading zero. For example, 7 gives "07" and -5 gives "-5".
        return (position < 0 || position >= 10) ? ("" + position) : ("0" + Integer.toString(position));
    }

    public static String formatDate(long time, String pattern) {
        if (TextUtils.isEmpty(pattern)) return "";
        Date date = new Date(time);
        // A new formatter is built per call, using the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The input is in seconds here, not milliseconds. Zero or negative gives "00:00". For example,
     * 3725 gives "01:02:05" and 125 gives "02:05". 100 hours or more is capped at "99:59:59".
     */
    public static String formatDuration(long duration) {
        if (duration <= 0L) return "00:00";
        int positionS = (int) duration;
        int positionM = positionS / 60;
        StringBuilder builder = new StringBuilder();
        if (positionM < 60) {
            int secondM = positionS % 60;
            String minutes = padTwoDigits(positionM);
            String seconds = padTwoDigits(secondM);
            builder.append(minutes).append(":").append(seconds);
        } else {
            int positionH = positionM / 60;
            if (positionH > 99) {
                return "99:59:59";
            }
            int minuteH = positionM % 60;
            int secondH = (int) (duration - (long) (positionH * 3600) - (long) (minuteH * 60));
            String hours = padTwoDigits(positionH);
            String minutes = padTwoDigits(minuteH);
            String seconds = padTwoDigits(secondH);
            builder.append(hours).append(":").append(minutes).append(":").append(seconds);
        }
        return builder.toString();
    }
}
