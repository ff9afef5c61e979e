/*
 * Queries the MediaStore video table for MP4 rows and turns them into media items grouped by
 * folder. queryFolders builds a projection from shared columns plus a path column chosen by SDK
 * level, then lets addProjection append width, height and duration. It walks the cursor: each
 * row's path yields a folder name and directory, rows that isExcluded flags are skipped,
 * readExtras fills the added columns, and items are merged into equal folders. A leading folder
 * holding every accepted item is inserted at index 0. The query arguments come from getContentUri,
 * getSortOrder, getSelection and getSelectionArgs.
 */
package app.media4;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.androidx.R;
import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;

import java.util.ArrayList;

/**
 * {@link MediaSource} for {@link MediaStore.Video}.
 */
@Deprecated
public class LegacyVideoSource extends MediaSource {

    /**
     * Supplies the three columns that readExtras reads by name; queryFolders calls it before
     * querying, so dropping one here makes getColumnIndexOrThrow in readExtras throw.
     */
    @Override
    public void addProjection(ArrayList<String> projection) {
        projection.add(MediaStore.Video.Media.WIDTH);
        projection.add(MediaStore.Video.Media.HEIGHT);
        projection.add(MediaStore.Video.Media.DURATION);
    }

    @Override
    public void readExtras(Cursor cursor, MediaItem item) {
        // Columns are looked up by name on the cursor's current row, so the cursor must already be
        // positioned by moveToNext.
        int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        item.setWidth(width);
        item.setHeight(height);
        // A duration of -1 leaves the item's duration unset; any other value, including 0, is
        // stored.
        if (duration != -1)
            item.setDuration(duration);
    }

    @Override
    public ArrayList<MediaFolder> queryFolders(Context context, String folderPath) {
        // A missing context, resolver or cursor yields null rather than an empty list, so callers
        // must handle null.
        if (context == null)
            return null;

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null)
            return null;

        Uri contentUri = getContentUri();
        String sortOrder = getSortOrder();
        String selection = getSelection();
        String[] selectionArgs = getSelectionArgs();

        int version = Build.VERSION.SDK_INT;

        ArrayList<String> list = new ArrayList<String>();
        list.add(MediaStore.Video.Media._ID);
        list.add(MediaStore.Video.Media.DISPLAY_NAME);
        list.add(MediaStore.Video.Media.SIZE);
        list.add(MediaStore.Video.Media.MIME_TYPE);
        list.add(MediaStore.Video.Media.DATE_ADDED);
        list.add(MediaStore.Video.Media.DATE_MODIFIED);
        // From Q on, the relative path column is requested instead of DATA; the row loop below
        // reads whichever column this branch added.
        if (version >= Build.VERSION_CODES.Q) {
            list.add(MediaStore.Video.Media.RELATIVE_PATH);
        } else {
            list.add(MediaStore.Video.Media.DATA);
        }

        addProjection(list);

        final Cursor cursor = resolver.query(contentUri,
                list.toArray(new String[list.size()]),
                selection,
                selectionArgs,
                sortOrder);
        if (cursor == null)
            return null;

        ArrayList<MediaFolder> result = new ArrayList<>();

        ArrayList<MediaItem> all = new ArrayList<>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
            Uri uri = ContentUris.withAppendedId(contentUri, Long.parseLong(id));

            // Only one of data and dir is read per row, so at most one of the two folder lookups
            // below runs. A null or empty path leaves the folder name and directory as "", and
            // such rows share one folder with those values.
            String data = "";
            String dir = "";
            String folderName = "";
            String folderDir = "";
            if (version >= Build.VERSION_CODES.Q) {
                dir = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RELATIVE_PATH));
            } else {
                data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            }
            if (!TextUtils.isEmpty(data)) {
                String[] folder = getParentFolderInfo(data);
                folderName = folder[0];
                folderDir = folder[1];
            }
            if (!TextUtils.isEmpty(dir)) {
                String[] folder = getDirFolderInfo(dir);
                folderName = folder[0];
                folderDir = folder[1];
            }
            // The exclusion check sees the raw path values and runs before the remaining columns
            // are read.
            if (isExcluded(data, dir, folderPath))
                continue;

            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
            String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
            long addTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
            long modifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));

            MediaItem item = new MediaItem(uri);
            item.setName(name);
            item.setSize(size);
            item.setMime(mime);
            item.setDateAdded(addTime);
            item.setDateModified(modifyTime);
            item.setData(data);
            item.setDir(dir);
            readExtras(cursor, item);
            all.add(item);

            // Group items by their folder; an equal folder already in the list receives the item.
            MediaFolder folder = new MediaFolder();
            folder.name = folderName;
            folder.path = folderDir;
            // Folders are found by a linear search over equality, so each row costs one scan of
            // the folders built so far.
            if (result.contains(folder)) {
                MediaFolder existingFolder = result.get(result.indexOf(folder));
                existingFolder.items.add(item);
            } else {
                ArrayList<MediaItem> itemList = new ArrayList<>();
                itemList.add(item);
                folder.items = itemList;
                result.add(folder);
            }
        }

        // The all-items folder is added only when at least one row survived exclusion; its title
        // comes from a string resource and its path is "".
        if (cursor.getCount() > 0 && all.size() > 0) {
            MediaFolder allFolder = new MediaFolder();
            allFolder.name = context.getString(R.string.recently);
            allFolder.path = "";
            allFolder.items = all;
            result.add(0, allFolder);
        }
        cursor.close();

        return result;
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String getSortOrder() {
        // Newest additions come first, and the items inside each folder keep that order.
        return MediaStore.Video.Media.DATE_ADDED + " DESC";
    }

    @Override
    public String getSelection() {
        // The selection binds a single MIME value, so only rows whose type equals the one argument
        // below are returned.
        return MediaStore.Video.Media.MIME_TYPE + "=?";
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{"video/mp4"};
    }


}
