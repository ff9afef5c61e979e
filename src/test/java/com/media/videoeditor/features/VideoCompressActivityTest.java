/*
 * Tests the compress screen on a readable source and on an unreadable one. The first test
 * publishes a three-second 640x480 clip, tries the first preset on the simple page and then the
 * custom page, and runs the processing screen on the custom choice to compare the output's
 * resolution and size with the source. The second test gives the screen a file of zero bytes whose
 * only facts come from a track registered with the MediaExtractor shadow. It checks that the
 * header still shows the size and the duration.
 */
package com.media.videoeditor.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;
import com.media.videoeditor.model.params.CompressVideoParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import video.compress.CustomCompressFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void halfResolutionAndBitrateGiveASmallerVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A high 2000k video bitrate makes the scaled-down output clearly smaller than half the
        // source.
        File src = VideoToolsMedia.make(tmp.getRoot(), "in.mp4", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=25",
                "-f", "lavfi", "-i", "sine=f=440", "-t", "3", "-shortest", "-pix_fmt", "yuv420p", "-b:v", "2000k");
        Uri uri = VideoToolsMedia.publish(context, src);
        VideoCompressActivity activity = Robolectric.buildActivity(VideoCompressActivity.class,
                new Intent(context, VideoCompressActivity.class).putExtra("uri", uri)).setup().get();
        assertEquals("640x480", activity.resolutionView.getText().toString());
        RecyclerView presets = activity.findViewById(R.id.recyclerView);
        // More rows than the 16 scaled presets, so standard sizes are listed as well.
        assertTrue(presets.getAdapter().getItemCount() > 16);
        // The first preset is 95 percent, so 640 x 0.95 gives 608 wide.
        presets.getChildAt(0).performClick();
        CompressVideoParams preset = VideoToolsMedia.nextStarted(activity).getParcelableExtra("params");
        assertEquals(608, preset.targetWidth);
        // Its bitrate is the source video bitrate scaled by 0.95 twice and truncated to an int.
        assertEquals((int) (activity.getCompressParams().getVideoBitrate() * 0.95f * 0.95f), preset.bitrate);

        // Page 2 of the pager is the custom page. Its fragment is found among the attached
        // fragments once the looper has run.
        activity.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        CustomCompressFragment custom = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomCompressFragment) {
                custom = (CustomCompressFragment) fragment;
            }
        }
        // The estimate before the seek bars move, kept to check that it changes.
        String fullSize = custom.sizeText.getText().toString();
        // Progress 40 on the resolution bar gives 320x240, half of each side.
        custom.resolutionSeekBar.setProgress(40);
        custom.bitrateSeekBar.setProgress(40);
        assertEquals("320x240", custom.resolutionText.getText().toString());
        assertTrue(!fullSize.equals(custom.sizeText.getText().toString()));
        custom.convertButton.performClick();

        Intent next = VideoToolsMedia.nextStarted(activity);
        // Action code 101, with the chosen size in a CompressVideoParams parcel.
        assertEquals(101, next.getIntExtra("action", -1));
        CompressVideoParams params = next.getParcelableExtra("params");
        assertEquals(320, params.targetWidth);
        assertEquals(240, params.targetHeight);
        File out = VideoToolsMedia.process(next);
        assertEquals("320\n240", VideoToolsMedia.probe(out, "v:0", "stream=width,height"));
        // Half the width and height with a lower bitrate must at least halve the file.
        assertTrue(out.length() < src.length() / 2);
    }

    @Test
    public void sizeAndDurationComeFromTheTrackWhenTheFileHasNoMetadata() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A file that the metadata retriever cannot read: only the extractor's track tells its facts,
        // a duration in microseconds and a frame rate stored as a float.
        File src = tmp.newFile("in.mp4");
        Files.write(src.toPath(), new byte[4096]);
        Uri uri = VideoToolsMedia.publish(context, src);
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // 4,000,000 microseconds is four seconds, shown as 00:04.
        track.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        track.setFloat(MediaFormat.KEY_FRAME_RATE, 29.97f);
        // Registered under the same data source the screen will open, so the screen's extractor
        // sees this track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri), track, new byte[0]);

        VideoCompressActivity activity = Robolectric.buildActivity(VideoCompressActivity.class,
                new Intent(context, VideoCompressActivity.class).putExtra("uri", uri)).setup().get();
        assertEquals("320x240", activity.resolutionView.getText().toString());
        assertEquals("00:04", activity.durationView.getText().toString());
    }
}
