/*
 * Builds asset Uris and reads what a content Uri's provider knows about a media item. The
 * provider's columns are read first. MediaMetadataRetriever is used only to fill in a duration the
 * provider did not give. Columns that are missing or null are read as null or 0, so one
 * MediaUriInfo type serves both MediaStore and other providers.
 */
package app.assets;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.androidx.media.MediaUriInfo;

/**
 * Paths of the files bundled under src/main/assets.
 */
public final class AssetPaths {
    public static final String ASSET_ROOT = "file:///android_asset/";

    private AssetPaths() {
    }

    /** The Uri a WebView loads for the asset at the given relative path. */
    public static Uri resolve(String assetPath) {
        return Uri.parse(ASSET_ROOT + assetPath);
    }

    /** MediaStore collection of videos on external storage. */
    public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * The MIME type comes from the resolver and may be null, in which case the retriever fallback
     * below is skipped.
     */
    public static MediaUriInfo queryMediaInfo(Context context, Uri uri) {
        return queryMediaInfo(context, uri, context.getContentResolver().getType(uri));
    }

    /**
     * Reads the columns the provider of the Uri holds (name, size, path, dates, and for
     * MediaStore also duration and size in pixels). An audio or video Uri whose provider gives no
     * duration is read with MediaMetadataRetriever. Null when the Uri cannot be queried.
     */
    public static MediaUriInfo queryMediaInfo(Context context, Uri uri, String mimeType) {
        MediaUriInfo info = new MediaUriInfo();
        // A null projection returns every column, which is why each read goes through readString
        // or readLong; they tolerate the columns a provider lacks.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A provider that returns no cursor or no row makes the whole result null, not an
            // empty MediaUriInfo.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            info.displayName = readString(cursor, OpenableColumns.DISPLAY_NAME);
            info.size = readLong(cursor, OpenableColumns.SIZE);
            info.data = readString(cursor, MediaStore.MediaColumns.DATA);
            info.relativePath = readString(cursor, MediaStore.MediaColumns.RELATIVE_PATH);
            info.duration = readLong(cursor, MediaStore.MediaColumns.DURATION);
            info.dateAdded = readLong(cursor, MediaStore.MediaColumns.DATE_ADDED);
            info.dateModified = readLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED);
            info.dateTaken = readLong(cursor, MediaStore.MediaColumns.DATE_TAKEN);
            info.width = (int) readLong(cursor, MediaStore.MediaColumns.WIDTH);
            info.height = (int) readLong(cursor, MediaStore.MediaColumns.HEIGHT);
            info.rotate = (int) readLong(cursor, MediaStore.MediaColumns.ORIENTATION);
        } catch (RuntimeException e) {
            // Any runtime failure of the query, such as a missing permission or an unknown Uri,
            // also yields null.
            return null;
        }
        // The retriever runs only when the provider gave no positive duration and the type starts
        // with "audio" or "video".
        if (info.duration <= 0 && mimeType != null && (mimeType.startsWith("audio") || mimeType.startsWith("video"))) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Frame size and rotation are overwritten only when the provider gave no width;
                // for audio the retriever's null values parse to 0.
                if (info.width <= 0) {
                    info.width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    info.height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    info.rotate = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                }
            } catch (RuntimeException e) {
                // no metadata: the duration stays unknown
            } finally {
                // Release is attempted even after a failed setDataSource, and its own exceptions
                // are ignored so the partly filled info is still returned.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return info;
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks; that case and a SQL NULL both give
     * null.
     */
    private static String readString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Missing or NULL columns read as 0, which the duration check above treats as unknown.
     */
    private static long readLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /**
     * Null or non-numeric metadata parses to 0 instead of throwing.
     */
    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
