package com.media.videoeditor.features.trim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.media.videoeditor.features.processing.ProcessingActivity;

import host.media.HostMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import uripath.UriPathResolver;

/** Test media for the trim, GIF and crop screens: one ffmpeg video with the host media facts. */
public final class TrimMedia {
    private TrimMedia() {
    }

    /** Makes a 320x240, 10 s video with sound, installs the host media facts, returns its Uri. */
    public static Uri video(File folder) throws Exception {
        File file = new File(folder, "clip.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi",
                "-i", "sine=f=440", "-t", "10", "-pix_fmt", "yuv420p", file.getPath());
        HostMedia.install(RuntimeEnvironment.getApplication());
        return Uri.fromFile(file);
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
        idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProcessingActivity.class.getName(), intent.getComponent().getClassName());
        ProcessingActivity processing = Robolectric.buildActivity(ProcessingActivity.class, intent).setup().get();
        for (int i = 0; i < 600 && processing.sourceUri == null; i++) {
            Thread.sleep(100);
            idle();
        }
        return new File(UriPathResolver.getPath(processing, processing.sourceUri));
    }
}
