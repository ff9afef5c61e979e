/*
 * Plays an audio Uri passed in the launching Intent, optionally limited to a start and end time in
 * milliseconds, with a play/pause button, a read-only progress bar and position text. onCreate
 * checks the Uri and its media info, then prepares a MediaPlayer asynchronously. The prepared
 * callback fills the info text and either starts playback at once or seeks to the start first, in
 * which case the seek-complete callback starts it. While playing, a background HandlerThread sends
 * MSG_PROGRESS every 200 ms, and each message runs progressUpdater on the UI thread, which
 * refreshes the views and queues the next tick or, past the range end, pauses and rewinds. onPause
 * pauses and stops polling, and onDestroy releases the player.
 */
package com.github.lorlezo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.androidx.media.MediaUriInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import app.assets.AssetPaths;

public class AudioPreviewActivity extends AppCompatActivity {

    public static final String EXTRA_URI = "uri";
    /**
     * Start and end of the playback range in milliseconds; both default to 0, and the range
     * applies only when the end is greater than the start.
     */
    public static final String EXTRA_START_TIME = "start_time";
    public static final String EXTRA_END_TIME = "end_time";

    /**
     * Message code for PlaybackHandler; a MSG_PROGRESS message triggers one progress refresh on
     * the UI thread.
     */
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_SEEK = 2;

    private MediaPlayer mediaPlayer;

    private View loadingLayout;
    private View contentLayout;

    private ImageButton playPauseButton;
    private SeekBar progressBar;
    private TextView nameView;
    private TextView infoView;
    private TextView timeView;

    /**
     * Set from the prepared player; it stays 0 until then, and progressUpdater does nothing while
     * it is 0 or less.
     */
    private int durationMs;

    public static final int PROGRESS_INTERVAL_MS = 200;

    /**
     * Background thread whose looper carries the progress messages; it is replaced on each start
     * and quit on pause, so it is null whenever polling is stopped.
     */
    private HandlerThread handlerThread;

    private PlaybackHandler handler;

    private Uri uri;
    private MediaUriInfo mediaInfo;
    private long startTime;
    private long endTime;

    /**
     * Registered only for the initial seek to startTime; it removes itself, so the later rewind in
     * progressUpdater does not restart playback.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (AudioPreviewActivity.this.isFinishing()) {
                return;
            }
            mp.setOnSeekCompleteListener(null);
            startPlayback();
        }
    };

    /**
     * Sends no range, so both times read as 0 and the whole file plays.
     */
    public static void start(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, AudioPreviewActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        activity.startActivity(intent);
    }

