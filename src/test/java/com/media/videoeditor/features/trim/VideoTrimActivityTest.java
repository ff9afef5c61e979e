/*
 * Runs the trim screen under Robolectric on a video made in a temporary folder, steps its start
 * and end number views by clicks, and checks the trim times, the shown duration and the saved
 * file. open passes the media Uri as the "uri" extra and calls TrimMedia.idle after setup and
 * visible, so each test starts only after that wait.
 */
package com.media.videoeditor.features.trim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private VideoTrimActivity open(Class<? extends VideoTrimActivity> screen) throws Exception {
        Uri uri = TrimMedia.video(temp.newFolder("Movies"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("uri", uri);
        VideoTrimActivity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        TrimMedia.idle();
        return activity;
    }

    private static void tap(NumberView view, boolean increase, int times) {
        for (int i = 0; i < times; i++) {
            // Child 2 steps up and child 0 steps down, so NumberView must keep its buttons in
            // those places.
            view.getChildAt(increase ? 2 : 0).performClick();
        }
    }

    @Test
    public void trimsTwoToSixSecondsIntoAFourSecondVideo() throws Exception {
        VideoTrimActivity activity = open(VideoTrimActivity.class);
        tap(activity.startNumberView, true, 20);
        tap(activity.endNumberView, false, 40);
        // The test expects 20 steps up to give a 2000 ms start and 40 steps down to give a 6000 ms
        // end, shown as their 4.0 s difference.
        assertArrayEquals(new long[]{2000, 6000}, activity.getTrimTimes());
        assertEquals("4.0s", activity.durationView.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.save);
        File out = TrimMedia.process(activity);
        assertEquals(4.0, Double.parseDouble(TrimMedia.probe(out, "format=duration")[0]), 0.3);
    }

    @Test
    public void endNeverGoesBeforeStart() throws Exception {
        VideoTrimActivity activity = open(VideoTrimActivity.class);
        tap(activity.startNumberView, true, 60);
        tap(activity.endNumberView, false, 50);
        // Fifty steps down would pass the 6000 ms start, so the end stops there, and one more
        // start step cannot pass the end either.
        assertArrayEquals(new long[]{6000, 6000}, activity.getTrimTimes());
        tap(activity.startNumberView, true, 1);
        assertArrayEquals(new long[]{6000, 6000}, activity.getTrimTimes());

        VideoRangeSeekBar bar = activity.findViewById(R.id.range_seek_bar);
        bar.setRightProgress(0.2f);
        assertEquals(0.6f, bar.getRightProgress(), 0.001f);
    }
}
