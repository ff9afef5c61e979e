/*
 * Robolectric host stand-in (test class path only) for the device's MediaExtractor: when the app
 * opens a path or a Uri, the streams of the file behind it, read by Debian's ffprobe, become the
 * extractor's tracks (MIME type, frame size, sample rate, channels, bitrate, duration). Named as a
 * shadow in src/test/resources/robolectric.properties.
 */
package host.media;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(MediaExtractor.class)
public class HostMediaExtractor extends ShadowMediaExtractor {
    private static final Set<DataSource> described = new HashSet<>();

    @Resetter
    public static void reset() {
        described.clear();
        ShadowMediaExtractor.reset();
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        describe(DataSource.toDataSource(path), HostMedia.fileOf(null, path));
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        describe(DataSource.toDataSource(context, uri, headers), HostMedia.fileOf(context, uri.toString()));
        super.setDataSource(context, uri, headers);
    }

    private static void describe(DataSource source, File file) {
        if (file == null || !file.isFile() || !described.add(source)) return;
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type,codec_name,width,height,sample_rate,channels,bit_rate,duration",
                    "-of", "default=nw=1", file.getAbsolutePath()).redirectErrorStream(true).start();
            Map<String, String> stream = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    if (line.startsWith("codec_type=")) {
                        addTrack(source, stream);
                        stream = new HashMap<>();
                    }
                    if (stream != null) stream.put(line.substring(0, eq), line.substring(eq + 1).trim());
                }
            }
            addTrack(source, stream);
            process.waitFor();
        } catch (Exception ignored) {
        }
    }

    private static void addTrack(DataSource source, Map<String, String> stream) {
        if (stream == null) return;
        MediaFormat format;
        String codec = stream.get("codec_name");
        if ("video".equals(stream.get("codec_type"))) {
            // Codecs other than h264 and hevc get "video/" plus ffprobe's codec name, so vp9 gives
            // video/vp9, whereas the platform reports video/x-vnd.on2.vp9.
            String mime = "h264".equals(codec) ? "video/avc" : "hevc".equals(codec) ? "video/hevc" : "video/" + codec;
            format = MediaFormat.createVideoFormat(mime, number(stream, "width"), number(stream, "height"));
        } else if ("audio".equals(stream.get("codec_type"))) {
            String mime = "aac".equals(codec) ? "audio/mp4a-latm" : "mp3".equals(codec) ? "audio/mpeg" : "audio/" + codec;
            format = MediaFormat.createAudioFormat(mime, number(stream, "sample_rate"), number(stream, "channels"));
        } else {
            return;
        }
        if (number(stream, "bit_rate") > 0) format.setInteger(MediaFormat.KEY_BIT_RATE, number(stream, "bit_rate"));
        try {
            format.setLong(MediaFormat.KEY_DURATION, (long) (Double.parseDouble(stream.get("duration")) * 1_000_000));
        } catch (RuntimeException ignored) {
        }
        // Each track has no sample data, so reading samples finds none, whereas the platform's
        // extractor reads the file's samples.
        ShadowMediaExtractor.addTrack(source, format, new byte[0]);
    }

    private static int number(Map<String, String> stream, String key) {
        try {
            return Integer.parseInt(stream.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
