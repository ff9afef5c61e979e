package app.subtitle;

import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class SrtParser {
    /**
     * Expects "HH:MM:SS,mmm" and returns milliseconds. For example, "01:02:03,456" gives 3600000 +
     * 120000 + 3000 + 456 = 3723456. Missing fields or non-digits throw.
     */
    public static long parseTimestamp(String str) {
        return Long.parseLong(str.split(":")[0].trim()) * 3600000 + Long.parseLong(str.split(":")[1].trim()) * 60000 + (Long.parseLong(str.split(":")[2].split(",")[0].trim()) * 1000) + Long.parseLong(str.split(":")[2].split(",")[1].trim());
    }

    /**
     * Blank lines before a cue are skipped. Each cue is read as an index line (discarded), then a
     * "start --> end" timing line, then text lines up to a blank line or end of input.
     */
    public static TextTrackImpl parseSrt(InputStream inputStream) throws IOException {
        LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream, "UTF-8"));
        TextTrackImpl track = new TextTrackImpl();
        while (true) {
            // cue index line, after any blank lines between cues; end of input stops parsing
            String indexLine;
            do {
                indexLine = lineNumberReader.readLine();
            } while (indexLine != null && indexLine.trim().equals(""));
            if (indexLine == null) {
                break;
            }
            String timingLine = lineNumberReader.readLine();
            String text = "";
            // cue text runs until a blank line
            while (true) {
                String textLine = lineNumberReader.readLine();
                if (textLine == null || textLine.trim().equals("")) {
                    break;
                }
                // Every text line, including the last, ends with "\n".
                text = text + textLine + "\n";
            }
            // Spaces around "-->" are removed by the trims in parseTimestamp.
            long start = parseTimestamp(timingLine.split("-->")[0]);
            long end = parseTimestamp(timingLine.split("-->")[1]);
            track.getSubs().add(new TextTrackImpl.Line(start, end, text));
        }
        return track;
    }
}
