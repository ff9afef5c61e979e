/*
 * Static helpers shared by the audio tests, mostly passing through to TestMedia. They make 10 s
 * tone-then-silence files with ffmpeg, read single values back with ffprobe, and look up a file's
 * MediaStore Uri by display name. They also wait on the main looper and run a saved job through
 * the processing screen. The tests call install before each test, ahead of audioUri or process, so
 * the folder's files can be found through the media store.
 */
package com.media.videoeditor.audio;

import com.media.videoeditor.TestMedia;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;


import host.media.FolderMediaStore;
import host.media.HostMedia;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;


/** Test media made by ffmpeg, read back by ffprobe, and waiting for the app's background work. */
final class AudioMedia {
    /**
     * No instances; only the static members are used.
     */
    private AudioMedia() {
    }

    /** 10 s: a 440 Hz tone for the first 5 s, then silence; encoded after the file's extension. */
    static File toneThenSilence(File dir, String name) throws Exception {
        File out = new File(dir, name);
        // At the given 44100 Hz sample rate the 10 s file holds 441000 mono samples, the count the
        // trim tests derive their frame numbers from.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=440:sample_rate=44100:d=5,apad=whole_dur=10",
                "-ac", "1", out.getPath());
        return out;
    }

    static void run(String... cmd) throws Exception {
        TestMedia.run(cmd);
    }

    /** ffprobe's value of one entry (e.g. "format=duration", "stream=codec_name"). */
    static String probe(File file, String entry) throws Exception {
        // Only the first line of ffprobe's output is kept, trimmed, so an entry present in several
        // streams yields the first stream's value.
        return TestMedia.probe(file, null, entry).split("\n")[0].trim();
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
        TestMedia.idleUntil(condition);
    }

    /** The device's media over the folder: its files, and the outputs the app publishes. */
    static void install(File folder) {
        FolderMediaStore.install(folder);
        HostMedia.install(RuntimeEnvironment.getApplication());
    }

    /** Runs the processing screen a job was handed to; the published output file. */
    static File process(Intent job) throws InterruptedException {
        return TestMedia.process(job);
    }
}
