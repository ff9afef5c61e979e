/*
 * Contract for turning one MediaStore cursor row, with its common fields already read, into a T
 * and collecting the results.
 */
package app.media4;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public interface Collector<T> {

    T collect(@NonNull Cursor cursor, @NonNull ArrayList<String> projections, @NonNull Uri uri, String displayName,
              String mimeType, long size, long dateAdded, long dateModified, String data, String relativePath);

    ArrayList<T> getResult();

}
