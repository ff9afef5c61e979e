/*
 * Builds one MediaItem per cursor row from the already-read common fields, plus width, height and
 * duration. Each item is kept in the list that getResult returns. The extra fields are read only
 * when their column name appears in the projection list, so the caller's projection decides which
 * ones are filled. Fields that are not listed stay 0.
 */
package app.media4;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.androidx.picker.MediaItem;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class MediaItemCollector implements Collector<MediaItem> {

    public final ArrayList<MediaItem> items;

    public MediaItemCollector() {
        items = new ArrayList<>();
    }

    @Override
    public MediaItem collect(@NonNull Cursor cursor, @NonNull ArrayList<String> projections,
                             @NonNull Uri uri, String displayName, String mimeType,
                             long size, long dateAdded, long dateModified, String data, String relativePath) {

        long duration = 0;
        int width = 0;
        int height = 0;

        // getColumnIndexOrThrow throws if a listed column is not in the cursor, so projections
        // must match the columns actually queried.
        for (String projection : projections) {
            switch (projection) {
                case MediaStore.MediaColumns.WIDTH:
                    width = cursor.getInt(cursor.getColumnIndexOrThrow(projection));
                    break;
                case MediaStore.MediaColumns.HEIGHT:
                    height = cursor.getInt(cursor.getColumnIndexOrThrow(projection));
                    break;
                case MediaStore.Video.VideoColumns.DURATION:
                    // Duration is read only on API 29 and above. On older versions it stays 0 even
                    // when the column was requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
                        duration = cursor.getLong(cursor.getColumnIndexOrThrow(projection));
                    }
                    break;
                default:
                    break;
            }
        }

        MediaItem item = new MediaItem(uri);
        item.setDisplayName(displayName);
        item.setSize(size);
        item.setMimeType(mimeType);
        item.setDateAdded(dateAdded);
        item.setDateModified(dateModified);
        item.setData(data);
        item.setRelativePath(relativePath);
        item.setWidth(width);
        item.setHeight(height);
        item.setDuration(duration);

        // Each call appends to the same list, so reusing one collector for two queries mixes their
        // items.
        items.add(item);
        return item;
    }

    @Override
    public ArrayList<MediaItem> getResult() {
        return items;
    }

}
