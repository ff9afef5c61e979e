/*
 * Starts each alternative screen class directly with the intent it expects and checks what it
 * shows or starts; where two classes serve the same screen, one loop checks both. start()
 * retargets the intent at the class and idles the main looper, so posted work has run before the
 * checks. Tests that need media make it with ffmpeg, and intents the screens start are read back
 * from Robolectric's record of started activities.
 */
package com.media.videoeditor.activity;

import com.media.videoeditor.TestMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import settings.SettingsFragment;
import ui.home.MainFragment;

/** The screens of the other versions that the program's classes serve, each started by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass rewrites the intent's component, so an intent another screen started opens the
        // given class; the caller's intent object is changed as well.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void splashOpensTheOldMainWithItsPages() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        // The splash screen's started intent is reused, with its extras, as MainNewActivity's own.
        Intent main = shadowOf(splash).getNextStartedActivity();
        MainNewActivity activity = start(MainNewActivity.class, main);
        GridLayout tiles = activity.fragments.get(0).requireView().findViewById(R.id.tiles);
        // There is one tile for each entry of MainFragment.ACTIONS on the first page.
        assertEquals(MainFragment.ACTIONS.length, tiles.getChildCount());
        // Picking the settings item of the bottom bar turns the pager to page 1, which holds the
        // settings page.
        activity.bottomNavigation.setSelectedItemId(R.id.settings);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(activity.fragments.get(1) instanceof SettingsFragment);
    }

    @Test
    public void aFilePickedFromATileOfTheOldMainOpensThatTilesTool() {
        MainNewActivity activity = start(MainNewActivity.class, new Intent());
        GridLayout tiles = activity.fragments.get(0).requireView().findViewById(R.id.tiles);
        tiles.findViewWithTag(action.ActionHandler.ACTION_VIDEO_SPEED).performClick();
        // The picker started for a result is also in the plain started list; reading it here
        // clears it, so the next read below gets the tool that the pick opens.
        shadowOf(activity).getNextStartedActivity();
        android.net.Uri picked = android.net.Uri.parse("content://media/external/video/media/3");
        // pick() returns the request code the tile used, which must be MainFragment's pick code.
        assertEquals(MainFragment.REQUEST_PICK_MEDIA, TestMedia.pick(activity, picked));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.media.videoeditor.features.VideoSpeedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picked, next.getParcelableExtra("uri"));
    }

    @Test
    public void previewsPlayTheVideoOfTheirPath() {
        String path = "/sdcard/Movies/clip.mp4";
        for (Class<? extends AppCompatActivity> screen : java.util.List.of(PreviewActivity.class,
                com.media.videoeditor.ui.activity.PreviewActivity.class)) {
            Activity activity = start(screen, new Intent().putExtra("filepath", path));
            // Both preview classes show the same instruction text and play the path as the video's
            // URI.
            assertEquals("Video stored at path " + path, ((TextView) activity.findViewById(R.id.tvInstruction)).getText().toString());
            assertEquals(path, shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());
        }
    }

    @Test
    public void imagePreviewsListTheImagesOfTheFolder() throws Exception {
        File folder = Files.createTempDirectory("images").toFile();
        for (String name : new String[]{"a.png", "b.png"}) {
            // lavfi's testsrc writes one 64x48 test frame for each name, so the folder holds
            // exactly two images; ffmpeg must be on the path.
            TestMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48",
                    "-frames:v", "1", new File(folder, name).getPath());
        }
        for (Class<? extends AppCompatActivity> screen : java.util.List.of(PreviewImageActivity.class,
                com.media.videoeditor.ui.activity.PreviewImageActivity.class)) {
            Activity activity = start(screen, new Intent().putExtra("filepath", folder.getPath()));
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            assertEquals(2, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void imagePreviewsOfAMissingFolderOrNoPathAreEmpty() {
        for (Class<? extends AppCompatActivity> screen : java.util.List.of(PreviewImageActivity.class,
                com.media.videoeditor.ui.activity.PreviewImageActivity.class)) {
            // A folder that does not exist and an intent without filepath must both give an
            // adapter with no items, so the adapter has to be set even then.
            for (Intent intent : java.util.List.of(new Intent().putExtra("filepath", "/sdcard/Pictures/none"), new Intent())) {
                Activity activity = start(screen, intent);
                RecyclerView grid = activity.findViewById(R.id.recycler_view);
                assertEquals(0, grid.getAdapter().getItemCount());
            }
        }
    }

    @Test
    public void settingsScreensHostTheSettingsPage() {
        for (Class<? extends AppCompatActivity> screen : java.util.List.of(com.media.videoeditor.settings.SettingsActivity.class,
                com.media.videoeditor.ui.settings.SettingsActivity.class)) {
            AppCompatActivity activity = start(screen, new Intent());
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof SettingsFragment);
            assertTrue(activity.findViewById(R.id.settings_rate).isShown());
        }
    }

    @Test
    public void crashScreenShowsAndSendsTheError() {
        // The extras use the crash library's own keys and its current config.
        Intent intent = new Intent()
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: boom")
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig());
        CrashReportActivity activity = start(CrashReportActivity.class, intent);
        activity.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).performClick();
        // The more-info button opens an AlertDialog whose message holds the trace, checked here
        // for "boom".
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) details.findViewById(android.R.id.message)).getText().toString().contains("boom"));
        details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button starts a wrapper intent that carries the mail intent in
        // EXTRA_INTENT, and the mail's text must hold the trace.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
    }

    @Test
    public void webScreenLoadsItsPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The static start() is called from a plain host activity, and the intent it started opens
        // the web screen.
        WebContainerActivity.start(host, "file:///android_asset/doc/privacy_policy_cn.html", "Privacy");
        WebContainerActivity page = start(WebContainerActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals("file:///android_asset/doc/privacy_policy_cn.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Privacy", page.getSupportActionBar().getTitle().toString());
    }
}
