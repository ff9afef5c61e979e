/*
 * Robolectric host stand-in (test class path only): the device's media facts and MediaStore.
 * install() registers HostMediaStore as the "media" provider; MediaPlayer (through install) and
 * MediaMetadataRetriever (through HostMediaRetriever) get each file's real duration, frame size,
 * rotation and bitrate, read by Debian's ffprobe when the app opens it.
 */
package host.media;

import android.content.Context;
import android.database.Cursor;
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
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A file that exists but ffprobe cannot read gets a duration of 0 from the MediaPlayer provider
 * and still prepares, whereas the platform's MediaPlayer reports an error when it cannot decode a
 * file.
 */
public final class HostMedia {
    private HostMedia() {
    }

    /**
     * Call once per test or run, before the app reads or writes media. MediaMetadataRetriever gets
     * its facts through HostMediaRetriever, which the Robolectric config names as a shadow.
     */
    public static void install(Context context) {
        // The native graphics runtime fills its table of java.io and java.nio classes on the first
        // call that needs one, through a JNIEnv that it keeps in a static: two threads that get there
        // at once (the main thread and an image loader's) can fill it with the other's JNIEnv, and the
        // process aborts ("Class not found: java/nio/..."). A first such call here, on the main
        // thread before the app starts its loaders, fills the table once.
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        // Robolectric calls no resetter of a shadow named in robolectric.properties: the extractor's
        // record of the sources it has described would outlive the test that made it.
        HostMediaExtractor.reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String text = sourceText(source);
            File file = fileOf(context, text);
            boolean namesFile = text != null && (text.startsWith(File.separator) || text.startsWith("file:") || text.startsWith("content:"));
            if (namesFile && (file == null || !file.exists())) {
                // As MediaPlayer.setDataSource on a device: a file that is not there cannot be opened.
                throw HostMedia.<RuntimeException>rethrow(new java.io.FileNotFoundException(
                        text + ": open failed: ENOENT (No such file or directory)"));
            }
            String duration = probe(file).get(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return new ShadowMediaPlayer.MediaInfo(duration == null ? 0 : Integer.parseInt(duration), 0);
        });
    }

    /** Makes the facts of the file behind a path or Uri text known to ShadowMediaMetadataRetriever. */
    static void describe(Context context, DataSource source, String text) {
        for (Map.Entry<Integer, String> fact : probe(fileOf(context, text)).entrySet()) {
            ShadowMediaMetadataRetriever.addMetadata(source, fact.getKey(), fact.getValue());
        }
    }

    /** The file behind a path, a file Uri or a MediaStore Uri (its _data column); null if none. */
    static File fileOf(Context context, String text) {
        if (text == null) return null;
        if (text.startsWith(File.separator)) return new File(text);
        Uri uri = Uri.parse(text);
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        if (!"content".equals(uri.getScheme()) || context == null) return null;
        // A content Uri is resolved only through its _data column, so a Uri whose provider has no
        // such column gets no facts here, whereas the platform's retriever and player open the
        // Uri's file descriptor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null ? new File(cursor.getString(0)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Throws a checked exception (setDataSource's IOException) through the provider's interface. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable error) throws T {
        throw (T) error;
    }

    private static String sourceText(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** ffprobe's view of a file as MediaMetadataRetriever keys; empty when ffprobe cannot read it. */
    static Map<Integer, String> probe(File file) {
        Map<Integer, String> facts = new HashMap<>();
        if (file == null || !file.isFile()) return facts;
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration,bit_rate,format_name:stream=codec_type,width,height:stream_tags=rotate:stream_side_data=rotation",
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
                    } else if (key.equals("format_name") && value.matches("gif|png_pipe|jpeg_pipe|webp_pipe|image2")) {
                        // A still or animated image: its frame size under the image keys.
                        facts.put(MediaMetadataRetriever.METADATA_KEY_IMAGE_WIDTH, facts.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        facts.put(MediaMetadataRetriever.METADATA_KEY_IMAGE_HEIGHT, facts.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        facts.put(MediaMetadataRetriever.METADATA_KEY_IMAGE_ROTATION, "0");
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
