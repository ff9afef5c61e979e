/*
 * Robolectric host stand-in (test class path only) for the device's MediaStore: the files of one
 * folder, described by Debian's ffprobe, answer the app's video and audio queries.
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Host stand-in (Robolectric only) for the device's MediaStore: the "media" provider answers the
 * video and audio queries of the app (content://media/external/{video,audio}/media and single
 * items) from the files under one folder. Whether a file is a video or an audio file, its
 * duration and its size in pixels are read with Debian's ffprobe. It also tells Robolectric's
 * MediaPlayer the duration of each item, so the app can play them.
 */
public class FolderMediaStore extends ContentProvider {

    private static File root;
    private static final List<Object[]> videos = new ArrayList<>();
    private static final List<Object[]> audios = new ArrayList<>();

    /** Column order of the rows kept in {@link #videos} and {@link #audios}. */
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION};

    /**
     * Scans the folder (and its sub-folders) and registers this provider for the authority
     * "media" of the running Robolectric application.
     */
    public static void install(File folder) {
        root = folder;
        videos.clear();
        audios.clear();
        List<File> files = new ArrayList<>();
        collect(folder, files);
        files.sort(Comparator.comparing(File::getPath));
        long id = 1;
        for (File file : files) {
            Object[] row = probe(file, id);
            if (row == null) {
                continue;
            }
            boolean video = ((String) row[3]).startsWith("video");
            (video ? videos : audios).add(row);
            Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ContentUris.withAppendedId(base, id).toString()),
                    new ShadowMediaPlayer.MediaInfo((int) (long) (Long) row[10], 0));
            id++;
        }
        Robolectric.setupContentProvider(FolderMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The folder given to a running app (system property media.folder), if any. */
    public static void installFromProperty() {
        String folder = System.getProperty("media.folder");
        if (folder != null && !folder.isEmpty()) {
            install(new File(folder));
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (child.length() > 0) {
                out.add(child);
            }
        }
    }

    /** One row in {@link #COLUMNS} order, or null when ffprobe finds no audio or video in it. */
    private static Object[] probe(File file, long id) {
        long durationMs = 0;
        int width = 0;
        int height = 0;
        boolean audio = false;
        boolean video = false;
        String type = "";
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_type,width,height:stream_disposition=attached_pic",
                    "-of", "default=nw=1", file.getAbsolutePath()).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] kv = line.split("=", 2);
                    if (kv.length < 2) {
                        continue;
                    }
                    switch (kv[0]) {
                        case "codec_type":
                            type = kv[1];
                            audio |= type.equals("audio");
                            break;
                        case "width":
                            width = type.equals("video") && width == 0 ? Integer.parseInt(kv[1]) : width;
                            break;
                        case "height":
                            height = type.equals("video") && height == 0 ? Integer.parseInt(kv[1]) : height;
                            break;
                        case "DISPOSITION:attached_pic":
                            video |= type.equals("video") && kv[1].equals("0");
                            break;
                        case "duration":
                            durationMs = kv[1].equals("N/A") ? 0 : (long) (Double.parseDouble(kv[1]) * 1000);
                            break;
                        default:
                            break;
                    }
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return null;
        }
        if (!video && !audio) {
            return null;
        }
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = (video ? "video/" : "audio/") + mimeSubtype(ext);
        String parent = root.toURI().relativize(file.getParentFile().toURI()).getPath();
        // DATE_ADDED gets the same modification time as DATE_MODIFIED, while MediaStore records
        // when the item was added.
        long modified = file.lastModified() / 1000;
        return new Object[]{id, name, file.length(), mime, modified, modified, file.getAbsolutePath(),
                parent, video ? width : null, video ? height : null, durationMs};
    }

    private static String mimeSubtype(String ext) {
        switch (ext) {
            case "mp3":
                return "mpeg";
            case "m4a":
            case "mp4":
                return "mp4";
            case "mkv":
                return "x-matroska";
            case "wav":
                return "x-wav";
            case "3gp":
                return "3gpp";
            default:
                return ext;
        }
    }

    private static List<Object[]> table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && segments.get(2).equals("media")) {
            if (segments.get(1).equals("video")) {
                return videos;
            }
            if (segments.get(1).equals("audio")) {
                return audios;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> table = table(uri);
        if (table == null) {
            return null;
        }
        String[] columns = projection == null ? COLUMNS : projection;
        List<Object[]> rows = new ArrayList<>();
        long id = uri.getPathSegments().size() > 3 ? ContentUris.parseId(uri) : -1;
        for (Object[] row : table) {
            if ((id < 0 || row[0].equals(id)) && matches(row, selection, selectionArgs)) {
                rows.add(row);
            }
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            // Only a leading column name and an optional DESC are read, and an unknown column
            // leaves the rows in scan order; MediaStore accepts a full SQL ORDER BY.
            String[] order = sortOrder.trim().split("\\s+");
            int column = Arrays.asList(COLUMNS).indexOf(order[0]);
            if (column >= 0) {
                Comparator<Object[]> comparator = Comparator.comparing(row -> String.valueOf(row[column]));
                if (isNumberColumn(column)) {
                    comparator = Comparator.comparingLong(row -> row[column] == null ? 0 : ((Number) row[column]).longValue());
                }
                rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int index = Arrays.asList(COLUMNS).indexOf(columns[i]);
                values[i] = index < 0 ? null : row[index];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean isNumberColumn(int column) {
        return column == 0 || column == 2 || (column >= 4 && column <= 5) || column >= 8;
    }

    /** Selections of the form "column=?" (the ones the app's loaders write). */
    private static boolean matches(Object[] row, String selection, String[] args) {
        if (selection == null || selection.isEmpty()) {
            return true;
        }
        // Only one "column=?" test against the first argument is understood, so any other
        // selection matches no row, while MediaStore accepts SQL selections.
        String column = selection.replace("=?", "").replace(" = ?", "").trim();
        int index = Arrays.asList(COLUMNS).indexOf(column);
        return index >= 0 && args != null && args.length > 0 && args[0].equals(String.valueOf(row[index]));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor == null || !cursor.moveToFirst() ? null : cursor.getString(0);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Always opens read-only whatever the mode, while MediaStore can open items for
            // writing.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Always null, so nothing is added; MediaStore inserts a row and returns its Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always 0 and removes nothing; MediaStore deletes the matching items.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always 0 and changes nothing; MediaStore updates the matching rows.
        return 0;
    }
}
