package com.media.videoeditor.features;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.media.videoeditor.features.processing.ProcessingActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import uripath.UriPathResolver;

/**
 * Test media of the video tools: files made by ffmpeg, published under content://media like the
 * MediaStore rows the picker hands on, with their facts (read by ffprobe) given to Robolectric's
 * media shadows; the outputs the app saves there are files too. Also runs ProcessingActivity on a captured intent and reads its output back.
 */
final class VideoToolsMedia {
    static final List<File> FILES = new ArrayList<>();

    static File make(File dir, String name, String... args) throws Exception {
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(List.of(args));
        cmd.add(out.getPath());
        assertTrue("ffmpeg " + cmd, new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0);
        return out;
    }

    /** ffprobe's values of the given entries (e.g. "stream=width,height"), one per line. */
    static String probe(File file, String select, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", select,
                "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out.trim();
    }

    /** Publishes the file as content://media/external/video/media/N and gives its facts. */
    static Uri publish(Context context, File file) throws Exception {
        FILES.add(file);
        Robolectric.setupContentProvider(Store.class, "media");
        Uri uri = Uri.parse("content://media/external/video/media/" + FILES.size());
        DataSource source = DataSource.toDataSource(context, uri);
        String[] video = probe(file, "v:0", "stream=width,height,bit_rate:stream_side_data=rotation").split("\\s+");
        if (video.length < 3) {
            ShadowMediaMetadataRetriever.addException(source, new IllegalArgumentException("not a video"));
            return uri;
        }
        String duration = String.valueOf((long) (Double.parseDouble(probe(file, "v:0", "format=duration")) * 1000));
        String audioRate = probe(file, "a:0", "stream=bit_rate");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, video[0]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, video[1]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                video.length > 3 ? String.valueOf((360 - Integer.parseInt(video[3])) % 360) : "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        if (!audioRate.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(Integer.parseInt(duration), 0));
        MediaFormat v = MediaFormat.createVideoFormat("video/avc", Integer.parseInt(video[0]), Integer.parseInt(video[1]));
        v.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(video[2]));
        v.setLong(MediaFormat.KEY_DURATION, Long.parseLong(duration) * 1000);
        ShadowMediaExtractor.addTrack(source, v, new byte[0]);
        if (!audioRate.isEmpty()) {
            MediaFormat a = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
            a.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(audioRate));
            a.setLong(MediaFormat.KEY_DURATION, Long.parseLong(duration) * 1000);
            ShadowMediaExtractor.addTrack(source, a, new byte[0]);
        }
        return uri;
    }

    /** Runs the processing screen on the intent a tool started and returns the written file. */
    static File process(Intent intent) throws Exception {
        ProcessingActivity activity = Robolectric.buildActivity(ProcessingActivity.class, intent).setup().get();
        for (int i = 0; i < 600 && activity.getContentUri() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Uri out = activity.getContentUri();
        assertTrue("processing gave no output", out != null);
        return new File(UriPathResolver.getPath(activity, out));
    }

    static Intent nextStarted(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** A MediaStore-like provider of the published files. */
    public static class Store extends ContentProvider {
        File file(Uri uri) {
            return FILES.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            File f = file(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_data": row[i] = f.getPath(); break;
                    case "_size": row[i] = f.length(); break;
                    case "_display_name": row[i] = f.getName(); break;
                    case "mime_type": row[i] = "video/mp4"; break;
                    default: row[i] = uri.getLastPathSegment();
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File dir = new File(getContext().getCacheDir(), "store");
            dir.mkdirs();
            FILES.add(new File(dir, values.getAsString("_display_name")));
            return Uri.withAppendedPath(uri, String.valueOf(FILES.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }
    }
}
