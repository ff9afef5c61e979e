/*
 * Converts a three-second clip to mp3 through the video-to-audio screen. The name field defaults
 * to the source's name without its extension, and the bitrate label defaults to 320 Kbit/s. The
 * test lowers the bitrate and renames the file. It then checks the extras of the started
 * processing intent, and the codec and bitrate that ffprobe reads from the result.
 */
package com.media.videoeditor.features;

import static org.junit.Assert.assertEquals;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoToAudioActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mp3AtAChosenBitrateIsWritten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File src = VideoToolsMedia.make(tmp.getRoot(), "clip.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=f=440", "-t", "3", "-shortest", "-pix_fmt", "yuv420p");
        Uri uri = VideoToolsMedia.publish(context, src);
        VideoToAudioActivity activity = Robolectric.buildActivity(VideoToAudioActivity.class,
                new Intent(context, VideoToAudioActivity.class).putExtra("uri", uri)).setup().get();
        assertEquals("clip", activity.fileNameEdit.getText().toString());
        assertEquals("Bitrate (320 Kbit/s)", activity.cbrText.getText().toString());

        // Progress 10 on the constant-bitrate bar is 128 Kbit/s.
        activity.cbrSeekBar.setProgress(10);
        assertEquals("Bitrate (128 Kbit/s)", activity.cbrText.getText().toString());
        activity.fileNameEdit.setText("song");
        activity.convertButton.performClick();

        Intent next = VideoToolsMedia.nextStarted(activity);
        // Action code 302. Quality is -1 because a constant bitrate was chosen, and the extension
        // is appended to the typed name.
        assertEquals(302, next.getIntExtra("action", -1));
        assertEquals("mp3", next.getStringExtra("format"));
        assertEquals(128, next.getIntExtra("bitrate", 0));
        assertEquals(-1, next.getIntExtra("quality", 0));
        assertEquals("song.mp3", next.getStringExtra("filename"));
        File out = VideoToolsMedia.process(next);
        // ffprobe reports the bit rate in bits per second, so 128 Kbit/s reads as 128000.
        assertEquals("mp3\n128000", VideoToolsMedia.probe(out, "a:0", "stream=codec_name,bit_rate"));
    }
}
