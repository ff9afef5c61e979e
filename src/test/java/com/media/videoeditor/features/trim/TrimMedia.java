package com.media.videoeditor.features.trim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.media.videoeditor.features.processing.ProcessingActivity;

import host.media.FolderMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Test media for the trim, GIF and crop screens: one ffmpeg video in a MediaStore folder. */
public final class TrimMedia {
    private TrimMedia() {
    }

    /** Makes a 320x240, 10 s video with sound, installs the folder as MediaStore, returns its Uri. */
    public static Uri video(File folder) throws Exception {
        File file = new File(folder, "clip.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi",
                "-i", "sine=f=440", "-t", "10", "-pix_fmt", "yuv420p", file.getPath());
        FolderMediaStore.install(folder);
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
        String[] facts = probe(file, "stream=width,height:format=duration");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, facts[0]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, facts[1]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf((long) (Double.parseDouble(facts[2]) * 1000)));
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return uri;
    }

    /** ffprobe values of the entries, in ffprobe's order. */
    public static String[] probe(File file, String entries) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "default=nw=1:nk=1", file.getPath()).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line.trim());
            }
        }
        process.waitFor();
        return lines.toArray(new String[0]);
    }

    static void run(String... cmd) throws Exception {
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    public static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the ProcessingActivity the screen started and returns the output it reports. */
    public static File process(Activity screen) throws Exception {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProcessingActivity.class.getName(), intent.getComponent().getClassName());
        ProcessingActivity processing = Robolectric.buildActivity(ProcessingActivity.class, intent).setup().get();
        for (int i = 0; i < 600 && processing.sourceUri == null; i++) {
            Thread.sleep(100);
            idle();
        }
        Uri out = processing.sourceUri;
        return "file".equals(out.getScheme()) ? new File(out.getPath()) : new File(queryPath(out));
    }

    private static String queryPath(Uri uri) {
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
