/*
 * Helpers shared by the video tool tests, passing through to TestMedia where they can. A test
 * makes a file with make and publishes it to get a content Uri for a screen's uri extra. It then
 * reads the intent the screen started with nextStarted, hands that intent to process, and inspects
 * the output with probe.
 */
package com.media.videoeditor.features;

import com.media.videoeditor.TestMedia;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.media.videoeditor.features.processing.ProcessingActivity;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.media.HostMedia;

/**
 * Test media of the video tools: files made by ffmpeg and published as MediaStore rows through the
 * host stand-ins, ProcessingActivity run on the intent a tool started, and ffprobe read-backs.
 */
final class VideoToolsMedia {
    /**
     * Writes into dir under the given name. ffmpeg runs with quiet logging and overwrite, and
     * takes the output path last, after the caller's arguments.
     */
    static File make(File dir, String name, String... args) throws Exception {
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(List.of(args));
        cmd.add(out.getPath());
        TestMedia.run(cmd.toArray(new String[0]));
        return out;
    }

    /** ffprobe's values of the given entries (e.g. "stream=width,height"), one per line. */
    static String probe(File file, String select, String entries) throws Exception {
        return TestMedia.probe(file, select, entries);
    }

    /** Installs the host media stand-ins and publishes the file as a MediaStore video row. */
    static Uri publish(Context context, File file) {
        // Installed on every call, before the insert that needs it.
        HostMedia.install(context);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // Always video/mp4, even for the text file that UnreadableVideoTest publishes.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // The returned Uri is what the screens receive in their uri extra.
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Runs the processing screen on the intent a tool started and returns the written file. */
    static File process(Intent intent) throws Exception {
        return TestMedia.process(intent);
    }

    /**
     * Pops the next intent the activity started, or null when none is left, so each intent is seen
     * only once.
     */
    static Intent nextStarted(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
