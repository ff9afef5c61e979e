/*
 * Checks the option rules behind the video tools, mostly without running a screen. It covers the
 * dispatcher's mapping from action to screen, the compress preset list for a near-1080p source,
 * the speed slider's labels, and the audio converter's extras for the VBR and AAC choices.
 */
package com.media.videoeditor.features;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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

import java.util.ArrayList;

import action.ActionHandler;
import speed.SpeedLabelFormatter;
import video.compress.CompressPreset;
import video.compress.CompressSource;
import video.compress.ResolutionUtils;
import video.compress.SimpleCompressFragment;

/** The option rules of the video tools: compress presets and sizes, speed steps, audio tables. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void homeTilesOpenTheirScreensWithThePickedVideo() {
        // A plain activity to dispatch from. Each dispatch's intent is popped inside the loop, so
        // the next read sees only the next dispatch.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // Actions and screens are paired by index.
        String[] actions = {ActionHandler.ACTION_VIDEO_COMPRESS, ActionHandler.ACTION_VIDEO_ROTATE,
                ActionHandler.ACTION_VIDEO_SPEED, ActionHandler.ACTION_VIDEO_TO_AUDIO};
        Class<?>[] screens = {VideoCompressActivity.class, RotateVideoActivity.class,
                VideoSpeedActivity.class, VideoToAudioActivity.class};
        for (int i = 0; i < actions.length; i++) {
            ActionHandler.dispatch(home, actions[i], uri);
            Intent next = VideoToolsMedia.nextStarted(home);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(uri, next.getParcelableExtra("uri"));
        }
    }

    @Test
    public void compressPresetsAreEvenScaledAndStandardSizesWithTheirEstimate() {
        SimpleCompressFragment fragment = new SimpleCompressFragment();
        // The bitrate factor, applied on top of the square of the size scale in the estimate.
        fragment.bitrateScale = 0.5f;
        fragment.source = new CompressSource(Uri.EMPTY);
        // An odd-sized 1918x1078 source, so scaled sides must be rounded to even numbers.
        fragment.source.setWidth(1918);
        fragment.source.setHeight(1078);
        fragment.source.setVideoBitrate(4_000_000);
        fragment.source.setAudioBitrate(128_000);
        fragment.source.setDuration(10_000);
        ArrayList<CompressPreset> presets = fragment.buildPresets();
        // 95%..20% in steps of 5, then 240, 360, 480 and 720 on the short side (1080 is larger).
        assertEquals(20, presets.size());
        // Index 9 is the 50 percent preset: 1918 x 0.5 = 959 and 1078 x 0.5 = 539 round up to 960
        // and 540.
        CompressPreset half = presets.get(9);
        assertEquals(0.5f, half.scale, 0f);
        assertEquals(960, half.width);
        assertEquals(540, half.height);
        // (4,000,000 x 0.5 x 0.5² + 128,000) bit/s over 10 s.
        assertEquals(785_000, half.fileSize);
        CompressPreset p720 = presets.get(19);
        assertEquals(1280, p720.width);
        assertEquals(720, p720.height);
        // 1280x720 is recognised as the standard 720, while 1278x718 matches none and gives 0.
        assertEquals(720, ResolutionUtils.findStandardSize(p720.width, p720.height));
        assertEquals(0, ResolutionUtils.findStandardSize(1278, 718));
        // The odd value 713 aligns up to 714.
        assertEquals(714, ResolutionUtils.alignDimension(713));
    }

    @Test
    public void speedSliderStepsMapToTheSpeedValues() {
        SpeedLabelFormatter formatter = new SpeedLabelFormatter();
        // Steps 1 and 7 read 0.5x and 2.0x, while step 8 lies past the table and reads as empty.
        assertEquals("0.5x", formatter.getFormattedValue(1));
        assertEquals("2.0x", formatter.getFormattedValue(7));
        assertEquals(2, formatter.getSpeedIndex(2.6f));
        assertEquals("", formatter.getFormattedValue(8));
    }

    @Test
    public void videoToAudioSendsVbrQualityOrAacWithoutBitrate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One second of small video with sound is enough, since only the started intents are read.
        Uri uri = VideoToolsMedia.publish(context, VideoToolsMedia.make(tmp.getRoot(), "in.mp4",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine", "-t", "1", "-shortest"));
        VideoToAudioActivity activity = Robolectric.buildActivity(VideoToAudioActivity.class,
                new Intent(context, VideoToAudioActivity.class).putExtra("uri", uri)).setup().get();
        activity.findViewById(R.id.vbr).performClick();
        // VBR progress 0 is labelled quality 1 but sent as quality 9, with bitrate -1.
        activity.vbrSeekBar.setProgress(0);
        assertEquals("Quality: 1 (45-85 Kbit/s)", activity.vbrText.getText().toString());
        activity.convertButton.performClick();
        Intent vbr = VideoToolsMedia.nextStarted(activity);
        assertEquals(9, vbr.getIntExtra("quality", 0));
        assertEquals(-1, vbr.getIntExtra("bitrate", 0));

        // AAC sends neither quality nor bitrate, both -1, and names the file after the source with
        // .aac.
        activity.findViewById(R.id.aac).performClick();
        activity.convertButton.performClick();
        Intent aac = VideoToolsMedia.nextStarted(activity);
        assertEquals("aac", aac.getStringExtra("format"));
        assertEquals(-1, aac.getIntExtra("quality", 0));
        assertEquals(-1, aac.getIntExtra("bitrate", 0));
        assertEquals("in.aac", aac.getStringExtra("filename"));
    }
}
