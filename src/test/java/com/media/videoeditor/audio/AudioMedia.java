package com.media.videoeditor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.media.videoeditor.R;
import com.media.videoeditor.features.processing.ProcessingActivity;

import host.media.FolderMediaStore;
import host.media.HostMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import uripath.UriPathResolver;

/** Test media made by ffmpeg, read back by ffprobe, and waiting for the app's background work. */
final class AudioMedia {
    private AudioMedia() {
    }

    /** 10 s: a 440 Hz tone for the first 5 s, then silence; encoded after the file's extension. */
    static File toneThenSilence(File dir, String name) throws Exception {
        File out = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=440:sample_rate=44100:d=5,apad=whole_dur=10",
                "-ac", "1", out.getPath());
        return out;
    }

    static void run(String... cmd) throws Exception {
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** ffprobe's value of one entry (e.g. "format=duration", "stream=codec_name"). */
    static String probe(File file, String entry) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1",
                file.getPath()).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) lines.add(line.trim());
        }
        p.waitFor();
        return lines.isEmpty() ? "" : lines.get(0);
    }

    /** The MediaStore Uri the host provider gave the audio file of that name. */
    static Uri audioUri(String name) {
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(base,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            c.moveToFirst();
            return ContentUris.withAppendedId(base, c.getLong(0));
        }
    }

    /** Runs the main looper (and its clock) in 100 ms steps until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** The device's media over the folder: its files, and the outputs the app publishes. */
    static void install(File folder) {
        FolderMediaStore.install(folder);
        HostMedia.install(RuntimeEnvironment.getApplication());
    }

    /** Runs the processing screen a job was handed to; the published output file. */
    static File process(Intent job) throws InterruptedException {
        assertEquals(ProcessingActivity.class.getName(), job.getComponent().getClassName());
        ProcessingActivity activity = Robolectric.buildActivity(ProcessingActivity.class, job).setup().get();
        String success = activity.getString(R.string.success);
        idleUntil(() -> success.equals(String.valueOf(activity.getTitle()))
                || activity.getString(R.string.failure).equals(String.valueOf(activity.getTitle())));
        assertEquals(success, activity.getTitle().toString());
        return new File(UriPathResolver.getPath(activity, activity.sourceUri));
    }
}
