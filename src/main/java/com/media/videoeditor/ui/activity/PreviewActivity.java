/*
 * Plays the video at the intent's path on a loop, with a seek bar that both follows and controls
 * the playback position in milliseconds. Once the video is prepared, the bar's maximum is set to
 * the duration and progressUpdater starts moving the thumb once a second. onPause stores the
 * current position and pauses; onResume seeks back to it, restarts playback and posts the updater
 * again.
 */
package com.media.videoeditor.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.media.videoeditor.R;

import androidx.annotation.Nullable;

public class PreviewActivity extends AppCompatActivity {
    public static final String EXTRA_FILEPATH = "filepath";
    public static final String EXTRA_POSITION = "position";
    public VideoView videoView;
    public SeekBar seekBar;
    public int savedPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        videoView = findViewById(R.id.videoView);
        seekBar = findViewById(R.id.seekBar);
        TextView tvInstruction = findViewById(R.id.tvInstruction);
        String path = getIntent().getStringExtra(EXTRA_FILEPATH);
        tvInstruction.setText("Video stored at path " + path);
        videoView.setVideoURI(Uri.parse(path));
        // VideoView accepts start before the media is ready and begins playing once preparation
        // completes.
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.setLooping(true);
                // getDuration is only meaningful after preparation, which is why the maximum is
                // set here; it is in milliseconds, the same unit seekTo and getCurrentPosition
                // use.
                seekBar.setMax(videoView.getDuration());
                seekBar.postDelayed(progressUpdater, 1000);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Only user drags seek; progress set by progressUpdater also fires this callback
                // and must not send the video back to where it already is.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

            }
        });
    }

    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            if (seekBar != null) {
                seekBar.setProgress(videoView.getCurrentPosition());
            }
            // Reschedules itself every second only while playing. Once playback pauses, updates
            // stop, and onResume posts them again.
            if (videoView.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Kept in milliseconds so onResume can return playback to the same point.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.seekTo(savedPosition);
        videoView.start();
        // Removing any pending post first keeps a second update loop from starting alongside the
        // first.
        seekBar.removeCallbacks(progressUpdater);
        seekBar.post(progressUpdater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
