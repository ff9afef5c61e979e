/*
 * Builds the trim screen from the intent's Uri and leaves playback, the chosen range and time
 * formatting to a MediumVideoDelegate. The delegate reports start, end and duration through one
 * listener, which writes the three text views. The number views' plus and minus buttons only
 * forward to the delegate's nudge methods, so the range bar and the numbers stay in step through
 * that one listener. The seek bar and the listener are attached before setUp is called. The save
 * menu item reads the delegate's bounds, and onPause and onDestroy pause and release the delegate.
 */
package com.media.videoeditor.features.trim;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;

import app.video2.UiActionManager;
import timeline.TimeRange;

/**
 * Trim video: preview the video started with the "uri" extra, choose start and end with the range
 * bar or the ±100 ms number views, and save the range. Subclasses replace the save through
 * {@link #saveRange()}.
 */
public class VideoTrimActivity extends BaseActivity {
    public static final String EXTRA_URI = "uri";

    public Uri videoUri;
    public MediumVideoDelegate delegate;
    public NumberView startNumberView;
    public NumberView endNumberView;
    public TextView durationView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoUri = getIntent().getParcelableExtra(EXTRA_URI);
        // A missing extra ends the screen before any layout or delegate exists, which is why
        // onPause and onDestroy check delegate for null.
        if (videoUri == null) {
            Toast.makeText(this, R.string.exception_invalid_media_path, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_video_trim);
        setToolbarTitle(getString(R.string.video_trim));
        startNumberView = findViewById(R.id.numberStart);
        endNumberView = findViewById(R.id.numberEnd);
        durationView = findViewById(R.id.duration);

        // The views are looked up first because the listener below writes to them whenever the
        // delegate reports a value.
        delegate = new MediumVideoDelegate(this, videoUri);
        delegate.setSeekBar(findViewById(R.id.range_seek_bar));
        delegate.setListener(new MediumVideoDelegate.PositionListener() {
            @Override
            public void onStartChanged(long startMs) {
                startNumberView.setText(delegate.formatTime(startMs));
            }

            @Override
            public void onEndChanged(long endMs) {
                endNumberView.setText(delegate.formatTime(endMs));
            }

            @Override
            public void onDurationChanged(long durationMs) {
                durationView.setText(delegate.formatDurationLabel(durationMs));
            }
        });
        startNumberView.setOnNumberClickListener(new NumberView.OnNumberClickListener() {
            @Override
            public void onDecrease() {
                delegate.nudgeStartBackward();
            }

            @Override
            public void onIncrease() {
                delegate.nudgeStartForward();
            }
        });
        endNumberView.setOnNumberClickListener(new NumberView.OnNumberClickListener() {
            @Override
            public void onDecrease() {
                delegate.nudgeEndBackward();
            }

            @Override
            public void onIncrease() {
                delegate.nudgeEndForward();
            }
        });
        // Called last, after the seek bar and listener are attached, so anything the delegate
        // reports from here on finds both in place.
        delegate.setUp();
    }

    /** Facts of the video (duration, size), or null when they could not be read. */
    public TimeRange getTimeRange() {
        return delegate.getVideoInfo();
    }

    /** {startMs, endMs} of the chosen range. */
    public long[] getTrimTimes() {
        return delegate.getBounds();
    }

    /** The save action: trims the chosen range into a new video. */
    public void saveRange() {
        // Index 0 is the start and index 1 the end, in milliseconds. Both go to the shared trim
        // action together with the video facts, which may be null.
        long[] trimTimes = getTrimTimes();
        UiActionManager.getInstance().getActions().trimVideo(this, videoUri, getTimeRange(), trimTimes[0], trimTimes[1]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_check, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here. Any other item, including the Up arrow, goes to
        // BaseActivity, which closes the screen on Up.
        if (item.getItemId() == R.id.save) {
            saveRange();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.pauseIfPlayingReady();
        }
    }

    @Override
    public void onDestroy() {
        // The delegate is released before super.onDestroy, so it is freed while the activity is
        // still alive.
        if (delegate != null) {
            delegate.release();
        }
        super.onDestroy();
    }
}
