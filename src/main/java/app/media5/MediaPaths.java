/*
 * Formats millisecond durations as clock or seconds text, and turns a content, document or file
 * URI into a filesystem path. getPathFromUri dispatches on the kind of URI. External-storage
 * documents build the path directly. Downloads and media documents are mapped to a provider URI
 * and passed to queryDataColumn, which also handles plain content URIs as they are. File URIs give
 * their own path, and an exception falls back to the URI's path.
 */
package app.media5;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.Locale;

public class MediaPaths {

    public static final int MAX_RETRIES = 10;
    public static final int RETRY_COUNT = 10;
    public static final long SHORT_DELAY_MS = 3000L;
    public static final long LONG_DELAY_MS = 10000L;

    /**
     * Hours wrap at 24, and milliseconds are truncated to whole seconds. Example: 3,725,000 ms
     * gives 1 h 2 m 5 s, shown as "1:02:05"; 65,000 ms gives "01:05"; 90,000,000 ms (25 h) gives
     * "1:00:00".
     */
    public static String formatDuration(long input) {
        long seconds = input / 1000L;
        long s = seconds % 60L;
        long m = (seconds / 60L) % 60L;
        long h = (seconds / 3600L) % 24L;
        if (h > 0L) {
            if (h > 9L) {
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
            }
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", m, s);
    }

    /**
     * Works like formatDuration with one digit of tenths added. For example, 65,430 ms gives ms =
     * 430 and tenths = 4, shown as "01:05.4". The tenths are truncated, not rounded.
     */
    public static String formatDurationMillis(long input) {
        long ms = (input % 1000L);
        input /= 1000L;
        long s = input % 60L;
        long m = input / 60L % 60L;
        long h = (input / 3600L) % 24L;
        int tenths = (int) (ms / 100.0f + 0.0f);
        if (h > 0L) {
            if (h > 9L) {
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", h, m, s, tenths);
            }
            return String.format(Locale.ENGLISH, "%d:%02d:%02d.%d", h, m, s, tenths);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d.%d", m, s, tenths);
    }

    /**
     * Seconds are not split into minutes, so 125,700 ms gives "125.7". The width passed to each
     * format equals the digit count, so the seconds print at their natural length.
     */
    public static String formatDurationTenths(long input) {
        long seconds = input / 1000L;
        int tenths = (int) (input % 1000L / 100.0f + 0.0f);
        int digits = String.valueOf(seconds).length();
        if (digits == 1) {
            return String.format(Locale.ENGLISH, "%d.%d", seconds, tenths);
        }
        if (digits == 2) {
            return String.format(Locale.ENGLISH, "%02d.%d", seconds, tenths);
        }
        if (digits == 3) {
            return String.format(Locale.ENGLISH, "%03d.%d", seconds, tenths);
        }
        if (digits == 4) {
            return String.format(Locale.ENGLISH, "%04d.%d", seconds, tenths);
        }
        return String.format(Locale.ENGLISH, "%05d.%d", seconds, tenths);
    }
    
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] params) {
        String column = "_data";
        String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, params, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                String path = cursor.getString(index);
                cursor.close();
                if (path.startsWith("content://") || (!path.startsWith("/") && !path.startsWith("file://"))) {
                    return null;
                }
                return path;
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns "" for a null or empty URI, and null when a provider query finds no usable path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        try {
            if (uri == null || TextUtils.isEmpty(uri.toString())) return "";
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // A document id such as "primary:DCIM/a.mp4" gives the external storage
                    // directory plus "/DCIM/a.mp4". Other volume types fall through to the URI
                    // path at the end.
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {
                    String id = DocumentsContract.getDocumentId(uri);
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    return queryDataColumn(context, contentUri, null, null);
                } else if (isMediaDocument(uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    Uri contentUri = null;
                    // Only the video, audio and image types map to a collection. The row is then
                    // looked up by _id, using the part after the colon.
                    switch (type) {
                        case "video":
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "image":
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                    }
                    String selection = "_id=?";
                    String[] selectionArgs = {split[1]};
                    return queryDataColumn(context, contentUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch (Exception ignored) {
        }
        // Reached after an exception or for a document URI of an unhandled kind. uri is non-null
        // here, because the null case returned earlier.
        return uri.getPath();
    }

    /**
     * This check and the two below compare the URI authority with the system providers for
     * downloads, external storage and media documents.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
