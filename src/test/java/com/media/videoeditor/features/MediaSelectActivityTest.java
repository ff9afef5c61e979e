/*
 * Drives three media pickers, each reached through a different starter, against a folder holding
 * one ffmpeg-made video under Movies and one tone under Music. open runs a starter on a blank host
 * activity, builds whichever screen that starter launched, waits for its folder list to load and
 * lays the list out so rows exist. Each test then clicks a row or a button, and assertHandedOn
 * checks where the picked Uri went. The media folder is made once per class and shared by every
 * test, and FolderMediaStore is installed on it again before each screen opens.
 */
package com.media.videoeditor.features;

import com.media.videoeditor.TestMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;

import host.media.FolderMediaStore;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import action.ActionHandler;

/**
 * The three media select screens of the older versions, each started by its own starter over a
 * folder of ffmpeg-made media: they list the media and hand the picked Uri on to the action of
 * their operation code.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectActivityTest {

    /**
     * A ClassRule, so the folder exists before makeMedia runs and lives for the whole class.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    /**
     * Root of the Movies and Music folders, set once in makeMedia and read by open and by the size
     * check.
     */
    static File media;

    @BeforeClass
    public static void makeMedia() throws Exception {
        media = temp.newFolder("media");
        File movies = new File(media, "Movies");
        File music = new File(media, "Music");
        movies.mkdirs();
        music.mkdirs();
        // Two seconds of 160x120 test pattern with a tone. row expects exactly one file per
        // folder.
        ffmpeg(new File(movies, "beach.mp4"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25", "-f", "lavfi", "-i", "sine=f=440", "-t", "2", "-pix_fmt", "yuv420p");
        // Three seconds of tone only, the single entry the audio picker lists.
        ffmpeg(new File(music, "birds.mp3"), "-f", "lavfi", "-i", "sine=f=440", "-t", "3");
    }

    /**
     * Prefixes the caller's arguments with quiet logging and overwrite, appends the output path
     * last, and runs the command through TestMedia.
     */
    static void ffmpeg(File out, String... args) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(java.util.List.of(args));
        cmd.add(out.getPath());
        TestMedia.run(cmd.toArray(new String[0]));
    }

    /** Runs the starter on a host screen and opens the screen it starts, with its folders loaded. */
    static Activity open(java.util.function.Consumer<Activity> starter) {
        // Installed before the screen is built, so its loading reads this folder.
        FolderMediaStore.install(media);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        // The intent the starter fired is consumed here, so later reads see only what the opened
        // screen itself starts.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        TextView folder = activity.findViewById(R.id.folder);
        // The folder label fills in only once loading finishes. Up to 500 rounds of draining the
        // main looper and sleeping 10 ms give it about five seconds.
        for (int i = 0; i < 500 && folder.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // A label still empty after the loop fails here, rather than in a later row lookup.
        assertEquals("Recently", folder.getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // An explicit measure and layout at a fixed 1080x1920 makes the list bind its rows.
        // Without bound rows, findViewHolderForAdapterPosition returns null and row fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ten milliseconds per polling round in open. An interrupt fails the test.
     */
    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Asserts the list holds exactly one item, matching the one file per folder, before returning
     * the bound view at the given position.
     */
    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The editor's screen started with the Uri, or (before its case is in ActionHandler) the action it was dispatched with. */
    public static void assertHandedOn(Activity activity, String action, Uri uri) {
        // Consumes the next started intent. A started screen must carry the Uri in its uri extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            assertEquals(uri, next.getParcelableExtra("uri"));
            return;
        }
        // Otherwise the dispatcher must have logged that it has no screen for the action. Every
        // log line is scanned, so any matching line logged earlier in the same test also counts.
        boolean dispatched = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            dispatched |= item.msg.equals("ActionHandler: no screen for action " + action);
        }
        assertTrue("dispatched " + action, dispatched);
    }

    @Test
    public void videoPickHandsItsUriToTheTrimAction() {
        // Operation code 100 with the false flag opens the video list, and the pick is expected to
        // reach the trim action.
        Activity activity = open(host -> MediaSelectActivity.launchPickerWithMode(host, 100, false));
        View cell = row(activity, 0);
        // The row's tip must equal the file's byte length as Formatter.formatFileSize renders it.
        assertEquals(android.text.format.Formatter.formatFileSize(activity, new File(media, "Movies/beach.mp4").length()),
                ((TextView) cell.findViewById(R.id.tv_tip)).getText().toString());
        cell.performClick();
        assertHandedOn(activity, ActionHandler.ACTION_VIDEO_TRIM, Uri.parse("content://media/external/video/media/1"));
    }

    @Test
    public void selectButtonShowsTheCheckBoxesAndBackStillCloses() {
        // Started directly with action 100 and mode 2 as extras, instead of through a starter.
        Activity activity = open(host -> host.startActivity(new Intent(host, MediaSelectActivity.class)
                .putExtra(MediaSelectActivity.EXTRA_ACTION, 100).putExtra(MediaSelectActivity.EXTRA_MODE, 2)));
        // Check boxes stay hidden until the select button is pressed.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.check_layout).getVisibility());
        activity.findViewById(R.id.select).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The press changes how rows are drawn, so the list is laid out again before the row is
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View cell = row(activity, 0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.check_layout).getVisibility());
        // In select mode a click checks the item instead of handing it on. Nothing is started, and
        // the next button's label ends with the count (1).
        cell.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(((TextView) activity.findViewById(R.id.next)).getText().toString().endsWith("(1)"));
        // Back still finishes the screen while items are being selected.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void audioPickHandsItsUriToTheAudioTrimAction() {
        // Code 300 on this starter opens the audio list, whose single row is named after the mp3
        // file.
        Activity activity = open(host -> com.media.videoeditor.activity.MediaSelectActivity.startWithAction(host, 300));
        View item = row(activity, 0);
        assertEquals("birds.mp3", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        item.performClick();
        assertHandedOn(activity, ActionHandler.ACTION_AUDIO_TRIM, Uri.parse("content://media/external/audio/media/2"));
    }

    @Test
    public void systemPickerResultGoesToTheCompressAction() {
        Activity activity = open(host -> com.media.videoeditor.ui.activity.MediaSelectActivity.startSelectActionWithMode(host, 101, false));
        // The local button opens the system picker, which asks for video/mp4 content.
        activity.findViewById(R.id.local).performClick();
        Intent getContent = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/mp4", getContent.getType());
        // A file Uri of the generated video is delivered as the picker's result and must reach the
        // compress action unchanged.
        Uri picked = Uri.fromFile(new File(media, "Movies/beach.mp4"));
        shadowOf(activity).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(picked));
        assertHandedOn(activity, ActionHandler.ACTION_VIDEO_COMPRESS, picked);
    }
}
