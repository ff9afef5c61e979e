/*
 * Exercises the audio screens other than the waveform cutter against two 10 s files, one wav and
 * one mp3, made once per class in a temporary folder. Screens are opened with the file's
 * MediaStore Uri in the "uri" extra. Clicks then produce intents that are read back from the
 * shadow activity, and save jobs are run through the processing screen and checked with ffprobe.
 * The preview tests drive the shadowed MediaPlayer, and the older preview a shadowed visualizer as
 * well.
 */
package com.media.videoeditor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;

import action.ActionHandler;

import host.media.HostVisualizer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Compatibility-mode trim, convert, the audio list and the preview over ffmpeg-made files. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {

    /**
     * One folder for the whole class, removed after the last test.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    static File media;

    @BeforeClass
    public static void makeMedia() throws Exception {
        // The same tone in two encodings, so the convert test can check that a source's own format
        // is left out of the targets.
        media = temp.newFolder("media");
        AudioMedia.toneThenSilence(media, "tone.wav");
        AudioMedia.toneThenSilence(media, "tone.mp3");
    }

    @Before
    public void install() {
        // Repeated before every test, since Robolectric gives each test a fresh application and
        // content resolver.
        AudioMedia.install(media);
    }

    static <T extends android.app.Activity> T open(Class<T> screen, String name) {
        // The screens read the file from the "uri" extra, here the MediaStore Uri the host
        // provider assigned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("uri", AudioMedia.audioUri(name));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void fixModeTrimsTheRangeOfTheBarAndPreviewsIt() throws Exception {
        AudioTrimFixModeActivity activity = open(AudioTrimFixModeActivity.class, "tone.wav");
        // the whole file is refused
        activity.findViewById(R.id.save).performClick();
        // Saving with the range still covering the whole file only shows a toast and starts
        // nothing.
        assertEquals(activity.getString(R.string.tip_please_trim_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // On the 10 s file, progress 20 and 70 map to 20% and 70% of 10000 ms, that is 2000 and
        // 7000 ms, shown as 00:02 and 00:07.
        activity.rangeSeekBar.setProgress(20, 70);
        assertEquals("00:02", activity.startView.getText().toString());
        assertEquals("00:07", activity.endView.getText().toString());

        // With fix mode on, play opens the preview screen with the range in milliseconds.
        activity.fixModeCheckBox.setChecked(true);
        activity.playButton.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2000, preview.getLongExtra("start_time", 0));
        assertEquals(7000, preview.getLongExtra("end_time", 0));

        activity.findViewById(R.id.save).performClick();
        Intent job = shadowOf(activity).getNextStartedActivity();
        // The job carries action 300, the same code the cutter's own save sends in the trim tests.
        assertEquals(300, job.getIntExtra("action", 0));
        // The saved name starts with Trim_ and keeps the source's .wav extension.
        assertTrue(job.getStringExtra("filename").matches("Trim_.*\\.wav"));
        File out = AudioMedia.process(job);
        // A wav source gives 16-bit PCM output, and the 2 s to 7 s range gives 5 s within 0.1 s.
        assertEquals("pcm_s16le", AudioMedia.probe(out, "stream=codec_name"));
        assertEquals(5.0, AudioTrimActivityTest.seconds(out), 0.1);
    }

    @Test
    public void convertWritesTheChosenFormat() throws Exception {
        AudioConvertActivity wav = open(AudioConvertActivity.class, "tone.wav");
        // every target but the source's own, the first one checked
        assertEquals(3, wav.formatGroup.getChildCount());
        // A wav source offers three targets with MP3 first and already checked, so save needs no
        // selection.
        assertEquals("MP3", ((RadioButton) wav.formatGroup.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) wav.formatGroup.getChildAt(0)).isChecked());
        wav.saveButton.performClick();
        Intent job = shadowOf(wav).getNextStartedActivity();
        // Conversion jobs carry action 301, and the output's extension and codec follow the chosen
        // target.
        assertEquals(301, job.getIntExtra("action", 0));
        assertTrue(job.getStringExtra("filename").endsWith(".mp3"));
        assertEquals("mp3", AudioMedia.probe(AudioMedia.process(job), "stream=codec_name"));

        AudioConvertActivity mp3 = open(AudioConvertActivity.class, "tone.mp3");
        // For an mp3 source, MP3 is left out, so AAC comes first; the click selects it before
        // saving.
        assertEquals("AAC", ((RadioButton) mp3.formatGroup.getChildAt(0)).getText().toString());
        mp3.formatGroup.getChildAt(0).performClick();
        mp3.saveButton.performClick();
        job = shadowOf(mp3).getNextStartedActivity();
        assertTrue(job.getStringExtra("filename").endsWith(".aac"));
        assertEquals("aac", AudioMedia.probe(AudioMedia.process(job), "stream=codec_name"));
    }

    @Test
    public void audioListShowsTheFolderAndOpensTheCutter() throws Exception {
        AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        RecyclerView list = activity.recyclerView;
        // The list loads in the background, so the test waits until the adapter holds both files
        // and both rows are laid out.
        AudioMedia.idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_name);
        TextView info = list.getChildAt(0).findViewById(R.id.tv_info);
        // Row order is not fixed, so only the "tone." prefix of the name is checked.
        assertTrue(name.getText().toString().startsWith("tone."));
        // The 10 s length shows as 0:10 at the start of the info line; the text is passed as the
        // message so a failure shows it.
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("0:10 | "));
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioTrimActivity.class.getName(), next.getComponent().getClassName());
        // A row click opens the cutter with the MediaStore Uri of that row's file.
        assertEquals(AudioMedia.audioUri(name.getText().toString()), next.<Uri>getParcelableExtra("uri"));
    }

    @Test
    public void homeTilesOpenTheAudioScreens() {
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Uri uri = AudioMedia.audioUri("tone.wav");
        // Each action constant opens its own screen and passes the Uri on unchanged.
        ActionHandler.dispatch(home, ActionHandler.ACTION_AUDIO_TRIM, uri);
        Intent trim = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioTrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(uri, trim.<Uri>getParcelableExtra("uri"));
        ActionHandler.dispatch(home, ActionHandler.ACTION_AUDIO_CONVERT, uri);
        Intent convert = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioConvertActivity.class.getName(), convert.getComponent().getClassName());
        assertEquals(uri, convert.<Uri>getParcelableExtra("uri"));
    }

    @Test
    public void previewPlaysOnlyTheRange() throws Exception {
        // Preview of the 2000 to 4000 ms range of the mp3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPreviewActivity.class)
                .putExtra("uri", AudioMedia.audioUri("tone.mp3")).putExtra("start_time", 2000L).putExtra("end_time", 4000L);
        AudioPreviewActivity activity = Robolectric.buildActivity(AudioPreviewActivity.class, intent).setup().get();
        AudioMedia.idleUntil(() -> activity.player.isPlaying());
        // Playback starts at the range start, never before it.
        assertTrue(activity.player.getCurrentPosition() >= 2000);
        // past the end it pauses and goes back to the start
        AudioMedia.idleUntil(() -> !activity.player.isPlaying());
        // After pausing past the end, the player is seeked back to exactly 2000 ms.
        assertEquals(2000, activity.player.getCurrentPosition());
        // The time label ends with the file's whole length, not the range length.
        assertTrue(activity.timeView.getText().toString().endsWith("/00:10"));
    }

    /**
     * HostVisualizer shadows the visualizer, so the test can trigger a data capture itself.
     */
    @Test
    @Config(shadows = HostVisualizer.class)
    public void olderPreviewLoopsTheFileWithItsVisualizer() {
        File file = new File(media, "tone.mp3");
        // Registers a 10000 ms media info for the data source built from the file path, so the
        // shadow player has something to prepare and play.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
        // This older preview screen takes a plain path in "filepath" rather than a Uri.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.media.videoeditor.ui.activity.AudioPreviewActivity.class)
                .putExtra("filepath", file.getPath());
        com.media.videoeditor.ui.activity.AudioPreviewActivity activity =
                Robolectric.buildActivity(com.media.videoeditor.ui.activity.AudioPreviewActivity.class, intent).setup().get();
        MediaPlayer player = activity.mediaPlayer;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertTrue(activity.visualizer.getEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.tvInstruction)).getText().toString().endsWith(file.getPath()));
        // each capture goes to the view
        ((HostVisualizer) Shadow.extract(activity.visualizer)).triggerDataCapture();
        assertNotNull(activity.visualizerView.waveform);
        // Pausing releases the player and clears the field.
        activity.onPause();
        assertNull(activity.mediaPlayer);
        // a file that is not there closes the screen
        intent.putExtra("filepath", new File(media, "gone.mp3").getPath());
        // The same intent, now naming a file that does not exist, builds a screen that finishes at
        // once.
        assertTrue(Robolectric.buildActivity(com.media.videoeditor.ui.activity.AudioPreviewActivity.class, intent)
                .setup().get().isFinishing());
    }
}
