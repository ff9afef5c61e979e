/*
 * Converts a media Uri to a file path and a file back to a media Uri, using MediaStore where
 * possible. Errors from the content resolver are swallowed. getPath then returns null, and resolve
 * returns a plain file Uri.
 */
package uripath;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Between media Uris and file paths.
 */
public final class UriPathResolver {
    private UriPathResolver() {
    }

    /** The file path of a file Uri, or the DATA column of a content Uri; null when unknown. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // For a file Uri the path is taken from the Uri itself, with no lookup.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        // Schemes other than file and content, such as http, return null.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) return null;
        // Only the first row's DATA value is used. A RuntimeException from the query, for example
        // SecurityException, falls through to null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    /** The MediaStore Uri of a file when MediaStore knows it, else its file Uri. */
    public static Uri resolve(Context context, File file) {
        // The external Files table is searched by exact absolute path, so any other spelling of
        // the path misses.
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            // The row id is appended to the table Uri; for example id 42 gives the Files table Uri
            // ending in /42.
            if (cursor != null && cursor.moveToFirst()) return Uri.withAppendedPath(files, String.valueOf(cursor.getLong(0)));
        } catch (RuntimeException ignored) {
        }
        // The fallback is a plain file Uri, whether the file is unknown to MediaStore or the query
        // failed.
        return Uri.fromFile(file);
    }
}
