/*
 * Feeds a short text file named as an mp4 to four video screens in turn and checks that each opens
 * and reacts in its own way. Compress shows a zero resolution and no presets, rotate refuses to
 * save, speed still labels its slider, and the audio converter asks before closing. All four
 * screens share the one published Uri.
 */
package com.media.videoeditor.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AlertDialog;

/** A text file renamed .mp4: each video tool shows its own message instead of crashing. */
@RunWith(RobolectricTestRunner.class)
public class UnreadableVideoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds and fully sets up the given screen with the Uri in its uri extra.
     */
    private <T extends Activity> T open(Class<T> screen, Uri uri) {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("uri", uri)).setup().get();
    }

    @Test
    public void everyToolOpensAndRefusesQuietly() throws Exception {
        File text = tmp.newFile("notes.mp4");
        Files.write(text.toPath(), "just some words".getBytes());
        Uri uri = VideoToolsMedia.publish(RuntimeEnvironment.getApplication(), text);

        VideoCompressActivity compress = open(VideoCompressActivity.class, uri);
        // No readable size gives 0x0, and no preset list is built.
        assertEquals("0x0", compress.resolutionView.getText().toString());
        assertNull(((RecyclerView) compress.findViewById(R.id.recyclerView)).getAdapter());

        RotateVideoActivity rotate = open(RotateVideoActivity.class, uri);
        // Tapping play on the unreadable file must not crash, and save then reports that nothing
        // changed.
        rotate.playLayout.performClick();
        org.robolectric.Shadows.shadowOf(rotate).clickMenuItem(R.id.save);
        assertEquals(rotate.getString(R.string.message_nothing_changed), ShadowToast.getTextOfLatestToast());

        VideoSpeedActivity speed = open(VideoSpeedActivity.class, uri);
        // Slider value 5 is labelled 1.5x whatever the file holds.
        speed.speedSlider.setValue(5);
        assertEquals("1.5x", speed.speedView.getText().toString());

        VideoToAudioActivity toAudio = open(VideoToAudioActivity.class, uri);
        // The converter's dialog appears after the screen opens, and 300 ms of idle time lets it
        // show.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(toAudio.isFinishing());
        // The screen finishes only once the dialog's positive button is pressed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, toAudio.isFinishing());
    }
}
