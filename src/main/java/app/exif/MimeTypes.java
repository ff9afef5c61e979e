/*
 * Maps file extensions to MIME types and back through one fixed table, and classifies a MIME type
 * by its top-level prefix. Lookups are linear scans of the table.
 */
package app.exif;

import android.text.TextUtils;

import java.util.Locale;

/**
 * MIME types of the media files the app reads and writes, by file extension.
 */
public final class MimeTypes {
    /**
     * Order matters for getExtension, where the first row with a type wins: "video/mp4" gives
     * "mp4", not "m4v", and "image/jpeg" gives "jpg".
     */
    private static final String[][] TYPES = {
            {"mp4", "video/mp4"}, {"m4v", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"},
            {"webm", "video/webm"}, {"mov", "video/quicktime"}, {"avi", "video/x-msvideo"}, {"flv", "video/x-flv"},
            {"mp3", "audio/mpeg"}, {"aac", "audio/aac"}, {"m4a", "audio/mp4"}, {"wav", "audio/x-wav"},
            {"ogg", "audio/ogg"}, {"flac", "audio/flac"}, {"amr", "audio/amr"}, {"wma", "audio/x-ms-wma"},
            {"gif", "image/gif"}, {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"webp", "image/webp"},
    };

    private MimeTypes() {
    }

    /** The type for a file name or path by its extension, or "" when unknown. */
    public static String getMimeType(String fileName) {
        // Without any dot there is no extension, so the result is "".
        if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) return "";
        // Only the text after the last dot counts: "clip.final.MP4" gives "mp4". A dot only in a
        // directory, as in "/a.b/file", gives "b/file", which matches nothing. The English locale
        // keeps lower-casing independent of the device language.
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        for (String[] type : TYPES) {
            if (type[0].equals(ext)) return type[1];
        }
        return "";
    }

    /** The usual extension (without dot) for a type, or "" when unknown. */
    public static String getExtension(String mimeType) {
        // Types are matched case-insensitively, so "Video/MP4" also gives "mp4".
        if (TextUtils.isEmpty(mimeType)) return "";
        for (String[] type : TYPES) {
            if (type[1].equalsIgnoreCase(mimeType)) return type[0];
        }
        return "";
    }

    /**
     * A null type is never video, audio or image; the checks compare only the prefix before the
     * subtype.
     */
    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }
}
