package com.github.lorlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import host.media.FolderMediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioPreviewActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A 5 s song.mp3 in the media store, and the screen's intent for its seconds 1 to 2; player[0] gets its player. */
    private Intent secondOneToTwoOfASong(MediaPlayer[] player) throws Exception {
        File folder = temp.newFolder("Music");
        ImageSelectorActivityTest.ffmpeg(null, 5, new File(folder, "song.mp3"));
        FolderMediaStore.install(folder);
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        return new Intent(RuntimeEnvironment.getApplication(), AudioPreviewActivity.class)
                .putExtra(AudioPreviewActivity.EXTRA_URI, uri)
                .putExtra(AudioPreviewActivity.EXTRA_START_TIME, 1000L)
                .putExtra(AudioPreviewActivity.EXTRA_END_TIME, 2000L);
    }

    @Test
    public void playsTheChosenRangeThenPausesAtItsStart() throws Exception {
        MediaPlayer[] player = new MediaPlayer[1];
        Intent intent = secondOneToTwoOfASong(player);
        AudioPreviewActivity activity = Robolectric.buildActivity(AudioPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("song.mp3", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertTrue(player[0].isPlaying());
        assertEquals(1000, player[0].getCurrentPosition(), 100);

        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive() && looper.getQueue() != null) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException quitLooper) {
                        // a looper of an earlier test that has quit
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(player[0].isPlaying());
        assertEquals(1000, player[0].getCurrentPosition());
        String time = ((TextView) activity.findViewById(R.id.time)).getText().toString();
        assertTrue(time, time.startsWith("00:02/00:05"));
    }

    @Test
    public void leftWhilePreparingItWaitsForThePlayButton() throws Exception {
        MediaPlayer[] player = new MediaPlayer[1];
        Intent intent = secondOneToTwoOfASong(player);
        ActivityController<AudioPreviewActivity> controller =
                Robolectric.buildActivity(AudioPreviewActivity.class, intent).create().start().resume().pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player[0].isPlaying());
        assertEquals(1000, player[0].getCurrentPosition());

        controller.resume();
        controller.get().findViewById(R.id.play_pause_button).performClick();
        assertTrue(player[0].isPlaying());
    }
}
