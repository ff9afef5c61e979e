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
        TextTrackImpl cropped = new TextTrackImpl();
        while (true) {
            // cue index line, after any blank lines between cues; end of input stops parsing
            String indexLine;
            do {
                indexLine = lineNumberReader.readLine();
            } while (indexLine != null && indexLine.trim().equals(""));
            if (indexLine == null) {
                break;
            }
            String readLine = lineNumberReader.readLine();
            String str = "";
            // cue text runs until a blank line
            while (true) {
                String readLine2 = lineNumberReader.readLine();
                if (readLine2 == null || readLine2.trim().equals("")) {
                    break;
                }
                // Every text line, including the last, ends with "\n".
                str = new StringBuilder(String.valueOf(str)).append(readLine2).append("\n").toString();
            }
            // Spaces around "-->" are removed by the trims in parseTimestamp.
            long parseTimestamp = parseTimestamp(readLine.split("-->")[0]);
            long parseTimestamp2 = parseTimestamp(readLine.split("-->")[1]);
            cropped.getSubs().add(new TextTrackImpl.Line(parseTimestamp, parseTimestamp2, str));
        }
        return cropped;
    }
}
