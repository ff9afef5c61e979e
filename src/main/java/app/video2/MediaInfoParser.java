/*
 * Pulls the first bitrate, Video and Audio lines out of an ffmpeg log into label and value pairs,
 * in that order, skipping any that are absent.
 */
package app.video2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaInfoParser {


    // Returns {label, first capture group} for the first match, or null.
    public static String[] matchInfoLine(String log, String regExp, String label) {
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(log);
        if (m.find()) {
            System.out.print("group_0: " + m.group());
            System.out.print("group_1: " + m.group(1));
            // Because . stops at a line break, group 1 is the rest of that line, leading space
            // included.
            return new String[]{label, m.group(1)};
        }

        return null;
    }

    public static ArrayList<String[]> parseMediaInfo(String log) {
        ArrayList<String[]> pairs = new ArrayList<>();
        if (TextUtils.isEmpty(log)) {
            return pairs;
        }

        // Example: "bitrate: 1200 kb/s" yields {"Bitrate: ", " 1200 kb/s"}; the match is
        // case-sensitive.
        String[] bitrate = matchInfoLine(log, "bitrate:(.+)", "Bitrate: ");
        if (bitrate != null) pairs.add(bitrate);

        String[] video = matchInfoLine(log, "Video:(.+)", "Video: ");
        if (video != null) pairs.add(video);

        String[] audio = matchInfoLine(log, "Audio:(.+)", "Audio: ");
        if (audio != null) pairs.add(audio);

        return pairs;
    }
}
