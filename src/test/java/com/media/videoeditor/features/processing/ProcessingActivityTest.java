/*
 * Runs each media operation end to end. It builds a 4 s video and a 4 s audio file once with
 * ffmpeg, and each test invokes one UiActions method on a fresh host activity. process takes the
 * intent that call started, builds ProcessingActivity from it and pumps the main looper until the
 * title reads success or failure. probe then checks the success title, resolves the output Uri to
 * a file and turns ffprobe's key=value lines into a small map the assertions read. Other tests
 * cover the GIF dialog, the result screen's buttons and the failure and error dialog paths.
 */
package com.media.videoeditor.features.processing;

import com.media.videoeditor.TestMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;
import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.model.params.CompressVideoParams;
import com.media.videoeditor.model.params.RotateVideo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import app.video2.UiActionManager;
import app.video2.UiActions;
import timeline.TimeRange;
import host.media.HostMedia;
import uripath.UriPathResolver;

/**
 * Each operation code, started through UiActionManager's actions on media made by ffmpeg, ends on
 * the result screen with an output file whose properties ffprobe reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessingActivityTest {
    /**
     * Shared by every test and created once in makeMedia, so tests only read these files.
     */
    private static File video;
    private static File audio;
    /**
     * Replaced before every test, so each test's started intent queue holds only its own starts.
     */
    private Activity host;

    @BeforeClass
    public static void makeMedia() throws Exception {
        File dir = Files.createTempDirectory("processing").toFile();
        video = new File(dir, "in.mp4");
        audio = new File(dir, "in.mp3");
        // A 4 s 320x240 clip at 25 fps with a 440 Hz tone. With -g 5 every fifth frame is a
        // keyframe, so cuts on whole seconds (frame 25, 50 …) land on keyframes. -shortest ends
        // the output with the video rather than running on with the endless sine source.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine=f=440",
                "-t", "4", "-g", "5", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", "-shortest", video.getPath());
        // A 4 s tone written as mp3, the input for the audio-only operations.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=440", "-t", "4", audio.getPath());
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        HostMedia.install(host);
    }

    @Test
    public void trimVideo100() throws Exception {
        // Cutting from 1000 to 3000 ms must leave about 2 s. The 0.3 s tolerance allows for cut
        // points landing on a keyframe or audio frame. The info text must show size, file size in
        // KB and the 00:02 length.
        ProcessingActivity activity = process(a -> a.trimVideo(host, Uri.fromFile(video), null, 1000, 3000));
        assertEquals(2.0, Double.parseDouble(probe(activity).get("duration")), 0.3);
        String info = ((TextView) activity.findViewById(R.id.tv_info)).getText().toString();
        assertTrue(info, info.contains("320x240") && info.contains("KB") && info.contains("00:02"));
    }

    @Test
    public void compress101() throws Exception {
        Map<String, String> out = probe(process(a -> a.compressVideo(host, Uri.fromFile(video), new CompressVideoParams(160, 120, 100000))));
        assertEquals("160", out.get("width"));
        assertEquals("120", out.get("height"));
        // Compression must scale the picture to the requested size while keeping the audio stream
        // as aac.
        assertEquals("aac", out.get("audio"));
    }

    @Test
    public void mute103() throws Exception {
        Map<String, String> out = probe(process(a -> a.removeAudio(host, Uri.fromFile(video))));
        assertEquals("h264", out.get("video"));
        // probe adds a key per stream type found, so a missing "audio" key means the output has no
        // audio stream.
        assertFalse(out.containsKey("audio"));
    }

    @Test
    public void crop104() throws Exception {
        // A fractional rectangle of 0.5 x 0.75 on 320x240 gives 160 x 180 pixels. The saved file
        // must sit under the DCIM/VideoMusicEditor folder.
        CropBundle bundle = new CropBundle(new RectF(0.25f, 0.25f, 0.75f, 1f), 0, 0, false);
        Map<String, String> out = probe(process(a -> a.cropVideo(host, Uri.fromFile(video), bundle)));
        assertEquals("160", out.get("width"));
        assertEquals("180", out.get("height"));
        assertTrue(out.get("path"), out.get("path").contains("/DCIM/VideoMusicEditor/"));
    }

    @Test
    public void rotate105() throws Exception {
        Map<String, String> out = probe(process(a -> a.rotateVideo(host, Uri.fromFile(video), new RotateVideo(90, false, false))));
        assertEquals("240", out.get("width"));
        // A 90° turn swaps the sides, so 320x240 becomes 240x320.
        assertEquals("320", out.get("height"));
    }

    @Test
    public void speed106() throws Exception {
        Map<String, String> out = probe(process(a -> a.adjustSpeed(host, Uri.fromFile(video), 2.0f)));
        // Doubling the speed of a 4 s clip should leave about 2 s.
        assertEquals(2.0, Double.parseDouble(out.get("duration")), 0.3);
    }

    @Test
    public void gif107() throws Exception {
        // Exports 0–2000 ms at 160x120 and 10 fps. ffprobe then reports the gif codec as the video
        // stream, and the info text shows the size.
        ProcessingActivity activity = process(a -> a.exportGif(host, Uri.fromFile(video), 160, 120, 10, 0, 2000, true));
        Map<String, String> out = probe(activity);
        assertEquals("gif", out.get("video"));
        assertEquals("160", out.get("width"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_info)).getText().toString().contains("160x120"));
    }

    /** makeTrimmedGif asks for fps, size and quality, then starts code 107 with them. */
    @Test
    public void gifDialogStartsGifExport() {
        TimeRange range = new TimeRange();
        range.width = 320;
        range.height = 240;
        // The TimeRange's 320x240 becomes the dialog's default size. Only 500 and 1500 are passed
        // as the cut.
        UiActionManager.getInstance().getActions().makeTrimmedGif(host, Uri.fromFile(video), range, 500, 1500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the dialog without changes uses its default size and fps. The idle lets the
        // posted start run before the queue is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(107, intent.getIntExtra("action", 0));
        assertEquals(320, intent.getIntExtra("width", 0));
        assertEquals(240, intent.getIntExtra("height", 0));
        assertEquals(10, intent.getIntExtra("fps", 0));
        // The end time is passed through as given, and the defaults are the range's 320x240 and 10
        // fps.
        assertEquals(1500, intent.getLongExtra("end_time", 0));
    }

    @Test
    public void audioTrim300() throws Exception {
        // Cutting 1000–3000 ms out of the 4 s tone should leave about 2 s of mp3.
        Map<String, String> out = probe(process(a -> a.trimAudio(host, Uri.fromFile(audio), "in_Trim.mp3", 1000, 3000)));
        assertEquals("mp3", out.get("audio"));
        assertEquals(2.0, Double.parseDouble(out.get("duration")), 0.3);
    }

    @Test
    public void audioConvert301() throws Exception {
        Map<String, String> out = probe(process(a -> a.convertAudio(host, Uri.fromFile(audio), "converted.wav")));
        assertEquals("wav", out.get("format"));
    }

    @Test
    public void videoToMp3At128k302() throws Exception {
        // The 128 kbps request is checked against the reported bit rate, within 8000 bit/s.
        Map<String, String> out = probe(process(a -> a.videoToAudio(host, Uri.fromFile(video), "mp3", "song", 128, -1)));
        assertEquals("mp3", out.get("audio"));
        assertEquals(128000, Integer.parseInt(out.get("bit_rate")), 8000);
    }

    /** The result screen: saved path, a named app's share, open with and the details dialog. */
    @Test
    public void resultScreenSharesOpensAndShowsDetails() throws Exception {
        ProcessingActivity activity = process(a -> a.removeAudio(host, Uri.fromFile(video)));
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The grid is measured and laid out by hand at 1080 wide so that the holder at position 3
        // exists to be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Position 3 shares straight to a named app's package. The stream it carries is the
        // screen's own output Uri.
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(activity.outputUri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.preview).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Opening the result goes through a chooser that wraps a VIEW intent typed video/mp4.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());

        activity.findViewById(R.id.info).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
    }

    @Test
    public void missingInputEndsInFailure() {
        // A file that does not exist must end on the failure title and not hang. Back then asks
        // whether to exit without saving.
        ProcessingActivity activity = process(a -> a.removeAudio(host, Uri.fromFile(new File(video.getParent(), "none.mp4"))));
        assertEquals(activity.getString(R.string.failure), activity.getTitle().toString());
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_without_saving), title(dialog));
    }

    @Test
    public void badExtrasShowTheErrorDialog() {
        // Each intent is bad in one way: an unknown code, 104 without a CropBundle, 107 without
        // size or fps, or a null input Uri. Each must show the unknown error dialog, and its
        // button must finish the screen.
        for (Intent intent : new Intent[]{
                ProcessingActivity.createIntent(host, Uri.fromFile(video), 999, "x.mp4"),
                ProcessingActivity.createIntent(host, Uri.fromFile(video), 104, "x.mp4"),
                ProcessingActivity.createIntent(host, Uri.fromFile(video), 107, "x.gif"),
                ProcessingActivity.createIntent(host, null, 103, "x.mp4")}) {
            ProcessingActivity activity = Robolectric.buildActivity(ProcessingActivity.class, intent).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.exception_unknown_error), title(dialog));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    /** Runs the operation, starts the screen it asks for and waits for success or failure. */
    private ProcessingActivity process(Consumer<UiActions> operation) {
        // The operation is expected to start exactly one activity on host. That intent is what
        // ProcessingActivity is built from.
        operation.accept(UiActionManager.getInstance().getActions());
        Intent intent = shadowOf(host).getNextStartedActivity();
        ProcessingActivity activity = Robolectric.buildActivity(ProcessingActivity.class, intent).setup().get();
        String success = activity.getString(R.string.success);
        String failure = activity.getString(R.string.failure);
        // Polls for up to 120 s, idling the main looper each round so results posted from
        // background work reach the title. On timeout the activity is still returned, and probe's
        // success check then fails.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String title = String.valueOf(activity.getTitle());
            if (title.equals(success) || title.equals(failure)) break;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return activity;
    }

    private static Map<String, String> probe(ProcessingActivity activity) throws Exception {
        // Checking the title first turns a failed or unfinished run into a clear assertion.
        // Otherwise it would surface as a missing file for ffprobe.
        assertEquals(activity.getString(R.string.success), activity.getTitle().toString());
        String path = UriPathResolver.getPath(activity, activity.outputUri);
        assertNotNull(path);
        Map<String, String> facts = new HashMap<>();
        facts.put("path", path);
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "format=duration,bit_rate,format_name:stream=codec_type,codec_name,width,height", "-of", "default=nw=1", path).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            String codec = null;
            while ((line = reader.readLine()) != null) {
                // Splitting with a limit of 2 keeps any '=' inside a value.
                String[] kv = line.split("=", 2);
                // codec_name comes before codec_type in each stream's lines. The last name seen is
                // stored under the type, so codec_name=h264 followed by codec_type=video gives
                // video → h264.
                if (kv[0].equals("codec_name")) codec = kv[1];
                else if (kv[0].equals("codec_type")) facts.put(kv[1], codec);
                else if (kv[0].equals("format_name")) facts.put("format", kv[1]);
                else facts.putIfAbsent(kv[0], kv[1]);
            }
        }
        // The output is read to its end before waitFor, so ffprobe never blocks on a full pipe.
        process.waitFor();
        return facts;
    }

    private static String title(AlertDialog dialog) {
        // The title is read from the appcompat title view because the dialog does not expose its
        // title text.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void run(String... command) throws Exception {
        TestMedia.run(command);
    }
}
