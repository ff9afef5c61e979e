/*
 * Loads images from MediaStore's external images table, newest first, and groups them into
 * folders. It has three modes: all images, all but GIFs, or only GIFs. queryWithMode records the
 * mode and sets the MIME filter, which getSelection and getSelectionArgs turn into a "mime_type=?"
 * clause, and queryImages then runs the query. Columns are read by their position in the
 * projection list, through readers that fall back to 0 or "" for absent columns. Each item goes
 * into its folder and into a combined folder placed first; queryFolders uses all-images mode and
 * does not apply its mount point.
 */
package app.media4;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.media3.AppLogger;

import com.androidx.AndroidUtils;
import com.androidx.R;
import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;

import java.util.ArrayList;

@Deprecated
public class ImageSource extends MediaSource {

    public final static int MODE_ALL = 0; // 全部
    public final static int MODE_NO_GIF = 1; // 排除GIF
    public final static int MODE_GIF = 2; // 仅查询GIF

    /**
     * Filter used by getSelection and getSelectionArgs. An empty value means no selection clause
     * at all.
     */
    public String mimeType = "";
    /**
     * Read by queryImages for the no-GIF check, and set by queryWithMode before each query.
     */
    public int mode;

    @Override
    public void addProjection(ArrayList<String> projection) {

    }

    @Override
    public void readExtras(Cursor cursor, MediaItem item) {

    }

