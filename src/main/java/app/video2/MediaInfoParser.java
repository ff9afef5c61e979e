package app.video2;

import android.text.TextUtils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaInfoParser {


    // Returns {tip, first capture group} for the first match, or null.
    public static String[] matchInfoLine(String finalLogMsg, String regExp, String tip) {
        String mediaInfoTemp;
        // The pattern is compiled on each call. regExp must contain at least one group, or
        // m.group(1) throws.
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(finalLogMsg);
        if (m.find()) {
            mediaInfoTemp = m.group();
            PrintStream out = System.out;
            out.print("group_0: " + mediaInfoTemp);
            String mediaInfoTemp2 = m.group(1);
            out.print("group_1: " + mediaInfoTemp2);
            return new String[]{tip, m.group(1)};
        }

        return null;
    }

    public static ArrayList<String[]> parseMediaInfo(String log) {
        // Null or empty log gives an empty list. Otherwise the list holds up to three {label,
        // value} pairs in the order bitrate, video, audio, each only if found. (.+) stops at the
        // line end.
        ArrayList<String[]> mKeyValue = new ArrayList<>();
        if (TextUtils.isEmpty(log)) {
            return mKeyValue;
        }

        String[] mKBitrate = matchInfoLine(log, "bitrate:(.+)", "Bitrate: ");
        if (mKBitrate != null) mKeyValue.add(mKBitrate);

        String[] mKVideo = matchInfoLine(log, "Video:(.+)", "Video: ");
        if (mKVideo != null) mKeyValue.add(mKVideo);

        String[] mKAudio = matchInfoLine(log, "Audio:(.+)", "Audio: ");
        if (mKAudio != null) mKeyValue.add(mKAudio);

        return mKeyValue;
    }
}
