/*
 * Helpers shared by the trim, GIF and crop screen tests. video writes a clip with ffmpeg into a
 * given folder and installs the host media facts. probe reads values back from the first video
 * stream. idle drains every Robolectric looper. process takes the ProcessingActivity start a
 * screen made and lets TestMedia run it to an output file.
 */
package com.media.videoeditor.features.trim;

import com.media.videoeditor.TestMedia;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.media.videoeditor.features.processing.ProcessingActivity;

import host.media.HostMedia;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;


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
        // "v:0" limits ffprobe to the first video stream. Values come back one per line in
        // ffprobe's order, for example width then height.
        return TestMedia.probe(file, "v:0", entries).split("\n");
    }

    static void run(String... cmd) throws Exception {
        TestMedia.run(cmd);
    }

    public static void idle() {
        // Background loopers are drained first and the main looper last, so results they post to
        // the main thread are also handled before returning.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the ProcessingActivity the screen started and returns the output it reports. */
    public static File process(Activity screen) throws Exception {
        // Idling first lets a start the screen posted reach the shadow before the next started
        // intent is taken.
        idle();
        return TestMedia.process(shadowOf(screen).getNextStartedActivity());
    }
}
