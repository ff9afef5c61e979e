/*
 * Robolectric host stand-in (test class path only): the device's media facts and MediaStore.
 * install() registers HostMediaStore as the "media" provider and serves, for every file the
 * app publishes there or that register() is given, the file's real duration, frame size,
 * rotation and bitrate, read by Debian's ffprobe, to ShadowMediaMetadataRetriever and
 * ShadowMediaPlayer.
 */
package host.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class HostMedia {
    private HostMedia() {
    }

    /** Call once per test or run, before the app reads or writes media. */
    public static void install(Context context) {
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Makes a file's facts known under its path, its file Uri and, when given, a content Uri. */
    public static void register(Context context, File file, Uri contentUri) {
        Map<Integer, String> facts = probe(file);
        put(DataSource.toDataSource(file.getAbsolutePath()), facts);
        put(DataSource.toDataSource(context, Uri.fromFile(file)), facts);
        if (contentUri != null) put(DataSource.toDataSource(context, contentUri), facts);
    }

    private static void put(DataSource source, Map<Integer, String> facts) {
        for (Map.Entry<Integer, String> fact : facts.entrySet()) {
            ShadowMediaMetadataRetriever.addMetadata(source, fact.getKey(), fact.getValue());
        }
        String duration = facts.get(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (duration != null) {
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(Integer.parseInt(duration), 0));
        }
    }

    /** ffprobe's view of a file as MediaMetadataRetriever keys; empty when ffprobe cannot read it. */
    static Map<Integer, String> probe(File file) {
        Map<Integer, String> facts = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration,bit_rate:stream=codec_type,width,height:stream_tags=rotate:stream_side_data=rotation",
                    "-of", "default=nw=1", file.getAbsolutePath()).redirectErrorStream(true).start();
            boolean video = false;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq);
                    String value = line.substring(eq + 1).trim();
                    if (key.equals("codec_type")) {
                        video = value.equals("video");
                        if (video) facts.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                        else if (value.equals("audio")) facts.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                    } else if (video && key.equals("width") && !facts.containsKey(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) {
                        facts.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, value);
                    } else if (video && key.equals("height") && !facts.containsKey(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)) {
                        facts.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, value);
                    } else if (video && (key.equals("TAG:rotate") || key.equals("rotation"))) {
                        // The display matrix gives the counter-clockwise angle, the tag the clockwise one.
                        int degrees = (int) Double.parseDouble(value);
                        if (key.equals("rotation")) degrees = -degrees;
                        facts.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(((degrees % 360) + 360) % 360));
                    } else if (key.equals("duration") && !value.equals("N/A")) {
                        facts.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(Double.parseDouble(value) * 1000)));
                    } else if (key.equals("bit_rate") && !value.equals("N/A")) {
                        facts.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, value);
                    }
                }
            }
            process.waitFor();
        } catch (Exception e) {
            facts.clear();
        }
        return facts;
    }
}
