/*
 * Trims a test video to a one-second range with the number steppers and saves it as a GIF through
 * the options dialog. It then reads the codec and frame size of the written file with ffprobe.
 * TrimMedia supplies the video, the wait for loading and the processing run.
 */
package com.media.videoeditor.features;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.media.videoeditor.R;
import com.media.videoeditor.features.trim.NumberView;
import com.media.videoeditor.features.trim.TrimMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoToGifActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void savesTheRangeAsAGifOfTheChosenSize() throws Exception {
        Uri uri = TrimMedia.video(temp.newFolder("Movies"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoToGifActivity.class).putExtra("uri", uri);
        VideoToGifActivity activity = Robolectric.buildActivity(VideoToGifActivity.class, intent).setup().visible().get();
        TrimMedia.idle();
        assertEquals(activity.getString(R.string.cl_video_to_gif), activity.getTitle().toString());
        // Twenty presses on the start stepper's third child and seventy on the end stepper's first
        // child move the range to 2000..3000 ms, as getTrimTimes reports it.
        for (int i = 0; i < 20; i++) {
            ((NumberView) activity.findViewById(R.id.numberStart)).getChildAt(2).performClick();
        }
        for (int i = 0; i < 70; i++) {
            ((NumberView) activity.findViewById(R.id.numberEnd)).getChildAt(0).performClick();
        }
        assertArrayEquals(new long[]{2000, 3000}, activity.getTrimTimes());

        // Save opens the options dialog. Progress 4 on both the resolution and the fps bar is set
        // before confirming.
        shadowOf(activity).clickMenuItem(R.id.save);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sb_resolution)).setProgress(4);
        ((SeekBar) dialog.findViewById(R.id.sb_fps)).setProgress(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the processing that the confirm started and returns the GIF file.
        File gif = TrimMedia.process(activity);

        String[] facts = TrimMedia.probe(gif, "stream=codec_name,width,height");
        // The values come back in the order asked: codec, width, height.
        assertArrayEquals(new String[]{"gif", "160", "120"}, facts);
    }
}
