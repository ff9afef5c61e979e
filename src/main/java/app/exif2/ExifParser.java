package app.exif2;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.NonNull;
import app.exif.ExifData;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * An interface to allow loading exif data.
 */
public interface ExifParser {
    /**
     * Parse and load exif data from the FileDescriptor.
     *
     * @param fd    fd to read from.
     * @return loaded exif data (or <code>null</code> if failed)
     */
    ExifData loadFromFileDescriptor(@NonNull FileDescriptor fd);

    /**
     * Parse and load exif data from the specified file.
     *
     * @param filePath a valid file path to read from.
     * @return loaded exif data (or <code>null</code> if failed)
     */
    ExifData loadFromPath(@NonNull String filePath);

    /**
     * Parse and load exif data from the {@link ContentResolver} by uri.
     *
     * @param contentResolver a {@link ContentResolver} to obtain an {@link InputStream} for uri.
     * @param uri    of the data to read from.
     * @return loaded exif data (or <code>null</code> if failed)
     */
    ExifData loadFromUri(@NonNull ContentResolver contentResolver, @NonNull Uri uri);

    /**
     * Parse and load exif data from the {@link InputStream}.
     *
     * @param inputStream to read from.
     * @return loaded exif data (or <code>null</code> if failed)
     */
    ExifData loadFromStream(@NonNull InputStream inputStream);
}
