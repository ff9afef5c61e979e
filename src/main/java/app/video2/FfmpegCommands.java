/*
 * Builds ffmpeg argument arrays, each starting with "ffmpeg", for trimming, audio extraction,
 * transcoding, GIF export, crop, flip, rotate, speed, fade and thumbnails. Times pass through
 * formatTimestamp, and -t always receives endMs minus startMs, a length rather than an end time.
 * Numbers placed in filter strings are formatted with an English or US locale so decimals use a
 * dot.
 */
package app.video2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.media5.TimeFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FfmpegCommands {
    public static final String VCODEC_FLAG = "-vcodec";
    public static final String ACODEC_FLAG = "-acodec";
    public static final String COPY_CODEC = "copy";

    public static String[] buildExtractAudioCommand(String src, String dst) {
        // The audio stream is copied, not re-encoded, so dst's extension must suit the source
        // audio codec.
        return new String[]{"ffmpeg", "-y", "-i", src, "-vn", ACODEC_FLAG, COPY_CODEC, dst};
    }

    /**
     * The last int is not used; bitrate goes verbatim after -ab, so it needs its own unit such as
     * "128k", and -f sets the container whatever dst's extension is.
     */
    public static String[] buildAudioResampleCommand(String src, String dst, String bitrate, int sampleRate, int channels, String format, int unused) {
        return new String[]{"ffmpeg", "-y", "-i", src, "-vn", "-ar", String.valueOf(sampleRate), "-ac", String.valueOf(channels), "-ab", bitrate, "-f", format, dst};
    }

    public static String[] buildMp3Command(String src, String dst, boolean useVbr, int bitrate, int quality) {
        // VBR passes lame's -qscale:a quality value; otherwise bitrate is read as kbps, so 192
        // becomes "-ab 192k". Unlike buildVideoToMp3Command there is no -vn here.
        if (useVbr) {
            return new String[]{"ffmpeg", "-y", "-i", src, "-acodec", "libmp3lame", "-qscale:a", String.valueOf(quality), dst};
        }
        return new String[]{"ffmpeg", "-y", "-i", src, "-acodec", "libmp3lame", "-ab", bitrate + "k", dst};
    }

    public static String[] buildVideoToMp3Command(String src, String dst, boolean useVbr, int bitrate, int quality) {
        if (useVbr) {
            return new String[]{"ffmpeg", "-y", "-i", src, "-vn", ACODEC_FLAG, "libmp3lame", "-qscale:a", String.valueOf(quality), dst};
        }
        return new String[]{"ffmpeg", "-y", "-i", src, "-vn", ACODEC_FLAG, "libmp3lame", "-ab", bitrate + "k", dst};
    }

    public static String[] buildRemuxCommand(String src, String dst) {
        return new String[]{"ffmpeg", "-y", "-i", src, dst};
    }

    public static String[] buildTranscodeCommand(String src, String dst, String preset, int width, int height, int kbps) {
        // The size is formatted as "w:h" and then ':' becomes 'x', so 1280 and 720 give "-s
        // 1280x720"; kbps 2000 gives "-b 2000k". Video is re-encoded with libx264, audio is
        // copied.
        return new String[]{"ffmpeg", "-threads", getThreadCount(), "-y", "-i", src, "-s", String.format(Locale.ENGLISH, "%d:%d", width, height).replace(':', 'x'), "-b", String.format(Locale.ENGLISH, "%dk", kbps), "-c:v", "libx264", "-preset", preset, "-c:a", "copy", dst};
    }

    public static String[] buildCrfTranscodeCommand(String src, String dst, String preset, int width, int height, int crf) {
        // Like buildTranscodeCommand, but -crf sets a constant quality instead of a target
        // bitrate.
        return new String[]{"ffmpeg", "-threads", getThreadCount(), "-y", "-i", src, "-s", width + "x" + height, "-c:v", "libx264", "-preset", preset, "-crf", String.valueOf(crf), "-c:a", "copy", dst};
    }

    public static String[] buildTrimCopyCommand(String src, String dst, long startMs, long endMs) {
        // -ss after -i seeks by decoding from the start, slower but exact; only audio is copied.
        // Example: 5000 to 12000 ms gives -ss for 5000 ms and -t for 7000 ms.
        return new String[]{"ffmpeg", "-y", "-i", src, "-ss", formatTimestamp(startMs), "-t", formatTimestamp(endMs - startMs), ACODEC_FLAG, COPY_CODEC, dst};
    }

    public static String[] buildTrimCopyAllCommand(String src, String dst, long startMs, long endMs) {
        // -ss and -t before -i apply to the input, so seeking is fast and, with both streams
        // copied, the cut starts on a keyframe.
        return new String[]{"ffmpeg", "-ss", formatTimestamp(startMs), "-t", formatTimestamp(endMs - startMs), "-y", "-i", src, VCODEC_FLAG, COPY_CODEC, ACODEC_FLAG, COPY_CODEC, dst};
    }

    public static String formatFloat(float v) {
        return String.format(Locale.ENGLISH, "%.1f", v);
    }

    // Uses at most three encoder threads.
    public static String getThreadCount() {
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores > 3) return "3";
        return String.valueOf(cores);
    }

    public static String formatDecimal(float value) {
        // Keeps at most two decimals and drops trailing zeros: 2.0f gives "2" and 1/0.75f gives
        // "1.33". English symbols keep a dot as the decimal mark in filter expressions.
        return new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }

    public static String[] buildNullCommand(String src, String dst) {
        return null;
    }

    public static String[] buildGifPaletteGenCommand(String src, String palette, long startMs, long endMs) {
        // First of two passes: writes a palette image from the time window that
        // buildGifPaletteUseCommand must repeat.
        return new String[]{"ffmpeg", "-ss", formatTimestamp(startMs), "-t", formatTimestamp(endMs - startMs), "-y", "-i", src, "-filter_complex", "[0:v] palettegen", palette};
    }

    @Deprecated
    public static String[] buildGifPaletteUseCommand(String src, String dst, String palette, long startMs, long endMs) {
        // The palette file becomes input 1 and paletteuse maps the clip's frames onto its colours,
        // so the first pass must have written it.
        return new String[]{"ffmpeg", "-ss", formatTimestamp(startMs), "-t", formatTimestamp(endMs - startMs), "-y", "-i", src, "-i", palette, "-filter_complex", "[0:v][1:v] paletteuse", dst};
    }

    @Deprecated
    public static String[] buildSpeedCommandLegacy(String src, String dst, int speed, boolean increase) {
        String factor;
        String antiFactor;
        if (increase) {
            factor = formatFloat((1.0f * 1.0f) / speed);
            antiFactor = formatFloat(speed * 1.0f);
        } else {
            factor = formatFloat(speed * 1.0f);
            antiFactor = formatFloat((1.0f * 1.0f) / speed);
        }
        return new String[]{"ffmpeg", "-y", "-i", src, "-filter_complex", String.format(Locale.ENGLISH, "[0:v]setpts=%s*PTS[v];[0:a]atempo=%s[a]", factor, antiFactor), "-map", "[v]", "-map", "[a]", dst};
    }

    public static String[] buildEmptyCommand(String src) {
        return null;
    }

    public static String[] buildStripAudioCommand(String src, String dst) {
        return new String[]{"ffmpeg", "-y", "-i", src, VCODEC_FLAG, COPY_CODEC, "-an", dst};
    }

    public static String[] buildGifCommand(String src, String dst, int width, int height, long startMs, long endMs, int fps, boolean highQuality) {
        String start = formatTimestamp(startMs);
        String duration = formatTimestamp(endMs - startMs);
        // One chain samples to fps and scales, e.g. fps 10 at 320x180 gives
        // "fps=10,scale=320:180", with no custom palette.
        if (!highQuality) {
            return new String[]{"ffmpeg", "-ss", start, "-t", duration, "-y", "-i", src, "-vf", String.format(Locale.ENGLISH, "fps=%d,scale=%d:%d", fps, width, height), dst};
        }
        // Adds lanczos scaling and splits the stream so palettegen and paletteuse run in one pass
        // without a palette file; -loop 0 makes the GIF loop forever.
        return new String[]{"ffmpeg", "-ss", start, "-t", duration, "-y", "-i", src, "-vf", String.format(Locale.ENGLISH, "fps=%d,scale=%d:%d", fps, width, height) + ":flags=lanczos,split[s0][s1];[s0]palettegen[p];[s1][p]paletteuse", "-loop", "0", dst};
    }

    public static String formatTimestamp(long millis) {
        return TimeFormatter.formatDurationMillis(millis);
    }

    public static String[] buildCropCommand(String src, String dst, int width, int height, int left, int top) {
        // left and top are the offset of the kept rectangle's top-left corner; audio is copied.
        return new String[]{"ffmpeg", "-y", "-i", src, "-filter:v", String.format(Locale.US, "crop=%d:%d:%d:%d", width, height, left, top), "-c:a", "copy", dst};
    }

    public static String[] buildNullSegmentCommand(String src, String dst, long startMs, long endMs) {
        return null;
    }

    public static String[] buildFlipCommand(String src, String dst, boolean horizontal) {
        String filter = horizontal ? "hflip" : "vflip";
        return new String[]{"ffmpeg", "-y", "-i", src, "-vf", filter, dst};
    }

    public static String[] buildSpeedCommand(String src, String dst, float speed) {
        // Speed 2.0 gives setpts=0.5*PTS and atempo=2; 0.75 gives setpts=1.33*PTS and atempo=0.75.
        // The graph reads [0:a], so the input needs an audio stream.
        String ptsFactor = formatDecimal(1.0f / speed);
        String tempo = formatDecimal(speed);
        return new String[]{"ffmpeg", "-y", "-i", src, "-filter_complex", String.format(Locale.ENGLISH, "[0:v]setpts=%s*PTS[v];[0:a]atempo=%s[a]", ptsFactor, tempo), "-map", "[v]", "-map", "[a]", dst};
    }

    public static String[] buildNullTrimCommand(String src, String dst, long offsetMs, long lengthMs) {
        return null;
    }

    public static String[] buildSimpleRotateCommand(String filePath, String outputPath, int degrees) {
        // transpose=1 turns 90 degrees clockwise and transpose=2 counter-clockwise, so 180 is two
        // such turns; any other angle, such as 0 or -90, yields null.
        if (degrees == 90) return new String[]{"ffmpeg", "-y", "-i", filePath, "-vf", "transpose=1", outputPath};
        if (degrees == 180) return new String[]{"ffmpeg", "-y", "-i", filePath, "-vf", "transpose=2,transpose=2", outputPath};
        if (degrees == 270) return new String[]{"ffmpeg", "-y", "-i", filePath, "-vf", "transpose=2", outputPath};
        return null;
    }

    // Returns null when neither a rotation nor a flip is requested.
    @Nullable
    public static String[] buildRotateFlipCommand(String filePath, String outputPath, int degrees, boolean flipH, boolean flipV) {
        StringBuilder chain = new StringBuilder();
        String rotateFilter = "";
        if (degrees == 90) rotateFilter = "transpose=1";
        else if (degrees == 180) rotateFilter = "transpose=2,transpose=2";
        else if (degrees == 270) rotateFilter = "transpose=2";
        String hFilter = flipH ? "hflip" : "";
        String vFilter = flipV ? "vflip" : "";
        if (TextUtils.isEmpty(rotateFilter) && TextUtils.isEmpty(hFilter) && TextUtils.isEmpty(vFilter)) {
            return null;
        }
        // Order is rotation, then hflip, then vflip: 90 with flipH gives "transpose=1,hflip", and
        // 0 with both flips gives "hflip,vflip".
        if (!TextUtils.isEmpty(rotateFilter)) {
            chain.append(rotateFilter);
        }
        if (!TextUtils.isEmpty(hFilter)) {
            if (chain.length() > 0) chain.append(",");
            chain.append(hFilter);
        }
        if (!TextUtils.isEmpty(vFilter)) {
            if (chain.length() > 0) chain.append(",");
            chain.append(vFilter);
        }
        return new String[]{"ffmpeg", "-y", "-i", filePath, "-vf", chain.toString(), outputPath};
    }

    public static String[] buildFadeCommand(String src, String dst, int outStart) {
        // Fades in over the first 5 s and out over 5 s from outStart minus 5, so outStart 60 gives
        // st=55 and the fade ends at 60; audio is copied.
        return new String[]{"ffmpeg", "-y", "-i", src, "-acodec", "copy", "-vf", "fade=t=in:st=0:d=5,fade=t=out:st=" + (outStart - 5) + ":d=5", dst};
    }

    public static String[] buildThumbnailCommand(String filePath, String imagePath, long posMs) {
        // Input seeking, a single output frame, and -q:v 2, near the best end of ffmpeg's
        // lower-is-better image quality scale.
        return new String[]{"ffmpeg", "-ss", formatTimestamp(posMs), "-i", filePath, "-vframes", "1", "-q:v", String.valueOf(2), imagePath};
    }

    public static String[] buildMp3EncodeCommand(String src, String dst, long startMs, long endMs) {
        // Always resamples to 44100 Hz stereo at 256k and forces the mp3 container, whatever the
        // dst extension is. -t is a length, not an end time, as in buildTrimCopyCommand.
        return new String[]{"ffmpeg", "-y", "-i", src, "-ss", formatTimestamp(startMs), "-t", formatTimestamp(endMs - startMs), "-vn", "-ar", "44100", "-ac", "2", "-b:a", "256k", "-f", "mp3", dst};
    }

    public static String joinCommand(String[] command) {
        // Each element gets one trailing space, so {"ffmpeg", "-y"} gives "ffmpeg -y "; elements
        // are not quoted.
        if (command == null || command.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < command.length; i++) {
            sb.append(command[i]);
            sb.append(" ");
        }
        return sb.toString();
    }
}
