/*
 * Turns one ffmpeg log line into a progress value: the elapsed time it reports, divided by
 * currentDuration and scaled by 1000, with special returns for "too large" messages and lines
 * without a time.
 */
package app.video2;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgressParser {
    public static final String TAG = "TaskManager";

    // Reads the first "00:mm:ss" timestamp from an ffmpeg log line; 10000 means no usable progress.
    public final int parseProgress(String msg, int totalDuration, long currentDuration) {
        int progress = 0;

        if (msg.contains("too large")) {
            progress = totalDuration;
            Log.i(TAG, "too large"); 
            return progress;
        }

        // Example: "time=00:01:30.50" reads as 90 seconds; with currentDuration 180 the result is
        // 500.
        String timeExpression = "00:\\d{2}:\\d{2}";
        Pattern pattern = Pattern.compile(timeExpression);
        Matcher matcher = pattern.matcher(msg);
        String elapsedTime = "";
        if(matcher.find()){
            elapsedTime = matcher.group(0);
        }else {
            progress = 10_000;
            return progress;
        }

        String[] times = elapsedTime.split(":");
        double timePoint = Double.parseDouble(times[1]) * 60
                + Double.parseDouble(times[2]);

        // When currentDuration is 0, a time of 00:00:00 gives 1000 and any other time gives 10000.
        if (0 != currentDuration) {
            progress = (int) ((timePoint / currentDuration) * 1000);
        } else if (timePoint == currentDuration) {
            progress = 1000;
        } else {
            progress = 10_000;
        }
        return progress;
    }

}
