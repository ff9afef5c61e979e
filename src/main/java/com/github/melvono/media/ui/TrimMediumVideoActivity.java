/*
 * Screen that lets the user choose a time range in a video and then hands that range to a shared
 * trim action. launch passes the video path and an output folder as extras. onCreate closes at
 * once if the path is not an existing file; otherwise it creates the folder if needed and sets up
 * a VideoTrimDelegate on the file's Uri. The delegate is paused in onPause and released in
 * onDestroy, and the save menu item reads its current range.
 */
package com.github.melvono.media.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.didikee.android.media.R;

import java.io.File;

import app.trim.VideoTrimDelegate;
import app.video2.UiActionManager;

public class TrimMediumVideoActivity extends AppCompatActivity {
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_FOLDER = "folder";

    public String videoPath = "";
    public String folderPath;
    public VideoTrimDelegate trimDelegate;

    public static void launch(Context context, String path, String folder) {
        Intent starter = new Intent(context, TrimMediumVideoActivity.class);
        starter.putExtra(EXTRA_PATH, path);
        starter.putExtra(EXTRA_FOLDER, folder);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_trim_medium_video);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Video to Gif");

        // Both extras are read with no default; launch always sets both of them.
        videoPath = getIntent().getStringExtra(EXTRA_PATH);
        folderPath = getIntent().getStringExtra(EXTRA_FOLDER);

        File file = new File(videoPath);
        if (!file.exists() || file.isDirectory()) {
            finish();
            return;
        }

        File folder = new File(folderPath);
        // mkdirs also creates any missing parent folders of the output folder.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        trimDelegate = new VideoTrimDelegate(this, Uri.fromFile(file));
        trimDelegate.setUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the save menu; its save item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.media_save, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // trimDelegate stays null when onCreate closed the screen early, so it is released only
        // if one was created.
        if (trimDelegate != null) {
            trimDelegate.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            // The first two entries of the delegate's range are passed as start and end to the
            // actions held by UiActionManager, together with the delegate's own video Uri.
            long[] range = trimDelegate.getTrimRange();
            UiActionManager.getInstance().getActions().trimVideo(this, trimDelegate.videoUri, null, range[0], range[1]);
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (trimDelegate != null) {
            trimDelegate.pauseIfPlaying();
        }
    }
}
