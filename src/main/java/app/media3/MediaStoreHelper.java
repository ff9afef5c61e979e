/*
 * Builds output locations and publishes finished files to MediaStore. getDirectoryPath gives a
 * relative path from Q on and an absolute one before. buildFilePath resolves such a directory to a
 * file path and creates its folder. copyToMediaStore inserts a pending entry in the collection
 * that matches the file's MIME type, copies the bytes, and publishes it. A failed copy removes the
 * entry.
 */
package app.media3;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.exif.MimeTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Paths of the app's output folders and publishing of files through MediaStore.
 */
public final class MediaStoreHelper {
    private MediaStoreHelper() {
    }

    /**
     * From Android Q on, the MediaStore relative path "type/folder" (e.g. "DCIM/VideoMusicEditor");
     * before, the absolute path of that folder in shared storage.
     */
    public static String getDirectoryPath(String type, String folder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The relative form is what MediaStore's RELATIVE_PATH column takes; it is not a file
            // path on disk.
            return type + File.separator + folder;
        }
        return new File(Environment.getExternalStoragePublicDirectory(type), folder).getAbsolutePath();
    }

    /**
     * The absolute path of name in directory (relative directories are taken from shared storage);
     * from API level minSdk on, the directory is created when missing.
     */
    public static String buildFilePath(String directory, String name, int minSdk) {
        File file = new File(FilePaths.resolvePath(directory, name));
        File dir = file.getParentFile();
        // The folder is created only on API levels at or above minSdk; a failed mkdirs is only
        // logged, and the path is still returned.
        if (Build.VERSION.SDK_INT >= minSdk && dir != null && !dir.exists() && !dir.mkdirs()) {
            AppLogger.error("MediaStoreHelper --> create folder failed: " + dir);
        }
        return file.getAbsolutePath();
    }

    /**
     * Same result as buildFilePath for every argument.
     */
    public static String buildMediaPath(String directory, String name, int minSdk) {
        return buildFilePath(directory, name, minSdk);
    }

    /** The MediaStore collection that holds files of this MIME type. */
    public static Uri collectionOf(String mimeType) {
        // A type that is none of video, audio or image goes to the generic external Files
        // collection.
        if (MimeTypes.isVideo(mimeType)) return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (MimeTypes.isAudio(mimeType)) return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (MimeTypes.isImage(mimeType)) return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * Adds a MediaStore entry named displayName in directory and copies file into it. Returns its
     * Uri, or null when the entry cannot be made or written.
     */
    public static Uri copyToMediaStore(ContentResolver resolver, File file, String directory, String displayName) {
        // The values, including the MIME type that picks the collection, come from MediaValues;
        // when it gives none, nothing is inserted.
        ContentValues values = MediaValues.buildMediaValues(file, directory, displayName, null);
        if (values == null) return null;
        Uri uri = resolver.insert(collectionOf(values.getAsString(MediaStore.MediaColumns.MIME_TYPE)), values);
        if (uri == null) {
            AppLogger.error("MediaStoreHelper --> insert failed: " + displayName);
            return null;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            // The 64 KiB buffer is copied until read returns no more bytes; both streams close on
            // leaving the try block.
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (Exception e) {
            AppLogger.error("MediaStoreHelper --> copy failed: " + e);
            // The inserted row is deleted on a failed copy, so no empty or partial entry stays in
            // MediaStore.
            resolver.delete(uri, null, null);
            return null;
        }
        // From Q on the entry is published by setting IS_PENDING to 0 once the bytes are written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues published = new ContentValues();
            published.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, published, null, null);
        }
        return uri;
    }
}
