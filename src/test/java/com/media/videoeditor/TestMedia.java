/*
 * Helpers for tests that run the app's tools on real media: they feed a picked file back to a
 * screen, run ffmpeg and ffprobe on the host, and drive a processing screen to its end through
 * idleUntil().
 */
package com.media.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.media.videoeditor.features.processing.ProcessingActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import uripath.UriPathResolver;

/**
 * Test media for the jobs: commands of Debian's ffmpeg, ffprobe read-backs, and the processing
 * screen run to its end on the intent a tool started.
 */
public final class TestMedia {
    private TestMedia() {
    }

    /**
     * The picker that a home tile started for a result: it hands back the file of the Uri as its
     * result does when that file is tapped, and the screen receives it. Returns the picker's request code.
     */
    public static int pick(android.app.Activity screen, android.net.Uri uri) {
        // Takes the screen's latest request for a result, so the screen must have started one;
        // with none this is null and the next line throws.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is built without running its lifecycle; it only forms the result code and
        // intent it would return.
        com.github.lorlezo.ImageSelectorActivity picker = Robolectric.buildActivity(com.github.lorlezo.ImageSelectorActivity.class, request.intent).get();
        picker.setPickResult(false, new java.util.ArrayList<>(java.util.List.of(new com.androidx.picker.MediaItem(uri))));
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return request.requestCode;
    }

    /** Runs a command (ffmpeg with its arguments) and expects it to succeed. */
    public static void run(String... cmd) throws Exception {
        assertEquals(String.join(" ", cmd), 0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** ffprobe's values of the entries (e.g. "stream=width,height"), one a line; select may be null. */
    public static String probe(File file, String select, String entries) throws Exception {
        // -of default=nw=1:nk=1 drops section wrappers and keys, so a 64x48 video probed for
        // stream=width,height gives 64 and 48 on two lines; select, such as "v:0", limits the
        // streams.
        ProcessBuilder builder = select == null
                ? new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath())
                : new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", select, "-show_entries", entries,
                "-of", "default=nw=1:nk=1", file.getPath());
        Process p = builder.start();
        // Output is read to its end before waiting, so a long output cannot fill the pipe and
        // stall the process.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out.trim();
    }

    /** Runs the main looper (and its clock) in 100 ms steps until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 60-second limit is wall-clock time; each round moves the looper's clock 100 ms and
        // sleeps 5 ms so worker threads can progress, and a condition that already holds returns
        // at once.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Runs the processing screen a job was handed to until it ends; the output file it wrote. */
    public static File process(Intent job) throws InterruptedException {
        assertEquals(ProcessingActivity.class.getName(), job.getComponent().getClassName());
        ProcessingActivity activity = Robolectric.buildActivity(ProcessingActivity.class, job).setup().get();
        String success = activity.getString(R.string.success);
        String failure = activity.getString(R.string.failure);
        // Waiting for either title lets a failed job end the wait; the assertion below then
        // reports the failure title against the success one.
        idleUntil(() -> success.equals(String.valueOf(activity.getTitle())) || failure.equals(String.valueOf(activity.getTitle())));
        assertEquals(success, activity.getTitle().toString());
        return new File(UriPathResolver.getPath(activity, activity.getContentUri()));
    }
}
