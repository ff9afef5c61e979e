/*
 * Collector that keeps only the content URI of each row MediaQuery passes to it, in cursor order,
 * and returns that same list from getResult; all other column values are ignored.
 */
package app.media4;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class UriCollector implements Collector<Uri> {
    /**
     * getResult returns this list itself, so reusing one collector across queries accumulates URIs
     * from all of them.
     */
    public final ArrayList<Uri> uris = new ArrayList<>();

    @Override
    public Uri collect(@NonNull Cursor cursor,
                       @NonNull ArrayList<String> columns,
                       @NonNull Uri uri,
                       String name,
                       String mimeType,
                       long size,
                       long dateAdded,
                       long dateModified,
                       String data,
                       String relativePath) {
        uris.add(uri);
        return uri;
    }

    @Override
    public ArrayList<Uri> getResult() {
        return uris;
    }
}
