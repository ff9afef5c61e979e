/*
 * Screen that shows a trimmer view for one video file, given as an extra by launch. onCreate
 * closes at once, without setting a layout, when the path is not an existing file. Otherwise it
 * gives the view the file's Uri and a listener whose callbacks do nothing. onPause pauses the view
 * and sets its restore flag, and onDestroy releases it.
 */
package com.github.melvono.media.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.didikee.android.media.R;
import com.github.melvono.media.ui.widget.ShortVideoTrimmerView;

import androidx.annotation.Nullable;

import trimmer.TrimVideoListener;

import java.io.File;

public class TrimShortVideoActivity extends AppCompatActivity {
    public static final String EXTRA_PATH = "path";

    public ShortVideoTrimmerView trimmerView;

    public static void launch(Context context, String path) {
        Intent intent = new Intent(context, TrimShortVideoActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoPath = getIntent().getStringExtra(EXTRA_PATH);
        File videoFile = new File(videoPath);
        if (!videoFile.exists() || videoFile.isDirectory()) {
            this.finish();
            return;
        }
        // The layout is set only after the file check, so a bad path never inflates the trimmer.
        setContentView(R.layout.activity_trim_short_video);
        trimmerView = findViewById(R.id.trimmer_view);
        trimmerView.setVideoUri(Uri.fromFile(videoFile));
        // Each callback is empty, so trim start, success and cancel leave the screen as it is, and
        // the output path given to onTrimSuccess goes unused.
        trimmerView.setOnTrimVideoListener(new TrimVideoListener() {
            @Override
            public void onTrimStart() {

            }

            @Override
            public void onTrimSuccess(String outputFile) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is never created when onCreate finished early
        if (trimmerView != null) {
            trimmerView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmerView.pause();
        trimmerView.setRestoreState(true);
    }
}
