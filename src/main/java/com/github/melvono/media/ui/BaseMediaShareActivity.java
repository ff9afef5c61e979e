/*
 * Base screen for saving and sharing a finished media file. onCreate runs the initBeforeLayout
 * hook and inflates the shared layout. It then passes the display area, the list and the ad
 * container to the subclass setup methods in that order, and routes taps on the display to
 * onDisplayClicked. iconView is assigned in onCreate, so updatePreviewIcon works only after that.
 * checkSaveResult reports whether a written file exists and closes the screen on success.
 */
package com.github.melvono.media.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.didikee.android.media.R;

import androidx.annotation.Nullable;

import java.io.File;

import uripath.MediaScanUtils;

public abstract class BaseMediaShareActivity extends AppCompatActivity {

    public ImageView iconView;


    /**
     * Runs before setContentView, so subclasses can do work that has to happen before the layout
     * is inflated.
     */
    public void initBeforeLayout() {

    }

    public abstract void setupRecyclerView(RecyclerView recyclerView);

    public abstract void setupAdContainer(FrameLayout adContainer);

    public abstract void setupDisplayLayout(FrameLayout display);

    public abstract void onDisplayClicked();

    /**
     * Asks the media scanner to index the path, then checks the file on disk. A missing file gives
     * an error toast and the screen stays open. A file that exists gives a success toast and then
     * finish().
     */
    public void checkSaveResult(String path) {
        MediaScanUtils.scanFile(this, path);
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, R.string.msg_unknown_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.msg_success, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void updatePreviewIcon(boolean isVideo) {
        if (isVideo) {
            iconView.setImageResource(R.drawable.icon_previewvideo);
        } else {
            iconView.setImageResource(R.drawable.icon_previewphoto);
        }
    }

    public void onFileReady(String path) {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeLayout();
        setContentView(R.layout.media_activity_media_share);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The title joins the save and share string resources with " & " between them.
        setTitle(String.format("%s & %s", getString(R.string.save), getString(R.string.share)));

        FrameLayout display = findViewById(R.id.display);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        FrameLayout adContainer = findViewById(R.id.ad_container);
        iconView = findViewById(R.id.icon);

        setupDisplayLayout(display);
        setupRecyclerView(recyclerView);
        setupAdContainer(adContainer);

        display.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisplayClicked();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
