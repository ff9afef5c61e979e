package com.github.melvono.media.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.didikee.android.media.R;
import com.github.melvono.media.ui.widget.VideoTimelineView;
import com.media.videoeditor.features.trim.TrimMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The trim screens of the other version, started by their own launch(...), hand the range on. */
@RunWith(RobolectricTestRunner.class)
public class TrimOtherVersionTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static void assertTrimStarted(Activity screen, long start, long end) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(100, intent.getIntExtra("action", 0));
        assertEquals(start, intent.getLongExtra("start_time", -1));
        assertEquals(end, intent.getLongExtra("end_time", -1));
    }

    @Test
    public void mediumScreenTrimsTheRangeOfItsButtons() throws Exception {
        File video = new File(TrimMedia.video(temp.newFolder("Movies")).getPath());
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        TrimMediumVideoActivity.launch(launcher, video.getPath(), temp.newFolder("out").getPath());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        TrimMediumVideoActivity activity = Robolectric.buildActivity(TrimMediumVideoActivity.class, intent).setup().visible().get();
        TrimMedia.idle();
        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.left_plus).performClick();
        }
        for (int i = 0; i < 50; i++) {
            activity.findViewById(R.id.right_minus).performClick();
        }
        for (int i = 0; i < 30; i++) {
            activity.findViewById(R.id.left_plus).performClick();
        }
        assertEquals("00:05.0", ((android.widget.TextView) activity.findViewById(R.id.left_time)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.save);
        assertTrimStarted(activity, 5000, 5000);
    }

    @Test
    public void shortScreenTrimsTheTimelineRange() throws Exception {
        File video = new File(TrimMedia.video(temp.newFolder("Movies")).getPath());
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        TrimShortVideoActivity.launch(launcher, video.getPath());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        TrimShortVideoActivity activity = Robolectric.buildActivity(TrimShortVideoActivity.class, intent).setup().visible().get();
        TrimMedia.idle();
        VideoTimelineView timeline = (VideoTimelineView) activity.trimmerView.getChildAt(1);
        timeline.setLeftProgress(0.2f);
        timeline.setRightProgress(0.6f);
        ((ViewGroup) activity.trimmerView.getChildAt(2)).getChildAt(1).performClick();
        File out = TrimMedia.process(activity);
        assertEquals(4.0, Double.parseDouble(TrimMedia.probe(out, "format=duration")[0]), 0.3);
    }
}
