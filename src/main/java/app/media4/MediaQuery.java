/*
 * Builds and runs a MediaStore query over one content URI, passing each accepted row to a
 * Collector that assembles the result. The Builder gathers the resolver, URI, selection, sort
 * order (newest modified first by default), MIME filters, extra columns and a folder path. Its
 * queryUris, queryItems, query and queryFolders methods each build a fresh MediaQuery and call
 * runQuery. query picks the path column by SDK level, adds type-specific extra columns, filters
 * rows by MIME type and folder, and hands the remaining values to the collector. The uri field is
 * the only mutable one, and query fills it with the images URI when it is null.
 */
package app.media4;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.androidx.AndroidUtils;
import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;


import app.media3.MediaStoreUris;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MediaQuery {
    /**
     * Ready-made sort orders, both newest first; the Builder starts with the date-modified one.
     */
    public static final String SORT_BY_DATE_MODIFIED = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
    public static final String SORT_BY_DATE_ADDED = MediaStore.MediaColumns.DATE_ADDED + " DESC";
    @NonNull
    public final ContentResolver resolver;
    @Nullable
    public final String selection;
    @Nullable
    public final String[] selectionArgs;
    @Nullable
    public final String sortOrder;
    @Nullable
    public final String[] includeMimeTypes;
    @Nullable
    public final String[] excludeMimeTypes;
    @Nullable
    public final String[] extraColumns;
    @Nullable
    public final String folderPath;
    /**
     * Not final because query replaces a null value with the images URI, so a reused instance
     * keeps that URI.
     */
    @Nullable
    public Uri uri;

    /**
     * Returns a raw list, so the element type the caller receives is unchecked.
     */
    public static ArrayList runQuery(MediaQuery query, Collector collector) {
        return query.query(collector);
    }

    // Accepts every row when no folder is set, otherwise only rows whose absolute or relative path lies under it.
    public boolean matchesFolder(@Nullable String data, @Nullable String path, @Nullable String folderPath) {
        if (TextUtils.isEmpty(folderPath))
            return true;
        // Matching is a plain string prefix on external storage root + separator + folderPath; for
        // example, folderPath DCIM/Cam also accepts files under DCIM/Camera.
        if (data != null && data.length() > 0) {
            if (data.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderPath))
                return true;
        }
        // A relative path is compared to folderPath directly, without the storage root.
        if (path != null && path.length() > 0) {
            return path.startsWith(folderPath);
        }
        return false;
    }

    @NonNull
    public final <T> ArrayList<T> query(Collector<T> collector) {
        boolean isQ = AndroidUtils.isAtLeastQ();
        boolean isR = AndroidUtils.isAtLeastR();
        ArrayList<String> list = new ArrayList<String>();
        list.add(MediaStore.MediaColumns._ID);
        list.add(MediaStore.MediaColumns.DISPLAY_NAME);
        list.add(MediaStore.MediaColumns.SIZE);
        list.add(MediaStore.MediaColumns.MIME_TYPE);
        list.add(MediaStore.MediaColumns.DATE_ADDED);
        list.add(MediaStore.MediaColumns.DATE_MODIFIED);
        // Only Q without R requests RELATIVE_PATH; R and later, and versions before Q, request
        // DATA. The row loop reads the same column by the same test.
        if (isQ) {
            if (isR) {
                list.add(MediaStore.MediaColumns.DATA);
            } else {
                list.add(MediaStore.MediaColumns.RELATIVE_PATH);
            }
        } else {
            list.add(MediaStore.MediaColumns.DATA);
        }

        if (uri == null)
            uri = MediaStoreUris.INSTANCE.getImagesUri();
        ArrayList<String> extras = new ArrayList<>();
        // URIs are compared by their string form. Images and videos get width and height, and
        // video and audio get duration only from Q on.
        if (uri.toString().equals(MediaStoreUris.INSTANCE.getImagesUri().toString())) {
            extras.add(MediaStore.Images.Media.WIDTH);
            extras.add(MediaStore.Images.Media.HEIGHT);
        } else if (uri.toString().equals(MediaStoreUris.INSTANCE.getVideosUri().toString())) {
            extras.add(MediaStore.Images.Media.WIDTH);
            extras.add(MediaStore.Images.Media.HEIGHT);
            if (isQ)
                extras.add(MediaStore.Video.Media.DURATION);
        } else if (uri.toString().equals(MediaStoreUris.INSTANCE.getAudioUri().toString())) {
            if (isQ)
                extras.add(MediaStore.Video.Media.DURATION);
        }
        // Caller columns are appended to extras, and addDistinct keeps a column from being
        // projected twice; extras itself may still hold duplicates when it is passed to the
        // collector.
        if (this.extraColumns != null)
            extras.addAll(Arrays.asList(this.extraColumns));
        addDistinct(list, extras);

        Cursor cursor = resolver.query(uri,
                list.toArray(new String[list.size()]),
                selection,
                selectionArgs,
                sortOrder);
        // A null cursor returns an empty list, and the collector is never consulted.
        if (cursor == null)
            return new ArrayList<>();

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));

            // Exclusions win over inclusions. The include list applies only when it is non-empty;
            // because a null or empty MIME type never matches, such rows are dropped whenever an
            // include list is set.
            if (containsIgnoreCase(excludeMimeTypes, mimeType))
                continue;
            if (includeMimeTypes != null && includeMimeTypes.length > 0)
                if (!containsIgnoreCase(includeMimeTypes, mimeType))
                    continue;

            String data = "";
            String path = "";
            if (isQ) {
                if (!isR)
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH));
                else
                    data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            } else {
                data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            // The folder filter runs after the MIME filters and uses whichever of data or path was
            // read for this SDK level.
            if (!matchesFolder(data, path, folderPath))
                continue;


            Uri contentUri = ContentUris.withAppendedId(uri, Long.parseLong(id));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
            long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
            // The collector receives the cursor still on this row, along with the extras list, so
            // it can read the extra columns itself.
            collector.collect(cursor, extras, contentUri, name, mimeType, size, dateAdded, dateModified, data, path);
        }
        // The result is taken before the cursor is closed, so a collector can still read from it
        // inside getResult.
        ArrayList<T> result = collector.getResult();
        cursor.close();
        return result;
    }

    /**
     * Returns false for a null or empty value or a null or empty array; otherwise the comparison
     * ignores case, so IMAGE/JPEG matches image/jpeg.
     */
    public final boolean containsIgnoreCase(@Nullable String[] mediaTypes, @Nullable String value) {
        if (value != null && value.length() != 0) {
            if (mediaTypes != null && mediaTypes.length > 0) {
                for (String item : mediaTypes) {
                    if (value.equalsIgnoreCase(item))
                        return true;
                }
            }

        }
        return false;
    }

    /**
     * Appends entries of list2 to list1 in order, skipping any already present, including
     * duplicates within list2 itself.
     */
    public void addDistinct(ArrayList<String> list1, ArrayList<String> list2) {
        for (String s : list2) {
            if (!list1.contains(s)) {
                list1.add(s);
            }
        }
    }

    /**
     * Arrays are assigned, not copied, so later changes to a caller's array show up in this query.
     */
    public MediaQuery(Builder builder) {
        this.resolver = builder.resolver;
        this.uri = builder.uri;
        this.sortOrder = builder.sortOrder;
        this.selection = builder.selection;
        this.selectionArgs = builder.selectionArgs;
        this.includeMimeTypes = builder.includeMimeTypes;
        this.excludeMimeTypes = builder.excludeMimeTypes;
        this.folderPath = builder.folderPath;
        this.extraColumns = builder.extraColumns;
    }


    public static class Builder {
        public ContentResolver resolver;
        public String selection;
        public String[] selectionArgs;
        /**
         * Defaults to newest-modified first; passing null to sortOrder leaves the order to the
         * provider.
         */
        public String sortOrder = SORT_BY_DATE_MODIFIED;
        public Uri uri;
        public String folderPath;
        public String[] includeMimeTypes;
        public String[] excludeMimeTypes;
        public String[] extraColumns;

        public Builder(ContentResolver resolver) {
            this.resolver = resolver;
        }

        public Builder uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder selection(String selection, String[] selectionArgs) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            return this;
        }

        public Builder sortOrder(String order) {
            this.sortOrder = order;
            return this;
        }

        public Builder excludeMimeTypes(String[] mimeTypes) {
            this.excludeMimeTypes = mimeTypes;
            return this;
        }

        public Builder extraColumns(String[] columns) {
            this.extraColumns = columns;
            return this;
        }

        public Builder includeMimeTypes(String[] mimeTypes) {
            this.includeMimeTypes = mimeTypes;
            return this;
        }

        public Builder images() {
            this.uri = MediaStoreUris.INSTANCE.getImagesUri();
            return this;
        }

        public Builder videos() {
            this.uri = MediaStoreUris.INSTANCE.getVideosUri();
            return this;
        }

        public Builder audio() {
            this.uri = MediaStoreUris.INSTANCE.getAudioUri();
            return this;
        }

        /**
         * The Downloads collection exists only from Q on, so this method must not be called on
         * older devices.
         */
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public Builder downloads() {
            this.uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            return this;
        }

        /**
         * Each query method builds a new MediaQuery, so the builder can be run again; defaulting
         * the URI inside query does not change the builder's uri.
         */
        public ArrayList<Uri> queryUris() {
            return runQuery(new MediaQuery(this), new UriCollector());
        }

        public ArrayList<MediaItem> queryItems() {
            return runQuery(new MediaQuery(this), new MediaItemCollector());
        }

        public <T> ArrayList<T> query(Collector<T> collector) {
            return runQuery(new MediaQuery(this), collector);
        }

        public Builder folderPath(String path) {
            this.folderPath = path;
            return this;
        }

        /**
         * Runs a FolderCollector, then prepends a folder holding the collector's full item list,
         * titled allMediaTitle or Recently when the title is null or empty. No such folder is
         * added when no rows matched.
         */
        public ArrayList<MediaFolder> queryFolders(@Nullable String allMediaTitle) {
            FolderCollector collector = new FolderCollector();
            ArrayList<MediaFolder> folders = runQuery(new MediaQuery(this), collector);
            ArrayList<MediaItem> items = collector.getItems();
            if (items.size() > 0) {
                MediaFolder folder = new MediaFolder();
                folder.name = TextUtils.isEmpty(allMediaTitle) ? "Recently" : allMediaTitle;
                folder.path = "";
                folder.items = items;
                folders.add(0, folder);
            }
            return folders;
        }
    }
}
