/*
 * Loads audio entries from MediaStore's external audio table, newest first, and groups them into
 * folders for a picker. queryFolders builds the projection from the shared base columns plus the
 * path column for the running Android version, and lets addProjection append the duration column.
 * It then walks the cursor. Each row becomes a MediaItem and readExtras fills its duration. Rows
 * outside the mount point are dropped through isExcluded. Each kept item goes both into its
 * folder's list and into a combined list, which becomes a leading folder when any row is kept.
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

@Deprecated
public class AudioSource extends MediaSource {

    @Override
    public void addProjection(ArrayList<String> projection) {
        // readExtras reads this column with getColumnIndexOrThrow, so it must be appended here
        // before the query runs, or every row throws.
        projection.add(MediaStore.Audio.Media.DURATION);
    }

    @Override
    public void readExtras(Cursor cursor, MediaItem item) {
        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        // A value of -1 is not copied to the item, so the item keeps whatever duration it already
        // had.
        if (duration != -1) {
            item.setDuration(duration);
        }
    }

    @Override
    public ArrayList<MediaFolder> queryFolders(Context context, String mountPoint) {
        if (context == null) {
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }

        Uri contentUri = getContentUri();
        String sortOrder = getSortOrder();
        String selection = getSelection();
        String[] selectionArgs = getSelectionArgs();

        ArrayList<String> keys = new ArrayList<>();
        keys.add(MediaStore.Files.FileColumns._ID);
        keys.add(MediaStore.MediaColumns.DISPLAY_NAME);
        keys.add(MediaStore.MediaColumns.SIZE);
        keys.add(MediaStore.MediaColumns.MIME_TYPE);
        keys.add(MediaStore.MediaColumns.DATE_ADDED);
        keys.add(MediaStore.MediaColumns.DATE_MODIFIED);
        // From API 29 the folder comes from RELATIVE_PATH, and below that from the absolute DATA
        // path. Only one of the two is requested, and the loop reads the same one under the same
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            keys.add(MediaStore.MediaColumns.RELATIVE_PATH);
        } else {
            //noinspection deprecation
            keys.add(MediaStore.MediaColumns.DATA);
        }
        addProjection(keys);

        Cursor cursor = contentResolver.query(contentUri, keys.toArray(new String[keys.size()]), selection, selectionArgs, sortOrder);
        // A null cursor returns null. A query that ran but matched nothing returns an empty list
        // instead.
        if (cursor == null) {
            return null;
        }

        ArrayList<MediaFolder> folderList = new ArrayList<>();
        ArrayList<MediaItem> allList = new ArrayList<>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            // The item's Uri is the table Uri with the row id appended. For example, id 42 gives
            // the audio table Uri ending in /42.
            Uri uri = ContentUris.withAppendedId(contentUri, Long.parseLong(id));

            String data = "";
            String relativePath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
                relativePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH));
            } else {
                data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }

            String folderName = "";
            String folderPath = "";
            if (!TextUtils.isEmpty(data)) {
                String[] parentFolder = getParentFolderInfo(data);
                folderName = parentFolder[0];
                folderPath = parentFolder[1];
            }
            // This runs after the DATA branch, so a non-empty relative path would decide the
            // folder if both were set. Here only one of them is read, depending on the SDK.
            if (!TextUtils.isEmpty(relativePath)) {
                String[] dirFolder = getDirFolderInfo(relativePath);
                folderName = dirFolder[0];
                folderPath = dirFolder[1];
            }

            // Exclusion is checked only after the folder info is worked out. With the empty mount
            // point that loadFolders passes, only a DATA path outside the external storage root is
            // dropped.
            if (isExcluded(data, relativePath, mountPoint)) {
                continue;
            }

            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
            long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));

            MediaItem item = new MediaItem(uri);
            item.setDisplayName(displayName);
            item.setSize(size);
            item.setMimeType(mimeType);
            item.setDateAdded(dateAdded);
            item.setDateModified(dateModified);
            item.setData(data);
            item.setRelativePath(relativePath);

            // read extras
            readExtras(cursor, item);

            allList.add(item);

            // update folders
            MediaFolder folder = new MediaFolder();
            folder.name = folderName;
            folder.path = folderPath;

            // contains and indexOf compare with MediaFolder.equals. Whether rows with the same
            // name and path end up in one folder depends on that method.
            if (folderList.contains(folder)) {
                MediaFolder existedFolder = folderList.get(folderList.indexOf(folder));
                existedFolder.items.add(item);
            } else {
                ArrayList<MediaItem> list = new ArrayList<>();
                list.add(item);
                // A new folder gets a fresh list holding its first item. Later rows for the same
                // folder go into the stored folder, not into the new probe object.
                folder.items = list;
                folderList.add(folder);
            }
        }

        // The combined folder is added only when the query returned rows and at least one row
        // passed exclusion. It goes at index 0 with an empty path and shares the same MediaItem
        // objects as the folders.
        if (cursor.getCount() > 0 && allList.size() > 0) {
            // 所有媒体
            MediaFolder allFolder = new MediaFolder();
            allFolder.name = context.getString(R.string.recently);
            allFolder.path = "";
            allFolder.items = allList;
            folderList.add(0, allFolder);
        }

        // Closed once the loop and the combined folder are done, since each item already holds its
        // copied values.
        cursor.close();

        return folderList;
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String getSortOrder() {
        // Sorts newest first by date added. The loop keeps this order inside each folder and in
        // the combined list.
        return MediaStore.MediaColumns.DATE_ADDED + " DESC";
    }

    @Override
    public String getSelection() {
        // No filter is applied, so every row of the audio table is read and only isExcluded
        // narrows the result.
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        return null;
    }

}
