/*
 * Tests the video crop screen and its neighbours in Robolectric on a 320x240, 10 s clip that
 * TrimMedia makes with ffmpeg. open builds a screen with the clip's Uri and idles every looper
 * before returning it. pickRatio and drag act on the views the way a user would. assertPixels
 * converts the cropper's fractional rectangle into pixels of the 320x240 source. Each test drives
 * either the save menu, which hands off to ProcessingActivity or another screen, or a series of
 * drags whose expected boxes are checked in turn.
 */
package com.media.videoeditor.features.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;
import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.features.trim.TrimMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import action.ActionHandler;

@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private VideoCropActivity open() throws Exception {
        return open(VideoCropActivity.class);
    }

    /**
     * Each call makes a new clip inside a fresh TemporaryFolder subfolder, so tests never share
     * media. setup().visible() attaches the window, which drag needs for a frame with a real width
     * and height. TrimMedia.idle() then drains work the screen posted while loading the clip.
     */
    private <T extends Activity> T open(Class<T> screen) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(VideoCropActivity.EXTRA_PATH, TrimMedia.video(temp.newFolder()));
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        TrimMedia.idle();
        return activity;
    }

    private static void pickRatio(Activity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Index 1 is the square ratio, as squareRatioCropsTo240x240 and the boxes after pickRatio
        // show. The holder exists only for positions the list has already laid out.
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** Drags on the frame from one point to another, both as fractions of the frame. */
    private static void drag(VideoCropActivity activity, float x0, float y0, float x1, float y1) {
        // The first child of the container is the view that handles touches. Fractions become
        // pixels by multiplying by its current size, so 0.5 on a 640-wide frame is x = 320.
        View frame = ((FrameLayout) activity.findViewById(R.id.container)).getChildAt(0);
        float w = frame.getWidth();
        float h = frame.getHeight();
        long t = SystemClock.uptimeMillis();
        // A single MOVE between DOWN and UP means the cropper sees the whole displacement in one
        // step. The 10 ms spacing keeps the event times increasing.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1 * w, y1 * h, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
    }

    private static void assertPixels(VideoCropActivity activity, int left, int top, int width, int height) {
        // The rect is in fractions of the video, so it is scaled by 320 and 240, the clip's size.
        // For example, left 0.25 gives 80.
        RectF rect = activity.cropper.getCropRect();
        assertEquals(left, Math.round(rect.left * 320));
        assertEquals(top, Math.round(rect.top * 240));
        assertEquals(width, Math.round(rect.width() * 320));
        assertEquals(height, Math.round(rect.height() * 240));
    }

    @Test
    public void squareRatioCropsTo240x240() throws Exception {
        VideoCropActivity activity = open();
        pickRatio(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.save);
        File out = TrimMedia.process(activity);
        String[] size = TrimMedia.probe(out, "stream=width,height");
        // A square at full height on a 320x240 source is 240x240, so the probe of the first video
        // stream must report 240 and 240.
        assertEquals("240x240", size[0] + "x" + size[1]);
    }

    @Test
    public void boxStaysInsideTheFrameAndKeepsItsRatio() throws Exception {
        VideoCropActivity activity = open();
        // Dragging the top-left corner to the centre leaves a 160x120 box in the bottom-right
        // quarter, still 4:3. The next drag starts at that box's centre (0.75, 0.75) and moves it
        // 0.25 * 320 = 80 px left.
        drag(activity, 0f, 0f, 0.5f, 0.5f);
        assertPixels(activity, 160, 120, 160, 120);
        drag(activity, 0.75f, 0.75f, 0.5f, 0.75f);
        assertPixels(activity, 80, 120, 160, 120);
        // Moving the centre to x = 2 would push the box past the right edge, so it is held with
        // its right edge at 320, which puts left back at 160.
        drag(activity, 0.5f, 0.75f, 2f, 0.75f);
        assertPixels(activity, 160, 120, 160, 120);
        drag(activity, 1f, 1f, 0f, 0f);
        // Dragging the bottom-right corner past the top-left does not invert or collapse the box.
        // It is expected to stop at 32x24, a tenth of each side.
        assertPixels(activity, 160, 120, 32, 24);

        pickRatio(activity, 1);
        // Switching to square centres a full-height 240 box: (320 - 240) / 2 = 40.
        assertPixels(activity, 40, 0, 240, 240);
        drag(activity, 0.875f, 1f, 0.5f, 0.2f);
        // The corner at 0.875 * 320 = 280, y 240 is dragged to x 160, y 48. The result is 120x120,
        // so the side follows the horizontal move (280 - 160 = 120) and not the vertical one.
        assertPixels(activity, 40, 0, 120, 120);
    }

    @Test
    public void otherVersionsHandTheBoxOn() throws Exception {
        CropUIActivity ui = open(CropUIActivity.class);
        pickRatio(ui, 1);
        shadowOf(ui).clickMenuItem(R.id.save);
        Intent started = shadowOf(ui).getNextStartedActivity();
        // The crop screen in this package starts the next activity with code 104, which
        // ProcessingActivityTest uses for cropping. A square box's width as a fraction of 320 is
        // 240 / 320 = 0.75.
        assertEquals(104, started.getIntExtra("action", 0));
        assertEquals(0.75f, ((CropBundle) started.getParcelableExtra("params")).getCropRect().width(), 0.001f);

        // The helper package's screen of the same name returns its CropBundle through setResult
        // instead of starting anything.
        com.media.videoeditor.croper.helper.CropUIActivity helper = open(com.media.videoeditor.croper.helper.CropUIActivity.class);
        pickRatio(helper, 1);
        shadowOf(helper).clickMenuItem(R.id.save);
        ShadowActivity result = shadowOf(helper);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(40, ((CropBundle) result.getResultIntent().getParcelableExtra("CropBundle")).getRotation());
    }

    @Test
    public void homeTilesOpenTheScreens() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        android.net.Uri uri = android.net.Uri.parse("content://media/external/video/media/1");
        ActionHandler.dispatch(home, ActionHandler.ACTION_VIDEO_TRIM, uri);
        // Each action passes the media under a different key. Crop uses the same EXTRA_PATH that
        // open() fills, so a screen started from the home tiles receives its clip the way these
        // tests deliver it.
        assertEquals(uri, shadowOf(home).getNextStartedActivity().getParcelableExtra("uri"));
        ActionHandler.dispatch(home, ActionHandler.ACTION_VIDEO_TO_GIF, uri);
        assertEquals("com.media.videoeditor.features.VideoToGifActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ActionHandler.dispatch(home, ActionHandler.ACTION_VIDEO_CROP, uri);
        assertEquals(uri, shadowOf(home).getNextStartedActivity().getParcelableExtra(VideoCropActivity.EXTRA_PATH));
    }
}
