/*
 * Checks the rotate tool on a two-second 320x240 video published as a MediaStore row. Picking an
 * angle previews it by turning the texture view, and saving starts the processing screen, whose
 * output ffprobe then measures. The dialog path reaches the same action with the angle chosen in
 * the dialog. The last test follows the preview player's life cycle through a source change and
 * the screen's teardown. Each test builds its own video in a fresh temporary folder.
 */
package com.media.videoeditor.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.media.videoeditor.R;
import com.media.videoeditor.model.params.RotateVideo;
import com.media.videoeditor.widget.SimpleVideoView;
import com.media.videoeditor.widget.VideoPlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.media.editor.VideoEditDialogs;

@RunWith(RobolectricTestRunner.class)
public class RotateVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Encodes two seconds of test pattern, then publishes it so the screen receives a content Uri.
     */
    private Uri twoSecondVideo(Context context) throws Exception {
        File src = VideoToolsMedia.make(tmp.getRoot(), "in.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-t", "2", "-pix_fmt", "yuv420p");
        return VideoToolsMedia.publish(context, src);
    }

    /**
     * Returns the controller before creation, so callers choose between setup and step-by-step
     * lifecycle calls.
     */
    private static ActivityController<RotateVideoActivity> screen(Context context, Uri uri) {
        return Robolectric.buildActivity(RotateVideoActivity.class,
                new Intent(context, RotateVideoActivity.class).putExtra("uri", uri));
    }

    @Test
    public void rotating90DegreesWritesAPortraitVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = twoSecondVideo(context);
        RotateVideoActivity activity = screen(context, uri).setup().get();
        // Position and length of the loaded video: 0 of 2 seconds.
        assertEquals("00:00/00:02", activity.timeText.getText().toString());

        // The second radio choice of the screen's group is 90 degrees. The 300 ms idle lets the
        // preview's turn settle before its rotation is read.
        activity.rotateGroup.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(90f, activity.videoView.textureView.getRotation(), 0f);
        shadowOf(activity).clickMenuItem(R.id.save);

        // Saving starts the processing screen with action code 105 and the chosen angle in a
        // RotateVideo parcel.
        Intent next = VideoToolsMedia.nextStarted(activity);
        assertEquals(105, next.getIntExtra("action", -1));
        RotateVideo params = next.getParcelableExtra("params");
        assertEquals(90, params.rotation);
        File out = VideoToolsMedia.process(next);
        // A 90-degree turn swaps the sides, so 320x240 comes back 240 wide and 320 high.
        assertEquals("240\n320", VideoToolsMedia.probe(out, "v:0", "stream=width,height"));
    }

    @Test
    public void rotateDialogStartsTheChosenRotation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = twoSecondVideo(context);
        RotateVideoActivity activity = screen(context, uri).setup().get();

        // The dialog is shown over the rotate screen itself, so the intent it starts is read from
        // that activity.
        VideoEditDialogs.showRotateDialog(activity, uri);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup angles = dialog.findViewById(R.id.rg_rotate);
        ((RadioButton) angles.getChildAt(1)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets any work posted by the click run before the intent is
        // read.
        ShadowLooper.idleMainLooper();

        Intent next = VideoToolsMedia.nextStarted(activity);
        assertEquals(105, next.getIntExtra("action", -1));
        RotateVideo params = next.getParcelableExtra("params");
        assertEquals(180, params.rotation);
    }

    @Test
    public void aNewSourceAndLeavingReleaseThePreviewPlayer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = twoSecondVideo(context);
        ActivityController<RotateVideoActivity> controller = screen(context, uri).setup();
        ShadowLooper.idleMainLooper();
        // the preview and its twin view: a second source releases the first player, and the new
        // one does not play before it is prepared
        SimpleVideoView view = controller.get().videoView;
        // A second player view on the same activity, held to the same rules as the preview.
        VideoPlayerView twin = new VideoPlayerView(controller.get());
        twin.setVideoSource(context, uri);
        ShadowLooper.idleMainLooper();
        // The players made for the first sources, kept to check that they reach END once replaced.
        MediaPlayer first = view.mediaPlayer;
        MediaPlayer twinFirst = twin.mediaPlayer;
        view.setVideoSource(context, uri);
        twin.setVideoSource(context, uri);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(twinFirst).getState());
        // Toggling right after a new source, before its prepare has run, must not start playback.
        view.togglePlayback();
        twin.togglePlayback();
        assertFalse(view.mediaPlayer.isPlaying());
        assertFalse(twin.mediaPlayer.isPlaying());
        // The new player reports prepared only after the looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(view.isPrepared());

        // leaving without playing: a player that never started is neither paused nor stopped wrongly
        MediaPlayer last = view.mediaPlayer;
        // With ASSERT, any pause or stop called in a state the player does not allow fails the
        // test instead of being ignored.
        shadowOf(last).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Pause, stop and destroy, in lifecycle order, must leave the never-started player
        // released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }
}
