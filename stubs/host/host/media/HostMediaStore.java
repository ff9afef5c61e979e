/*
 * Robolectric host stand-in (test class path only) for the device's MediaStore provider, on top of
 * FolderMediaStore (the files of a folder): an insert makes a file RELATIVE_PATH/DISPLAY_NAME
 * under shared storage and a row for it; such a row can be opened, updated, queried by id or by
 * _data, and deleted. Every other query goes to the folder's rows.
 */
package host.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class HostMediaStore extends FolderMediaStore {
    /** Inserted rows get ids from here on, apart from the folder's rows. */
    private static final long FIRST_ID = 1_000_000;
    private static final String[] DEFAULT_COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.RELATIVE_PATH};

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = FIRST_ID;

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = values.containsKey(MediaStore.MediaColumns.DATA) ? new File(values.getAsString(MediaStore.MediaColumns.DATA))
                : new File(new File(Environment.getExternalStorageDirectory(), relative == null ? "" : relative), name);
        try {
            file.getParentFile().mkdirs();
            if (!file.exists() && !file.createNewFile()) return null;
        } catch (IOException e) {
            return null;
        }
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(idOf(uri));
        if (row == null) return super.update(uri, values, selection, selectionArgs);
        // Only the row changes: a new DISPLAY_NAME or RELATIVE_PATH does not move the file, which
        // the platform's MediaStore does.
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = rows.remove(idOf(uri));
        if (row == null) return super.delete(uri, selection, selectionArgs);
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean byData = (MediaStore.MediaColumns.DATA + "=?").equals(selection) && selectionArgs != null;
        if (idOf(uri) < FIRST_ID && !byData) return super.query(uri, projection, selection, selectionArgs, sortOrder);
        // For inserted rows, any selection other than _data=? is ignored, and so is sortOrder,
        // whereas the platform's provider applies both.
        String[] columns = projection == null ? DEFAULT_COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows.values()) {
            boolean match = byData ? selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA))
                    : row.getAsLong(MediaStore.MediaColumns._ID) == idOf(uri);
            if (!match) continue;
            File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = MediaStore.MediaColumns.SIZE.equals(columns[i]) ? Long.valueOf(file.length()) : row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return byData && cursor.getCount() == 0 ? super.query(uri, projection, selection, selectionArgs, sortOrder) : cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = rows.get(idOf(uri));
        return row == null ? super.getType(uri) : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(idOf(uri));
        if (row == null) return super.openFile(uri, mode);
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    private static long idOf(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