    @Override
    public ArrayList<MediaFolder> queryFolders(Context context, String mountPoint) {
        // Goes straight to all-images mode. The mount point is not passed on.
        return queryWithMode(context, MODE_ALL);
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String getSortOrder() {
        return MediaStore.MediaColumns.DATE_ADDED + " DESC";
    }

    @Override
    public String getSelection() {
        // For example, "image/gif" gives the selection "mime_type=?" with args {"image/gif"}, and
        // ContentResolver binds the arg in place of the ?.
        return TextUtils.isEmpty(mimeType) ? null : MediaStore.MediaColumns.MIME_TYPE + "=?";
    }

    @Override
    public String[] getSelectionArgs() {
        return TextUtils.isEmpty(mimeType) ? null : new String[]{mimeType};
    }

    /**
     * The three readers return a default (0, 0L or "") in two cases: when the column index is -1,
     * which indexOf gives for a column not in the projection, or when the cursor read throws. In
     * the second case the exception is printed and the loop goes on.
     */
    public int readInt(Cursor cursor, int columnIndex) {
        int result = 0;

        if (columnIndex >= 0) {
            try {
                result = cursor.getInt(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public Long readLong(Cursor cursor, int columnIndex) {
        long result = 0L;

        if (columnIndex >= 0) {
            try {
                result = cursor.getLong(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public String readString(Cursor cursor, int columnIndex) {
        String result = "";

        if (columnIndex >= 0) {
            try {
                result = cursor.getString(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public boolean isGif(String displayName, String mimeType) {
        final String suffix = ".gif";
        // Decides by a ".gif" ending on the name, ignoring case, so "A.GIF" matches. The mimeType
        // argument is not consulted.
        return (!TextUtils.isEmpty(displayName) && displayName.toLowerCase().endsWith(suffix));
    }

    public final ArrayList<MediaFolder> queryImages(Context context) {
        if (context == null) {
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }

        // These two flags pick the path column. Before Q, DATA is requested. On Q, DATA or
        // RELATIVE_PATH is requested as hasDataColumn says.
        boolean isQ = AndroidUtils.isQ();
        boolean hasDataColumn = AndroidUtils.hasDataColumn();
        Uri contentUri = getContentUri();
        String sortOrder = getSortOrder();
        String selection = getSelection();
        String[] selectionArgs = getSelectionArgs();

        ArrayList<String> keys = new ArrayList<>();
        keys.add(MediaStore.MediaColumns._ID);
        keys.add(MediaStore.MediaColumns.DISPLAY_NAME);
        keys.add(MediaStore.MediaColumns.SIZE);
        keys.add(MediaStore.MediaColumns.MIME_TYPE);
        keys.add(MediaStore.MediaColumns.DATE_ADDED);
        keys.add(MediaStore.MediaColumns.DATE_MODIFIED);
        if (isQ) {
            if (hasDataColumn) {
                keys.add(MediaStore.MediaColumns.DATA);
            } else {
                keys.add(MediaStore.MediaColumns.RELATIVE_PATH);
            }
        } else {
            //noinspection deprecation
            keys.add(MediaStore.MediaColumns.DATA);
        }

        keys.add(MediaStore.MediaColumns.WIDTH);
        keys.add(MediaStore.MediaColumns.HEIGHT);

        addProjection(keys);

        // Each index is a position in keys, which matches the cursor's columns because keys is
        // passed as the projection in this order. addProjection only appends, so earlier positions
        // stay the same. A column that was not requested, such as RELATIVE_PATH when DATA was
        // chosen, gets -1.
        int columnIndexId = keys.indexOf(MediaStore.MediaColumns._ID);
        int columnIndexDisplayName = keys.indexOf(MediaStore.MediaColumns.DISPLAY_NAME);
        int columnIndexSize = keys.indexOf(MediaStore.MediaColumns.SIZE);
        int columnIndexMimeType = keys.indexOf(MediaStore.MediaColumns.MIME_TYPE);
        int columnIndexDateAdded = keys.indexOf(MediaStore.MediaColumns.DATE_ADDED);
        int columnIndexDateModified = keys.indexOf(MediaStore.MediaColumns.DATE_MODIFIED);
        int columnIndexData = keys.indexOf(MediaStore.MediaColumns.DATA);
        int columnIndexRelativePath = keys.indexOf(MediaStore.MediaColumns.RELATIVE_PATH);
        int columnIndexWidth = keys.indexOf(MediaStore.MediaColumns.WIDTH);
        int columnIndexHeight = keys.indexOf(MediaStore.MediaColumns.HEIGHT);

        // A null cursor returns null. A query that ran but matched nothing returns an empty list
        // instead.
        Cursor cursor = contentResolver.query(contentUri, keys.toArray(new String[keys.size()]), selection, selectionArgs, sortOrder);
        if (cursor == null) {
            return null;
        }

        ArrayList<MediaFolder> folderList = new ArrayList<>();
        ArrayList<MediaItem> allList = new ArrayList<>();
        while (cursor.moveToNext()) {
            String id = readString(cursor, columnIndexId);
            String displayName = readString(cursor, columnIndexDisplayName);
            // This local is the row's own type and shadows the filter field of the same name.
            String mimeType = readString(cursor, columnIndexMimeType);
            Uri uri = ContentUris.withAppendedId(contentUri, Long.parseLong(id));

            // In no-GIF mode, GIFs are dropped here in the loop. GIF-only mode filters inside the
            // query itself.
            if (mode == MODE_NO_GIF && isGif(displayName, mimeType)) {
                continue;
            }

            String data = "";
            String relativePath = "";
            if (isQ) {
                if (hasDataColumn) {
                    data = readString(cursor, columnIndexData);
                } else {
                    relativePath = readString(cursor, columnIndexRelativePath);
                }
            } else {
                data = readString(cursor, columnIndexData);
            }

            String folderName = "";
            String folderPath = "";
            if (!TextUtils.isEmpty(data)) {
                String[] parentFolder = getParentFolderInfo(data);
                folderName = parentFolder[0];
                folderPath = parentFolder[1];
            }
            // A non-empty relative path overrides folder info taken from DATA. Only one of the two
            // is read per row.
            if (!TextUtils.isEmpty(relativePath)) {
                String[] dirFolder = getDirFolderInfo(relativePath);
                folderName = dirFolder[0];
                folderPath = dirFolder[1];
            }

            MediaItem item = new MediaItem(uri);
            long size = readLong(cursor, columnIndexSize);
            long dateAdded = readLong(cursor, columnIndexDateAdded);
            long dateModified = readLong(cursor, columnIndexDateModified);

            item.setDisplayName(displayName);
            item.setSize(size);
            item.setMimeType(mimeType);
            item.setDateAdded(dateAdded);
            item.setDateModified(dateModified);
            item.setData(data);
            item.setRelativePath(relativePath);

            // Width and height are always requested, so these indexes exist. A failed read leaves
            // 0.
            int width = readInt(cursor, columnIndexWidth);
            int height = readInt(cursor, columnIndexHeight);
            item.setWidth(width);
            item.setHeight(height);

            allList.add(item);

            // update folderList
            MediaFolder folder = new MediaFolder();
            folder.name = folderName;// 文件夹名称
            folder.path = folderPath;// 文件夹路径

            // indexOf uses MediaFolder.equals to find a folder with the same name and path. A
            // result of -1 stores a new folder holding this first item.
            int index = folderList.indexOf(folder);
            if (index == -1) {
                // 当前folder不存在
                ArrayList<MediaItem> list = new ArrayList<>();
                list.add(item);
                folder.items = list;
                folderList.add(folder);
            } else {
                // 当前folder存在
                MediaFolder existedFolder = folderList.get(index);
                existedFolder.items.add(item);
            }
        }

        // The combined folder is named from the "recently" string and has an empty path. It goes
        // to index 0, shares the item objects with the folders, and is skipped when no row was
        // read.
        if (cursor.getCount() > 0 && allList.size() > 0) {
            // 所有媒体
            MediaFolder allFolder = new MediaFolder();
            allFolder.name = context.getString(R.string.recently);
            allFolder.path = "";
            allFolder.items = allList;
            folderList.add(0, allFolder);
            AppLogger.log("all items: " + allList.size());
        }

        cursor.close();

        return folderList;
    }

    public ArrayList<MediaFolder> queryWithMode(Context context, int mode) {
        this.mode = mode;
        // Only modes 0 to 2 are valid. Any other value returns null without running a query.
        if (mode < MODE_ALL || mode > MODE_GIF) {
            return null;
        }

        // Only MODE_GIF sets the filter. Other modes clear it, so an earlier GIF query does not
        // narrow them.
        if (mode == MODE_GIF) {
            mimeType = "image/gif";
        } else {
            mimeType = "";
        }

        return queryImages(context);
    }

}
