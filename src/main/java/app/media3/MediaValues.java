/*
 * Builds MediaStore ContentValues that describe a file about to be registered as a media entry.
 * buildMediaValues is the entry point. It fills in a missing display name and MIME type, then
 * picks the video, audio, image or plain branch by MIME type. It probes the file with
 * MediaMetadataRetriever for duration, size or rotation and passes those numbers to the matching
 * builder. The audio, image and video builders all start from buildBaseValues, which adds the
 * name, type, timestamps, size and a location column that differs before and from Android Q. Probe
 * failures are printed and leave the affected numbers at zero instead of aborting.
 */
package app.media3;

import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.exif.MimeTypes;
import util.IoUtils;

import java.io.File;

public final class MediaValues {
    /**
     * Returns null when there is no file or no relative path. Otherwise it always returns values,
     * falling back to the base set when the type is none of video, audio or image.
     */
    public static ContentValues buildMediaValues(File outFile, String relativePath, String displayName, String mimeType) {
        if (outFile == null || TextUtils.isEmpty(relativePath)) return null;

        // The file's own name fills in a missing display name, and a missing MIME type is then
        // derived from that name, so the name alone can decide which branch runs below.
        if (TextUtils.isEmpty(displayName)) displayName = outFile.getName();
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MimeTypes.getMimeType(displayName);
        }

        if (MimeTypes.isVideo(mimeType)) {
            int width = 0, height = 0, orientation = 0;
            long durationMs = 0;

            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(outFile.getAbsolutePath());
                // Each field is parsed on its own with a zero default, so a missing key, which
                // yields null text, spoils only that field. An exception from setDataSource skips
                // every extraction after it and leaves all of them at zero.
                durationMs = parseLongOr(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
                width = parseIntOr(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                height = parseIntOr(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
                orientation = parseIntOr(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                IoUtils.closeQuietly(mmr);
            }
            // The file length is read after probing. A length of zero is dropped by
            // buildBaseValues instead of being stored as SIZE.
            return buildVideoValues(relativePath, displayName, mimeType, width, height, durationMs, orientation, outFile.length());
        }

        if (MimeTypes.isAudio(mimeType)) {
            long durationMs = 0;
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(outFile.getAbsolutePath());
                String durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // This branch parses directly, without parseLongOr, so null or non-numeric
                // duration text throws into the catch below and the duration stays 0.
                durationMs = Long.parseLong(durationText);

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                IoUtils.closeQuietly(mmr);
            }
            return buildAudioValues(relativePath, displayName, mimeType, durationMs, outFile.length());
        }

        // Images go through the same retriever using its image keys, and width, height and
        // rotation each default to 0 when they can't be read.
        if (MimeTypes.isImage(mimeType)) {
            int width = 0, height = 0, orientation = 0;

            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(outFile.getAbsolutePath());

                width = parseIntOr(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_WIDTH), 0);
                height = parseIntOr(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_HEIGHT), 0);
                orientation = parseIntOr(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_ROTATION), 0);

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                IoUtils.closeQuietly(mmr);
            }
            return buildImageValues(relativePath, displayName, mimeType, width, height, orientation, outFile.length());
        }

        // Any other type gets only the common columns, and the file is not probed.
        return buildBaseValues(relativePath, displayName, mimeType, outFile.length());
    }

    public static ContentValues buildAudioValues(String relativePath, String displayName, String mimeType, long duration, long size) {
        ContentValues values = buildBaseValues(relativePath, displayName, mimeType, size);

        values.put(MediaStore.Audio.Media.DURATION, duration);
        return values;
    }

    public static ContentValues buildBaseValues(String relativePath, String displayName, String mimeType, long size) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, displayName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        // DATE_ADDED is stored in seconds, while DATE_TAKEN below is in milliseconds, so a clock
        // reading of 5,250 ms gives 5 here.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        // A size of zero or less is left out instead of being stored.
        if (size > 0) values.put(MediaStore.MediaColumns.SIZE, size);

        // From Q on, every type gets DATE_TAKEN. Before Q only images and videos do, so audio and
        // other files carry none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        } else if (MimeTypes.isImage(mimeType) || MimeTypes.isVideo(mimeType)) {
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            // The entry starts as pending, so the inserting code must clear IS_PENDING after
            // writing the content.
            values.put(MediaStore.MediaColumns.IS_PENDING, true);
        } else {
            // Before Android Q the entry is addressed by its file path
            values.put(MediaStore.MediaColumns.DATA, FilePaths.resolvePath(relativePath, displayName));
        }
        return values;
    }

    public static ContentValues buildImageValues(String relativePath, String displayName, String mimeType, int width, int height, int orientation, long size) {
        ContentValues values = buildBaseValues(relativePath, displayName, mimeType, size);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        return values;
    }

    public static ContentValues buildVideoValues(String relativePath, String displayName, String mimeType, int width, int height, long duration, int orientation, long size) {
        // The video/mp4 default applies only in this builder, for callers that pass an empty type
        // straight in. Orientation is written only on Q and later, while width, height and
        // duration are always written.
        if (TextUtils.isEmpty(mimeType)) mimeType = "video/mp4";
        ContentValues values = buildBaseValues(relativePath, displayName, mimeType, size);
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.ORIENTATION, orientation);
        }
        values.put(MediaStore.Video.Media.DURATION, duration);
        return values;
    }

    /**
     * Returns def when value is null or not a whole number in int range. For example "90" gives
     * 90, but "90.0" or "3000000000" gives def. The failure is printed, not thrown.
     */
    public static int parseIntOr(String value, int def) {
        int result = def;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same rule with long range, so "3000000000" parses here, while null or "12.5" gives def.
     */
    public static long parseLongOr(String value, long def) {
        long result = def;
        try {
            result = Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