    /**
     * For example, startTime 5000 and endTime 12000 seek to 5 s first, then pause and rewind once
     * the position passes 12 s.
     */
    public static void startWithRange(Activity activity, Uri uri, long startTime, long endTime) {
        Intent intent = new Intent(activity, AudioPreviewActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_END_TIME, endTime);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_activity_audio_player);

        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getParcelableExtra(EXTRA_URI);
            startTime = intent.getLongExtra(EXTRA_START_TIME, 0L);
            endTime = intent.getLongExtra(EXTRA_END_TIME, 0L);
        }

        // check uri
        if (uri == null) {
            Toast.makeText(this, R.string.msg_audio_parse_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mediaInfo = AssetPaths.queryMediaInfo(this, uri, "audio/*");
        // A null result or a non-positive duration ends the screen with a toast before any player
        // is created.
        if (mediaInfo == null || mediaInfo.getDuration() <= 0) {
            Toast.makeText(this, R.string.msg_audio_parse_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        loadingLayout = findViewById(R.id.loading_layout);
        contentLayout = findViewById(R.id.content_layout);

        progressBar = findViewById(R.id.progress);
        nameView = findViewById(R.id.name);
        infoView = findViewById(R.id.info);
        timeView = findViewById(R.id.time);
        playPauseButton = findViewById(R.id.play_pause_button);

        // The content stays hidden behind the loading view until the player reports it is
        // prepared.
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        nameView.setText(mediaInfo.getDisplayName());

        mediaPlayer = new MediaPlayer();
        try {
            // 设置Uri资源
            mediaPlayer.setDataSource(this, uri);
            // Preparation finishes asynchronously; the onPrepared listener below reveals the
            // content and begins playback.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A closing screen skips all view updates and never starts playback.
                    if (AudioPreviewActivity.this.isFinishing()){
                        return;
                    }
                    durationMs = mp.getDuration();
                    String name = mediaInfo.getDisplayName();
                    String extName = "";
                    try{
                        // Takes the text after the last dot, so song.mp3 gives mp3; with no dot,
                        // lastIndexOf is -1 and the whole name is used, and a failure leaves it
                        // empty.
                        extName = name.substring(name.lastIndexOf(".") +1 );
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    String sizeSt = Formatter.formatFileSize(AudioPreviewActivity.this, mediaInfo.getSize());
                    String info = String.format(Locale.getDefault(), "%s  %s", sizeSt, extName);
                    infoView.setText(info);
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // A start of 0 needs no seek, so playback begins at once. Otherwise playback
                    // starts from seekCompleteListener. Either waits for the button if the screen
                    // was left meanwhile.
                    if (endTime > startTime && startTime > 0) {
                        //需要先seekTo
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The listener is set before the seek so that its completion can start
                            // playback.
                            mp.setOnSeekCompleteListener(seekCompleteListener);
                            mp.seekTo(startTime, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            mp.setOnSeekCompleteListener(seekCompleteListener);
                            mp.seekTo((int) startTime);
                        }
                    } else {
                        startPlayback();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Playback reached the end; the icon switches back to play, and the next
                    // progress tick sees the player stopped and ends polling.
                    updatePlayPauseButton();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // setDataSource failed, so the screen closes with a generic error.
            Toast.makeText(this, R.string.cl_msg_unknown_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        // the progress bar only displays the position, touches are swallowed
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Each start creates a fresh polling thread, after quitting the one before. pausePlayback
     * quits it again through stopHandlerThread. A screen that is not in front does not start:
     * the prepared and seek callbacks can come after onPause.
     */
    private void startPlayback() {
        if (mediaPlayer != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
            mediaPlayer.start();
            stopHandlerThread();
            handlerThread = new HandlerThread("player");
            handlerThread.start();
            // The handler holds the activity only weakly, and its messages reach the activity only
            // through scheduleProgressUpdate.
            handler = new PlaybackHandler(handlerThread.getLooper(), new WeakReference<>(this));
            // The first refresh is immediate; later ones are queued by progressUpdater.
            handler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    private void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
            // The icon is read back from the player, because startPlayback may refuse to start
            // when the screen is not resumed.
            updatePlayPauseButton();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null) {
            // pause is valid only once started; a player still preparing or just prepared is left.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            stopHandlerThread();
            updatePlayPauseButton();
        }
    }

    private void stopHandlerThread() {
        if (handlerThread != null) {
            // Quitting discards pending messages; nulling handler also stops an update already
            // posted to the UI thread from queuing another tick.
            handlerThread.quit();
            handlerThread = null;
            handler = null;
        }
    }

    /**
     * Used to rewind to the range start; it leaves the player paused, so the user presses play to
     * hear the range again.
     */
    private void seekTo(long ms) {
        if (mediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(ms, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo((int) ms);
            }
            updatePlayPauseButton();
        }
    }

    private void updatePlayPauseButton() {
        if (mediaPlayer != null) {
            boolean isPlaying = mediaPlayer.isPlaying();
            playPauseButton.setImageResource(isPlaying ? R.drawable.select_pause : R.drawable.select_play);
        }
    }

    private void scheduleProgressUpdate() {
        // Ticks arrive on the background looper, but the views may only be touched on the UI
        // thread.
        runOnUiThread(progressUpdater);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int position = mediaPlayer.getCurrentPosition();

                    // Also guards the division below against a zero duration.
                    if (durationMs <= 0){
                        return;
                    }
                    // For example, position 30000 and durationMs 120000 give 0.25, so progressInt
                    // is 25.
                    float progress = position * 1.0f / durationMs;
                    int progressInt = (int) (100 * progress);
                    progressBar.setProgress(progressInt);
                    String duration = UiUtils.formatDuration(durationMs);
                    String positionSt = UiUtils.formatDuration(position);
                    String timeSt = String.format(Locale.getDefault(), "%s/%s", positionSt, duration);
                    timeView.setText(timeSt);

                    // For example, with start 5000 and end 12000, a position of 12150 pauses,
                    // stops polling and seeks back to 5000.
                    if (endTime > startTime && position > endTime) {
                        //超出需要播放的区间
                        pausePlayback();
                        seekTo(startTime);
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL_MS);
                        }
                    }
                } else {
                    // A paused or finished player ends polling until the next startPlayback.
                    stopHandlerThread();
                }
            }
        }
    };

    /**
     * Runs on handlerThread's looper and only forwards MSG_PROGRESS to the activity.
     */
    public static class PlaybackHandler extends Handler {
        private WeakReference<AudioPreviewActivity> activityRef;

        public PlaybackHandler(Looper looper, WeakReference<AudioPreviewActivity> activityRef) {
            super(looper);
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The activity may already be collected, in which case the message is dropped.
            AudioPreviewActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == MSG_PROGRESS) {
                    activity.scheduleProgressUpdate();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field turns every later player call in the guarded methods into a no-op.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground pauses playback and stops the polling thread.
        pausePlayback();
    }
}
