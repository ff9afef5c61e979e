/*
 * Runs the processing screen for real on a generated clip and checks what it shows once it is
 * done. A class setup has ffmpeg write a 4 s, 320x240 test pattern with a 440 Hz tone. Each test
 * builds the screen's intent from a bare host activity, and the start helper pumps the main looper
 * until the title no longer reads as the processing string. The speed test then checks the result
 * views, probes the output's duration and opens the details dialog, while the other test leaves
 * out the speed extra.
 */
package com.media.videoeditor.activity;

import com.media.videoeditor.TestMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.media.videoeditor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import host.media.HostMedia;
import uripath.UriPathResolver;

/** The old processing screen, started by its own intent, runs the operation and shows the result. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingActivityTest {
    private static File video;

    @BeforeClass
    public static void makeMedia() throws Exception {
        video = new File(Files.createTempDirectory("old-processing").toFile(), "in.mp4");
        // The -t 4 after both inputs limits the output, and -shortest ends it with the shorter
        // stream, so the clip is 4 s long; the speed test expects half of that.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=f=440", "-t", "4", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-shortest", video.getPath());
    }

    private static ProcessingActivity start(Intent intent) {
        ProcessingActivity activity = Robolectric.buildActivity(ProcessingActivity.class, intent).setup().get();
        // Polls for up to 120 s in 50 ms steps; on timeout it returns the activity as it stands,
        // so the caller's title assertion is what fails.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end && activity.getTitle().equals(activity.getString(R.string.processing))) {
            // Runs the main-thread work the screen has posted, so a result delivered from its
            // background work can reach the title.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return activity;
    }

    private static Activity host() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HostMedia.install(host);
        return host;
    }

    @Test
    public void speedsUpTheVideoAndShowsTheResultWithItsDetails() throws Exception {
        Intent intent = ProcessingActivity.newIntent(host(), Uri.fromFile(video), 106, "fast.mp4").putExtra("speed", 2.0f);
        ProcessingActivity activity = start(intent);
        assertEquals(activity.getString(R.string.success), activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.resultLayout.getVisibility());
        // The published output is resolved to a file path, which both the name check and ffprobe
        // then read.
        String path = UriPathResolver.getPath(activity, activity.mediaUri);
        assertEquals(new File(path).getName(), activity.nameView.getText().toString());
        assertTrue(activity.infoView.getText().toString().contains("320x240"));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
        // With speed 2.0 the 4 s input should come out near 2 s, with 0.3 s of slack; csv=p=0
        // makes ffprobe print the bare duration.
        assertEquals(2.0, Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()), 0.3);

        activity.findViewById(R.id.info).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertTrue(((TextView) details.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()
                .equals(activity.getString(R.string.detail)));
    }

    @Test
    public void missingExtraEndsInFailure() {
        // Same intent without the speed extra: the screen ends in failure and the result layout
        // stays invisible.
        ProcessingActivity activity = start(ProcessingActivity.newIntent(host(), Uri.fromFile(video), 106, "fast.mp4"));
        assertEquals(activity.getString(R.string.failure), activity.getTitle().toString());
        assertEquals(View.INVISIBLE, activity.resultLayout.getVisibility());
    }
}
