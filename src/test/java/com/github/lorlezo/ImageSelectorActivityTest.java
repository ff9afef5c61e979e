package com.github.lorlezo;

import com.media.videoeditor.TestMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidx.picker.MediaItem;
import com.github.lorlezo.sort.SortType;

import host.media.FolderMediaStore;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The picker as the home page opens it, over two videos and two audio files made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    static File media;
    static long clock = System.currentTimeMillis() - 3_600_000L;

    @BeforeClass
    public static void makeMedia() throws Exception {
        media = temp.newFolder("media");
        File movies = new File(media, "Movies");
        File music = new File(media, "Music");
        movies.mkdirs();
        music.mkdirs();
        ffmpeg("testsrc=size=160x120:rate=25", 2, new File(movies, "beach.mp4"));
        ffmpeg("testsrc=size=160x120:rate=25", 4, new File(movies, "city.mp4"));
        ffmpeg(null, 3, new File(music, "birds.mp3"));
        ffmpeg(null, 1, new File(music, "rain.m4a"));
    }

    static void ffmpeg(String video, int seconds, File out) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        if (video != null) {
            cmd.addAll(List.of("-f", "lavfi", "-i", video));
        }
        cmd.addAll(List.of("-f", "lavfi", "-i", "sine=f=440", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", out.getPath()));
        TestMedia.run(cmd.toArray(new String[0]));
        // each file a minute newer than the one before
        out.setLastModified(clock += 60_000L);
    }

    static ActivityController<ImageSelectorActivity> open(File folder, int mediaType) {
        FolderMediaStore.install(folder);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        ImageSelector.Options options = new ImageSelector.Options();
        options.mediaType = mediaType;
        Intent intent = new Intent(app, ImageSelectorActivity.class).putExtra("data_options", options);
        ActivityController<ImageSelectorActivity> controller = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup();
        waitForFolders(controller.get());
        return controller;
    }

    static void waitForFolders(ImageSelectorActivity activity) {
        for (int i = 0; i < 500 && activity.loadingView.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(ImageSelectorActivity activity, int position) {
        return activity.mediaList.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> names(ImageSelectorActivity activity) {
        List<String> names = new ArrayList<>();
        for (Object item : activity.adapter.getItems()) {
            names.add(((MediaItem) item).getDisplayName());
        }
        return names;
    }

    @Test
    public void pickVideoReturnsItsUri() {
        ImageSelectorActivity activity = open(media, 0).get();
        assertEquals("All", activity.titleText.getText().toString());
        assertEquals(2, activity.folderAdapter.getItemCount());
        assertEquals(List.of("city.mp4", "beach.mp4"), names(activity));
        assertEquals("00:04", ((TextView) row(activity, 0).findViewById(R.id.tv_start)).getText().toString());

        activity.titleText.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFolderListVisible());
        activity.folderList.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Movies", activity.titleText.getText().toString());
        assertEquals(2, activity.adapter.getItemCount());

        row(activity, 1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<MediaItem> picked = ImageSelector.getSelectedItems(shadowOf(activity).getResultIntent());
        assertEquals(1, picked.size());
        assertEquals("beach.mp4", picked.get(0).getDisplayName());
        assertEquals(2000, picked.get(0).getDuration(), 100);
        assertTrue(picked.get(0).getUri().toString().startsWith("content://media/external/video/media/"));
    }

    @Test
    public void pickAudioReturnsItsUriAndPlayOpensPreview() {
        ImageSelectorActivity activity = open(media, 4).get();
        assertEquals(List.of("rain.m4a", "birds.mp3"), names(activity));
        String info = ((TextView) row(activity, 1).findViewById(R.id.tv_info)).getText().toString();
        assertTrue(info, info.startsWith("00:03  "));

        row(activity, 1).findViewById(R.id.iv_play).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Uri previewed = preview.getParcelableExtra(AudioPreviewActivity.EXTRA_URI);

        row(activity, 1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<MediaItem> picked = ImageSelector.getSelectedItems(shadowOf(activity).getResultIntent());
        assertEquals("birds.mp3", picked.get(0).getDisplayName());
        assertEquals(previewed, picked.get(0).getUri());
        assertTrue(previewed.toString().startsWith("content://media/external/audio/media/"));
    }

    @Test
    public void manualPickReturnsTheSystemPickersUri() {
        ImageSelectorActivity activity = open(media, 0).get();
        activity.manualPickIcon.performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        Uri chosen = ((MediaItem) activity.adapter.getItems().get(0)).getUri();

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(chosen));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MediaItem picked = ImageSelector.getSelectedItems(shadowOf(activity).getResultIntent()).get(0);
        assertEquals(chosen, picked.getUri());
        assertEquals("city.mp4", picked.getDisplayName());
        assertEquals(4000, picked.getDuration(), 100);
    }

    @Test
    public void backCancelsWithNoData() {
        ImageSelectorActivity activity = open(media, 0).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(ImageSelector.getSelectedItems(shadowOf(activity).getResultIntent()).isEmpty());
    }

    @Test
    public void emptyFolderShowsTheEmptyText() throws Exception {
        ImageSelectorActivity activity = open(temp.newFolder("empty"), 0).get();
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(View.INVISIBLE, activity.mediaList.getVisibility());
        assertEquals(0, activity.adapter.getItemCount());
    }

    @Test
    public void imagePickerOpensWithItsGrid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ImageSelectorActivity activity = open(temp.newFolder("images"), 1).get();
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(0, activity.adapter.getItemCount());
    }

    @Test
    public void searchFiltersAndSortDialogReorders() {
        ImageSelectorActivity activity = open(media, 0).get();
        activity.searchIcon.performClick();
        activity.searchInput.setText("BEA");
        assertEquals(List.of("beach.mp4"), names(activity));
        activity.backButton.performClick();
        assertEquals(View.GONE, activity.searchLayout.getVisibility());
        assertEquals(2, activity.adapter.getItemCount());

        activity.sortLayout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.getWindow().getDecorView().findViewWithTag(SortType.NAME_A_Z)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SortType.NAME_A_Z, activity.sortType);
        assertEquals(List.of("beach.mp4", "city.mp4"), names(activity));
        assertEquals(activity.getString(R.string.sort_filename), activity.sortText.getText().toString());
    }
}
