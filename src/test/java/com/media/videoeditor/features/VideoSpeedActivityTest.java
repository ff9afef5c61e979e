/*
 * Runs the speed screen on a four-second 320x240 clip with sound. Saving at the unchanged 1.0x
 * only shows a toast and starts nothing. A faster value starts the processing screen with the
 * speed as a float extra, and ffprobe's duration of the output is checked against four seconds
 * divided by that speed. The second test repeats this under a locale whose decimal mark is a
 * comma.
 */
package com.media.videoeditor.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.media.videoeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VideoSpeedActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call encodes, publishes and opens a fresh screen, so both tests start at 1.0x.
     */
    private VideoSpeedActivity screenOfAFourSecondVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File src = VideoToolsMedia.make(tmp.getRoot(), "in.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=f=440", "-t", "4", "-shortest", "-pix_fmt", "yuv420p");
        Uri uri = VideoToolsMedia.publish(context, src);
        VideoSpeedActivity activity = Robolectric.buildActivity(VideoSpeedActivity.class,
                new Intent(context, VideoSpeedActivity.class).putExtra("uri", uri)).setup().get();
        return activity;
    }

    @Test
    public void doubleSpeedHalvesTheDuration() throws Exception {
        VideoSpeedActivity activity = screenOfAFourSecondVideo();
        assertEquals("1.0x", activity.speedView.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals(activity.getString(R.string.message_nothing_changed), ShadowToast.getTextOfLatestToast());
        // Null, because the refused save started nothing.
        assertNull(VideoToolsMedia.nextStarted(activity));

        // Slider step 7 maps to 2.0x.
        activity.speedSlider.setValue(7);
        assertEquals("2.0x", activity.speedView.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.save);

        Intent next = VideoToolsMedia.nextStarted(activity);
        // Action code 106, with the factor as a float speed extra.
        assertEquals(106, next.getIntExtra("action", -1));
        assertEquals(2f, next.getFloatExtra("speed", 0f), 0f);
        File out = VideoToolsMedia.process(next);
        // 4 s at 2x is about 2 s, checked with 0.2 s of slack.
        assertEquals(2.0, Double.parseDouble(VideoToolsMedia.probe(out, "v:0", "format=duration")), 0.2);
    }

    @Test
    public void fractionalSpeedWorksWhereTheDecimalMarkIsAComma() throws Exception {
        Locale before = Locale.getDefault();
        // German formatting writes 1,25, yet the float extra must still be exactly 1.25.
        Locale.setDefault(Locale.GERMANY);
        try {
            VideoSpeedActivity activity = screenOfAFourSecondVideo();
            // Step 4 is 1.25x, so 4 s becomes 4 / 1.25 = 3.2 s.
            activity.speedSlider.setValue(4);
            shadowOf(activity).clickMenuItem(R.id.save);

            Intent next = VideoToolsMedia.nextStarted(activity);
            assertEquals(1.25f, next.getFloatExtra("speed", 0f), 0f);
            File out = VideoToolsMedia.process(next);
            assertEquals(3.2, Double.parseDouble(VideoToolsMedia.probe(out, "v:0", "format=duration")), 0.2);
        } finally {
            // Restored even when the test fails, so later tests keep their locale.
            Locale.setDefault(before);
        }
    }
}
