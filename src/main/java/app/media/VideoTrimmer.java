/*
 * Trims a media file without re-encoding. setSource reads the metadata, and an output is set with
 * setOutputFile or setOutputUri. trimAudioOnly or trimAudioAndVideo then copies the samples
 * between the two times, in the extractor's interleaved order, into an MP4 muxer. Progress is
 * scaled into the caller's range and sent to the listener. A failed copy deletes the partial
 * output.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.media3.AppLogger;
import progress.ProgressListener;
import util.IoUtils;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Lossless trim with the device's MediaExtractor and MediaMuxer: copies the samples of a time
 * range (ms; -1 for the whole file) of the audio track, or of the audio and video tracks, into an
 * MP4 written to a file or to a MediaStore entry.
 */
public class VideoTrimmer {
    private final Context context;
    private Uri source;
    private String outputPath;
    private Uri outputUri;
    /**
     * Progress is reported inside [progressFrom, progressTo], so one trim can fill part of a
     * larger job's bar; the default is the full 0 to 100.
     */
    private int progressFrom = 0;
    private int progressTo = 100;
    private ProgressListener listener;
    /**
     * These four values are filled only by setSource and stay 0 until then or when the metadata
     * cannot be read.
     */
    private int rotation;
    private int width;
    private int height;
    private long duration;

    public VideoTrimmer(Context context) {
        this.context = context;
    }

    /** Also reads the source's rotation, frame size and duration. */
    public void setSource(Uri source) {
        this.source = source;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, source);
            rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            AppLogger.warning("VideoTrimmer --> metadata failed: " + e);
        } finally {
            IoUtils.closeQuietly(retriever);
        }
    }

    /**
     * The two output setters exclude each other; the last one called decides where trim writes.
     */
    public void setOutputFile(String path) {
        this.outputPath = path;
        this.outputUri = null;
    }

    /** A MediaStore entry (made from values); it is published (IS_PENDING 0) once written. */
    public void setOutputUri(ContentValues values, Uri uri) {
        this.outputUri = uri;
        this.outputPath = null;
    }

    public void setProgressRange(int from, int to) {
        this.progressFrom = from;
        this.progressTo = to;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public Uri trimAudioOnly(long startMs, long endMs) {
        return trim(startMs, endMs, false);
    }

    public Uri trimAudioAndVideo(long startMs, long endMs) {
        return trim(startMs, endMs, true);
    }

    /**
     * Needs a source and one output target; without them it returns null before opening anything.
     */
    private Uri trim(long startMs, long endMs, boolean keepVideo) {
        if (source == null || (outputPath == null && outputUri == null)) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        ParcelFileDescriptor pfd = null;
        boolean started = false;
        try {
            extractor.setDataSource(context, source, null);
            if (outputUri != null) {
                // The MediaStore entry is opened for writing and the muxer writes through its
                // descriptor, which is closed in the finally block.
                pfd = context.getContentResolver().openFileDescriptor(outputUri, "w");
                muxer = new MediaMuxer(pfd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } else {
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
            int trackCount = extractor.getTrackCount();
            // map[i] holds the muxer track for extractor track i, or -1 for a track that is not
            // copied.
            int[] map = new int[trackCount];
            // The buffer starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE among the
            // selected tracks, so any single sample fits.
            int bufferSize = 1024 * 1024;
            int tracks = 0;
            for (int i = 0; i < trackCount; i++) {
                map[i] = -1;
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Audio tracks are always taken, video ones only when keepVideo is set; tracks
                // without a MIME type are skipped.
                if (mime == null || !(mime.startsWith("audio/") || (keepVideo && mime.startsWith("video/")))) continue;
                extractor.selectTrack(i);
                map[i] = muxer.addTrack(format);
                tracks++;
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            if (tracks == 0) {
                AppLogger.error("VideoTrimmer --> no track to copy.");
                return null;
            }
            // The orientation hint must be set before the muxer starts, so the video keeps the
            // rotation read by setSource.
            if (keepVideo) muxer.setOrientationHint(rotation);
            // Milliseconds become microseconds; a start of zero or less means the beginning and an
            // end of zero or less means no limit. Start 2000 and end 5000 give 2,000,000 to
            // 5,000,000 µs.
            long startUs = startMs > 0 ? startMs * 1000 : 0;
            long endUs = endMs > 0 ? endMs * 1000 : Long.MAX_VALUE;
            // Seeking lands on a sync sample near the start, not exactly on it, and sample times
            // are copied unchanged, so the output's first timestamp is that sample's original
            // time.
            if (startUs > 0) extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // With no end the span runs to the file's duration. For example, start 2000 ms with
            // duration 10000 ms gives a span of 8,000,000 µs. If the duration is unknown the span
            // is not positive and only 0 and 100 are reported.
            long spanUs = (endUs == Long.MAX_VALUE ? duration * 1000 : endUs) - startUs;
            report(0);
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size means the extractor has no more samples.
                if (info.size < 0) break;
                long time = extractor.getSampleTime();
                // Samples come interleaved across tracks, so the first one past the end stops
                // every track together.
                if (time > endUs) break;
                info.presentationTimeUs = time;
                info.flags = extractor.getSampleFlags();
                int track = map[extractor.getSampleTrackIndex()];
                if (track >= 0) muxer.writeSampleData(track, buffer, info);
                // Progress is capped at 99 until the muxer has stopped. A sample at 5,000,000 µs
                // with start 2,000,000 and span 8,000,000 reports 37.
                if (spanUs > 0) report((int) Math.min(99, (time - startUs) * 100 / spanUs));
                extractor.advance();
            }
            muxer.stop();
            // Clearing the flag after a clean stop keeps the finally block from stopping the muxer
            // a second time.
            started = false;
            report(100);
        } catch (Exception e) {
            AppLogger.error("VideoTrimmer --> trim failed: " + e);
            // Any failure deletes the partial output and returns null; the finally block still
            // releases the muxer, extractor and descriptor.
            return cleanUp(null);
        } finally {
            if (muxer != null) {
                try {
                    // A muxer that was started but not stopped must be stopped before release;
                    // errors here are ignored because the result is already decided.
                    if (started) muxer.stop();
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
            extractor.release();
            IoUtils.closeQuietly(pfd);
        }
        // From Q on the MediaStore entry is published by clearing IS_PENDING; before Q only the
        // Uri is returned.
        if (outputUri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues published = new ContentValues();
                published.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(outputUri, published, null, null);
            }
            return outputUri;
        }
        return Uri.fromFile(new File(outputPath));
    }

    /** Removes a partial output; returns result. */
    private Uri cleanUp(Uri result) {
        if (outputUri != null) {
            context.getContentResolver().delete(outputUri, null, null);
        } else if (outputPath != null) {
            new File(outputPath).delete();
        }
        return result;
    }

    private void report(int percent) {
        // The percentage is scaled into the range with integer maths. With a range of 20 to 80, 50
        // percent reports 20 + 60 × 50 / 100 = 50.
        if (listener != null) listener.onProgress(progressFrom + (progressTo - progressFrom) * percent / 100);
    }

    private static int parse(String value) {
        try {
            // Whitespace is trimmed before parsing; null or non-numeric metadata gives 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
