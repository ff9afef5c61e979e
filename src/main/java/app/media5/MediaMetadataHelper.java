/*
 * Reads a video's duration, rotation, size, bitrate, frame rate and key-frame interval from a URI
 * into a VideoInfo. MediaMetadataRetriever is asked first, and its strings go through the
 * OrDefault parsers, so missing or malformed values become 0 instead of exceptions. A
 * MediaExtractor then fills only the fields still zero or negative, from the formats of tracks
 * whose MIME type starts with "video/". The retriever is released before the extractor opens the
 * URI, and the extractor is released in a finally block.
 */
package app.media5;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import util.VideoInfo;

import androidx.annotation.Nullable;

public class MediaMetadataHelper {

    public static final String TAG = "MediaMetadataHelper";

    /**
     * Returns the default for null or empty text, and for text that is not a base-10 int, such as
     * "12.5" or a value above Integer.MAX_VALUE. The parse failure is printed, not rethrown.
     */
    public static int parseIntOrDefault(@Nullable String integerString, int defaultValue) {
        if (TextUtils.isEmpty(integerString)) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(integerString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Follows the same rules as parseIntOrDefault, for long values.
     */
    public static long parseLongOrDefault(@Nullable String longInteger, long defaultValue) {
        if (TextUtils.isEmpty(longInteger)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(longInteger);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Returns null only when the URI is null or the retriever cannot open it. After that a
     * VideoInfo is always returned, with zero fields where neither source gave a value.
     */
    @Nullable
    public static VideoInfo retrieveMetadata(Context context, Uri uri) {
        if (uri == null) return null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
            // The retriever must be released on this early exit too, because the later release
            // call is never reached.
            release(retriever);
            return null;
        }

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.duration = parseLongOrDefault(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);

        int rotation = parseIntOrDefault(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);

        videoInfo.rotation = rotation;
        videoInfo.width = parseIntOrDefault(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
        videoInfo.height = parseIntOrDefault(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
        videoInfo.bitrate = parseIntOrDefault(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE), 0);
        // Released before the extractor opens the same URI, so the two are never open together.
        release(retriever);

        // Fill in values still missing from the formats of the video tracks.
        MediaExtractor extractor = new MediaExtractor();
        try {
            // The headers map is null. Any failure from here on lands in the catch, which keeps
            // whatever the retriever already filled in.
            extractor.setDataSource(context, uri, null);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat mf = extractor.getTrackFormat(i);
                String mimeType = mf.getString(MediaFormat.KEY_MIME);
                // Every video track is visited, but each field takes its value from the first
                // track that supplies a positive one, because each check skips fields already
                // above zero.
                if (mimeType.startsWith("video/")) {
                    if (videoInfo.frameRate <= 0 && mf.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        // A container may store the frame rate as a float.
                        int frameRate;
                        try {
                            // getInteger throws ClassCastException when the value is stored as a
                            // float. The fallback truncates, so 29.97 becomes 29.
                            frameRate = mf.getInteger(MediaFormat.KEY_FRAME_RATE);
                        } catch (ClassCastException e) {
                            frameRate = (int) mf.getFloat(MediaFormat.KEY_FRAME_RATE);
                        }
                        if (frameRate > 0) {
                            videoInfo.frameRate = frameRate;
                        }
                    }
                    if (videoInfo.duration <= 0 && mf.containsKey(MediaFormat.KEY_DURATION)) {
                        // The track gives microseconds; videoInfo.duration is in milliseconds.
                        long duration = mf.getLong(MediaFormat.KEY_DURATION) / 1000;
                        if (duration > 0) {
                            videoInfo.duration = duration;
                        }
                    }
                    if (videoInfo.width <= 0 && mf.containsKey(MediaFormat.KEY_WIDTH)) {
                        int width = mf.getInteger(MediaFormat.KEY_WIDTH);
                        if (width > 0) {
                            videoInfo.width = width;
                        }
                    }
                    if (videoInfo.height <= 0 && mf.containsKey(MediaFormat.KEY_HEIGHT)) {
                        int height = mf.getInteger(MediaFormat.KEY_HEIGHT);
                        if (height > 0) {
                            videoInfo.height = height;
                        }
                    }
                    if (videoInfo.iFrameInterval <= 0 && mf.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
                        float interval = mf.getFloat(MediaFormat.KEY_I_FRAME_INTERVAL);
                        if (interval > 0) {
                            videoInfo.iFrameInterval = interval;
                        }
                    }
                    if (videoInfo.bitrate <= 0 && mf.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        int bitrate = mf.getInteger(MediaFormat.KEY_BIT_RATE);
                        if (bitrate > 0) {
                            videoInfo.bitrate = bitrate;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        } finally {
            // Runs on success and on failure, so the extractor is freed whatever happens in the
            // loop.
            extractor.release();
        }

        return videoInfo;
    }

    /**
     * Swallows exceptions from release, so a failing cleanup never replaces the method's result.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
