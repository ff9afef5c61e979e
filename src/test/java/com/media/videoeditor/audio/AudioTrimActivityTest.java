/*
 * Drives the waveform cutter and its sound-file loader over 10 s wav, mp3 and m4a files holding 5
 * s of tone, then 5 s of silence. The open helper builds the screen with the file's MediaStore Uri
 * and waits until the waveform is loaded or a dialog appears. The tests then step the number
 * views, drag markers with synthetic touches, play and seek, save to a processing job and check
 * the output with ffprobe. Each test points java.io.tmpdir at the app's cache folder and restores
 * the value saved at class load afterwards.
 */
package com.media.videoeditor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.media.videoeditor.R;
import com.media.videoeditor.audio.waveform.WaveRangeView;
import com.media.videoeditor.audio.waveform.soundfile.CheapSoundFile;
import com.media.videoeditor.audio.waveform.view.MarkerView;
import com.media.videoeditor.audio.waveform.view.WaveformView;
import com.media.videoeditor.features.processing.ProcessingActivity;
import com.media.videoeditor.features.trim.NumberView;

import files.FileUtils;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** The audio cutter over a 10 s file made by ffmpeg: 5 s of tone, then 5 s of silence. */
@RunWith(RobolectricTestRunner.class)
public class AudioTrimActivityTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    static File media;

    @BeforeClass
    public static void makeMedia() throws Exception {
        media = temp.newFolder("media");
        AudioMedia.toneThenSilence(media, "tone.wav");
        AudioMedia.toneThenSilence(media, "tone.mp3");
        // The m4a file is the kind neither loader reads, used to reach the compatibility-mode
        // dialog.
        AudioMedia.toneThenSilence(media, "tone.m4a");
    }

    /**
     * Read once at class load, before any test changes the property, so the after-hook can restore
     * it.
     */
    static String tmpdir = System.getProperty("java.io.tmpdir");

    @Before
    public void install() {
        AudioMedia.install(media);
        // as on a device, the process's temporary folder is the app's cache folder
        System.setProperty("java.io.tmpdir", RuntimeEnvironment.getApplication().getCacheDir().getPath());
    }

    @After
    public void restoreTmpdir() {
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    static AudioTrimActivity open(String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTrimActivity.class)
                .putExtra("uri", AudioMedia.audioUri(name));
        AudioTrimActivity activity = Robolectric.buildActivity(AudioTrimActivity.class, intent).setup().get();
        // Either outcome ends the wait: a loaded waveform, or the AlertDialog shown for audio the
        // cutter cannot read.
        AudioMedia.idleUntil(() -> activity.waveRangeView.waveform.isInitialized() || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return activity;
    }

    static String shown(NumberView view) {
        // Child 1 of a NumberView is its text; the tests click child 0 to step down and child 2 to
        // step up.
        return ((TextView) view.getChildAt(1)).getText().toString();
    }

    /** Mean gain of the frames in [from, to) as a share of the loudest frame. */
    static double level(int[] gains, int from, int to) {
        // Starting max at 1 keeps an all-zero gain array from dividing by zero, e.g. gains of 0
        // give a level of 0; to must exceed from.
        int max = 1;
        for (int g : gains) max = Math.max(max, g);
        double sum = 0;
        for (int i = from; i < to; i++) sum += gains[i];
        return sum / (to - from) / max;
    }

    @Test
    public void wavWaveformStepsMarkersAndSaveWriteTheChosenRange() throws Exception {
        AudioTrimActivity activity = open("tone.wav");
        WaveRangeView range = activity.waveRangeView;
        WaveformView waveform = range.waveform;
        // 441000 samples in frames of 1024: 431 frames, one pixel each; tone loud, silence 0
        assertEquals(431, waveform.maxPos());
        // The end number is first shown before the range is set to the whole file: wait for its 10 s.
        AudioMedia.idleUntil(() -> range.getDuration() > 0 && shown(activity.endNumberView).equals("00:10.0"));
        assertEquals("00:00.0", shown(activity.startNumberView));

        // one step on each number: start 0.1 s, end 9.9 s
        activity.startNumberView.getChildAt(2).performClick();
        activity.endNumberView.getChildAt(0).performClick();
        AudioMedia.idleUntil(() -> shown(activity.endNumberView).equals("00:09.9"));
        assertEquals("00:00.1", shown(activity.startNumberView));
        // The duration label is end minus start: 9.9 - 0.1 = 9.8 s.
        assertEquals("00:09.8", activity.durationView.getText().toString());

        // drag the end marker 215 px to the left: 9.9 s - 215 * 1024 / 44.1 ms = 4.9 s
        drag(range.endMarker, 400, 185);
        AudioMedia.idleUntil(() -> shown(activity.endNumberView).equals("00:04.9"));
        // The marker drag lands exactly on 4900 ms.
        assertEquals(4900, range.getEndMilliSecs());

        shadowOf(activity).clickMenuItem(R.id.save);
        Intent job = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProcessingActivity.class.getName(), job.getComponent().getClassName());
        assertEquals(300, job.getIntExtra("action", 0));
        // The job carries the range in milliseconds: 100 to 4900.
        assertEquals(100, job.getLongExtra("start_time", 0));
        assertEquals(4900, job.getLongExtra("end_time", 0));
        String name = job.getStringExtra("filename");
        // The name joins the source's base name, _Trim_ and the source's extension.
        assertTrue(name, name.startsWith("tone_Trim_") && name.endsWith(".wav"));

        // 4900 - 100 ms gives an output of about 4.8 s.
        assertEquals(4.8, seconds(AudioMedia.process(job)), 0.1);
    }

    @Test
    public void saveOfANameWithNoExtensionIsRefused() throws Exception {
        AudioTrimActivity activity = open("tone.wav");
        AudioMedia.idleUntil(() -> activity.waveRangeView.getDuration() > 0 && shown(activity.endNumberView).equals("00:10.0"));
        // With no extension left in the display name, save shows the toast and starts no job.
        activity.mediaInfo.displayName = "tone";
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals("Format not supported", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static double seconds(File file) {
        try {
            // Any failure yields 0, so a missing output fails the caller's duration check instead
            // of throwing.
            return Double.parseDouble(AudioMedia.probe(file, "format=duration"));
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void mp3WaveformCoversTheWholeLength() throws Exception {
        WaveformView waveform = open("tone.mp3").waveRangeView.waveform;
        // MPEG-1 layer III at 44.1 kHz: 1152 samples a frame, about 383 frames in 10 s
        assertTrue(waveform.maxPos() >= 382 && waveform.maxPos() <= 384);
        // 441000 / 1152 is about 382.8 frames, hence the 382 to 384 window; the last position maps
        // back to within 60 ms of 10 s.
        assertEquals(10000, waveform.pixelsToMillisecs(waveform.maxPos()), 60);
    }

    static CheapSoundFile cheap(String name) throws Exception {
        Uri uri = AudioMedia.audioUri(name);
        // Reads the file through its MediaStore Uri, passing an output path built from the name
        // and the file's length in the media folder.
        return CheapSoundFile.extractWithoutSavingToFile(RuntimeEnvironment.getApplication(), uri,
                FileUtils.buildOutputPath(name), new File(media, name).length(), fraction -> true);
    }

    @Test
    public void framesAndGainsComeFromTheSamples() throws Exception {
        CheapSoundFile wav = cheap("tone.wav");
        assertEquals(431, wav.getNumFrames());
        assertEquals(1024, wav.getSamplesPerFrame());
        assertEquals(44100, wav.getSampleRate());
        int[] gains = wav.getFrameGains();
        // Frames 0 to 209 end near 4.88 s (210 * 1024 / 44100), all tone, so their mean exceeds
        // 90% of the loudest. Frames from 220, past 5.1 s, are pure silence and give exactly 0.
        assertTrue(level(gains, 0, 210) > 0.9);
        assertEquals(0, level(gains, 220, 431), 0);

        CheapSoundFile mp3 = cheap("tone.mp3");
        assertEquals(1152, mp3.getSamplesPerFrame());
        gains = mp3.getFrameGains();
        int half = mp3.getNumFrames() / 2;
        // For mp3, five frames on each side of the middle are skipped, and the tone half only has
        // to be more than twice the silent half.
        assertTrue(level(gains, 5, half - 5) > 2 * level(gains, half + 5, 2 * half));

        // other kinds are left to the second loader
        assertNull(cheap("tone.m4a"));
        // A text file is refused as well, even when given an mp3 name.
        File text = new File(media, "notes.txt");
        java.nio.file.Files.write(text.toPath(), "no audio here".getBytes());
        assertNull(CheapSoundFile.extractWithoutSavingToFile(RuntimeEnvironment.getApplication(), Uri.fromFile(text),
                "notes.mp3", text.length(), fraction -> true));
    }

    @Test
    public void pixelsTimeAndMarkerBounds() throws Exception {
        AudioTrimActivity activity = open("tone.wav");
        WaveRangeView range = activity.waveRangeView;
        WaveformView waveform = range.waveform;
        // one pixel is one frame of 1024 samples at 44.1 kHz
        assertEquals(44100 / 1024.0, waveform.millisecsToPixels(1000), 1e-3);
        // The inverse scale: one pixel is 1024 / 44.1, about 23.22 ms, against about 43.07 px for
        // one second.
        assertEquals(1024 / 44.1, waveform.pixelsToMillisecs(1), 1e-3);
        // Converting 2 s to frames and back returns 2 s.
        assertEquals(2.0, waveform.pixelsToSeconds(waveform.secondsToFrames(2.0)), 1e-6);

        // the start marker drags the range and stops at the end of the audio
        drag(range.startMarker, 0, 1000);
        // Dragging the start 1000 px right clamps it at 431, the last frame, and pushes the end
        // there too.
        assertEquals(431, range.startPos, 0);
        assertEquals(431, range.endPos, 0);
        // the end marker alone stops at the start marker
        drag(range.startMarker, 1000, 700);
        // The start drag moved it 300 px back, from 431 to 131; the end drag of 500 px to the left
        // then stops at 131 rather than passing it.
        drag(range.endMarker, 500, 0);
        assertEquals(131, range.startPos, 0);
        assertEquals(range.startPos, range.endPos, 0);
        // and the start stops at 0
        drag(range.startMarker, 500, -500);
        // Dragging 1000 px left from 131 clamps the start at 0.
        assertEquals(0, range.startPos, 0);
    }

    @Test
    public void playRewindAndForward() throws Exception {
        AudioTrimActivity activity = open("tone.wav");
        WaveRangeView range = activity.waveRangeView;
        AudioMedia.idleUntil(() -> range.getDuration() > 0);
        activity.playButton.performClick();
        assertTrue(range.isPlaying());
        // while playing: 5 s on, then back, never before the range start
        activity.forwardButton.performClick();
        // Idling runs the seek, so the position read afterwards reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        // Forward while playing seeks 5 s ahead, within 200 ms.
        assertEquals(5000, range.mediaPlayer.getCurrentPosition(), 200);
        activity.rewindButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rewind from 5 s lands back on 0, the range start.
        assertEquals(0, range.mediaPlayer.getCurrentPosition(), 200);
        activity.playButton.performClick();
        assertFalse(range.isPlaying());
        // while stopped, forward moves the start by the step of a short file, 5 s
        activity.forwardButton.performClick();
        assertEquals(5000, range.getStartMilliSecs());
    }

    @Test
    public void playWhileThePlayerLoadsDoesNothing() throws Exception {
        // the player's file opens only when the test lets it, so play is pressed while it loads
        CountDownLatch opened = new CountDownLatch(1);
        // Reset first so earlier media infos do not apply. The provider then holds only calls made
        // off the main thread until the latch opens, so loading waits while main-looper work goes
        // on.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    opened.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        AudioTrimActivity activity = open("tone.wav");
        WaveRangeView range = activity.waveRangeView;
        activity.playButton.performClick();
        // The latch opens only after play was pressed during loading.
        opened.countDown();
        // That press left the cutter stopped.
        assertFalse(range.isPlaying());
        // Once the player exists and reports a duration, the second press starts playback.
        AudioMedia.idleUntil(() -> range.mediaPlayer != null && range.getDuration() > 0);
        activity.playButton.performClick();
        assertTrue(range.isPlaying());
        assertTrue(range.mediaPlayer.isPlaying());
    }

    static void drag(MarkerView marker, float from, float to) {
        // All three events share one time and y of 10; only x differs, from the down point to the
        // move and up point.
        long t = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void audioNeitherLoaderReadsOffersTheCompatibilityMode() throws Exception {
        // Neither loader reads m4a, so opening it leaves the compatibility-mode dialog showing.
        AudioTrimActivity activity = open("tone.m4a");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Accepting opens the fix-mode trim screen with the same Uri and finishes the cutter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioTrimFixModeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AudioMedia.audioUri("tone.m4a"), next.<Uri>getParcelableExtra("uri"));
        assertTrue(activity.isFinishing());
    }
}
