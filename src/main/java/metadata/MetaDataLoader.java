/*
 * Opens a MediaMetadataRetriever on a Uri and copies its duration, stored width, height and
 * rotation into a new TimeRange. The result is returned only when both width and height are
 * positive; a source that cannot be opened or has no positive frame size yields null.
 */
package metadata;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.media3.AppLogger;
import app.media5.MediaMetadataHelper;
import timeline.TimeRange;

/**
 * Reads the facts a video player needs before playing: duration and frame size with rotation.
 */
public final class MetaDataLoader {
    private MetaDataLoader() {
    }

    /** The video's facts, or null when the source cannot be read as a video. */
    public static TimeRange load(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws a RuntimeException for a Uri it cannot open, which the catch
            // below turns into a logged null.
            retriever.setDataSource(context, uri);
            TimeRange info = new TimeRange();
            // Each key is parsed with 0 as the fallback, so a missing key leaves that field at
            // zero instead of failing.
            info.duration = MediaMetadataHelper.parseLongOrDefault(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
            info.width = MediaMetadataHelper.parseIntOrDefault(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            info.height = MediaMetadataHelper.parseIntOrDefault(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            info.rotation = MediaMetadataHelper.parseIntOrDefault(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            // Width or height of 0, for example when the frame size keys are missing, makes the
            // whole result null.
            return info.width > 0 && info.height > 0 ? info : null;
        } catch (RuntimeException e) {
            AppLogger.error("MetaDataLoader: cannot read " + uri + ": " + e);
            return null;
        } finally {
            // The retriever is released on every path, and an exception from release is dropped so
            // it cannot replace the value being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
