/*
 * Stand-in for io.microshow.rxffmpeg (RxFFmpeg, not served): runCommand runs Debian's ffmpeg
 * binary with the given arguments (element 0 is "ffmpeg"), reports progress from ffmpeg's
 * "time=" output against the input's duration, then calls onFinish or onError(message).
 */
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Runs synchronously and returns ffmpeg's exit code. */
    public int runCommand(String[] command, IFFmpegListener listener) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-nostdin");
        for (int i = 1; i < command.length; i++) args.add(command[i]);
        long limitUs = -1;
        for (int i = 1; i + 1 < command.length; i++) {
            if ("-t".equals(command[i])) limitUs = parseTimeUs(command[i + 1]);
        }
        String lastLine = "";
        int code;
        try {
            // ffmpeg runs as a separate host process, always with -nostdin, rather than in-process
            // through the library's native code. Progress comes from its stderr: for example,
            // time=00:00:30.00 against Duration: 00:01:00.00 gives 50.
            Process process = new ProcessBuilder(args).redirectInput(new File("/dev/null")).redirectOutput(new File("/dev/null")).start();
            Reader reader = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            long durationUs = -1;
            int ch;
            while ((ch = reader.read()) != -1) {
                if (ch != '\r' && ch != '\n') {
                    line.append((char) ch);
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                if (text.isEmpty()) continue;
                lastLine = text;
                if (debug) System.out.println("RxFFmpeg: " + text);
                Matcher d = DURATION.matcher(text);
                if (durationUs < 0 && d.find()) {
                    durationUs = toUs(d);
                    if (limitUs > 0 && limitUs < durationUs) durationUs = limitUs;
                }
                Matcher t = TIME.matcher(text);
                if (t.find() && listener != null && durationUs > 0) {
                    long timeUs = toUs(t);
                    listener.onProgress((int) Math.min(100, timeUs * 100 / durationUs), timeUs);
                }
            }
            code = process.waitFor();
        } catch (IOException e) {
            lastLine = e.getMessage();
            code = -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // Cancellation here comes only from interrupting the calling thread, which then gets
            // -1.
            if (listener != null) listener.onCancel();
            return -1;
        }
        if (listener != null) {
            if (code == 0) listener.onFinish();
            else listener.onError(lastLine);
        }
        return code;
    }

    private static long toUs(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Double.parseDouble(m.group(3))) * 1000000);
    }

    private static long parseTimeUs(String value) {
        Matcher m = Pattern.compile("(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)").matcher(value);
        if (m.matches()) return toUs(m);
        try {
            return (long) (Double.parseDouble(value) * 1000000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
