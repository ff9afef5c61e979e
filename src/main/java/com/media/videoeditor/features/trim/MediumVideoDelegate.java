/*
 * Drives a MediaPlayer preview for trimming a video between the two handles of a
 * VideoRangeSeekBar, drawing frames onto a TextureView surface. setSeekBar must be called before
 * setUp, which wires the play button, seek bar and surface, loads the duration, starts async
 * preparation and publishes the initial bounds. Handle and play-head drags pause and seek, and set
 * restartPending so that the next resume seeks first and only starts from the seek-complete
 * callback. While playing, a background thread posts play-head updates to the UI thread every 50
 * ms and rewinds at the right bound. Bounds in ms are derived from the seek bar fractions and
 * pushed to an optional PositionListener together with the range length.
 */
package com.media.videoeditor.features.trim;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.media.videoeditor.R;

import app.media5.MediaPaths;
import app.media5.TimeFormatter;
import app.trim.VideoTrimmer;
import metadata.MetaDataLoader;
import timeline.TimeRange;
import display.DensityUtils;

/**
 * Seek bar values are fractions of the video length; each is turned into milliseconds by
 * multiplying by duration.
 */
public class MediumVideoDelegate implements VideoTrimmer {
    public static final String TAG = "MediumVideoDelegate";

    public Activity activity;
    public TextureView videoView;
    public FrameLayout videoContainer;
    public ImageView playButton;
    public VideoRangeSeekBar seekBar;
    public final Uri videoUri;
    public MediaPlayer mediaPlayer;
    public Surface videoSurface;
    public TimeRange videoInfo;
    /**
     * Set only in onPrepared; playback controls and seek-bar driven seeks do nothing while it is
     * false.
     */
    public boolean prepared = false;
    /**
     * Video length in ms from the metadata; stays 0 when loading fails, so every fraction times
     * duration gives 0.
     */
    public long duration = 0;
    /**
     * When true, resumePlayback seeks before starting and playback begins only in
     * seekCompleteListener.
     */
    public boolean restartPending = false;
    public final Object lock = new Object();
    /**
     * At most one progress thread runs: startPlayback creates one only when this is null, and the
     * thread clears it itself on seeing playback stopped.
     */
    public Thread progressThread = null;
    /**
     * Trim bounds in ms, refreshed from the seek bar by readStartPosition and readEndPosition.
     */
    public long startPosition = 0;
    public long endPosition = 0;
    public PositionListener listener;

    /**
     * Only the views are looked up here; the seek bar arrives later through setSeekBar.
     */
    public MediumVideoDelegate(Activity activity, Uri videoUri) {
        this.activity = activity;
        this.videoUri = videoUri;
        videoContainer = activity.findViewById(R.id.video_container);
        videoView = activity.findViewById(R.id.video_view);
    }

    public TimeRange getVideoInfo() {
        return videoInfo;
    }

    /**
     * Left and right handle moves pause, seek to the handle, move the play head onto it and
     * publish the new bound; before preparation they publish nothing, so refreshBounds in setUp
     * supplies the initial values.
     */
    public VideoRangeSeekBar.RangeSeekBarListener seekBarListener = new VideoRangeSeekBar.RangeSeekBarListener() {
        @Override
        public void onLeftProgressChanged(float value) {
            if (mediaPlayer != null && prepared) {
                try {
                    pauseIfPlayingReady();
                    // Clearing the listener keeps this seek from reaching seekCompleteListener and
                    // starting playback.
                    mediaPlayer.setOnSeekCompleteListener(null);
                    // For duration 60000 and value 0.25 this seeks to 15000 ms.
                    seekTo((int) (duration * value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The next resume then seeks to the play head before starting.
                restartPending = true;
                setPlayProgressValue(value);
                updateStartPosition();
            }
        }

        @Override
        public void onRightProgressChanged(float value) {
            if (mediaPlayer == null || !prepared) {
                return;
            }
            try {
                pauseIfPlayingReady();
                mediaPlayer.setOnSeekCompleteListener(null);
                seekTo((int) (duration * value));
            } catch (Exception e) {
                e.printStackTrace();
            }
            restartPending = true;
            setPlayProgressValue(value);
            updateEndPosition();
        }

        @Override
        public void onSeekStarted() {
        }

        @Override
        public void onSeekStopped() {
        }

        @Override
        public void onPlayProgressChanged(float value) {
            seekBar.onPlaySeek();
            if (mediaPlayer != null && prepared) {
                // When playing, this only pauses and leaves restartPending as it was, so the seek
                // below positions the player and the next resume may start directly.
                if (mediaPlayer.isPlaying()) {
                    pausePlaybackNow();
                } else {
                    restartPending = true;
                }
                seekTo((int) (duration * value));
            }
        }
    };

    /**
     * resumePlayback installs this only when restartPending is set, so its seek ends in playback;
     * startPlayback removes it again so that later seeks do not restart playback.
     */
    public MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            startPlayback();
        }
    };

    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs until the player is null or not playing, checked once per 50 ms tick.
            while (true) {
                boolean isPlaying = false;
                synchronized (lock) {
                    // An exception from isPlaying counts as not playing, so the thread ends.
                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            isPlaying = true;
                        }
                    } catch (Exception ignore) { }
                    // Cleared under the same lock as the check, so a start in between makes a new
                    // thread instead of finding this one still set.
                    if (!isPlaying) {
                        progressThread = null;
                    }
                }
                if (!isPlaying) {
                    return;
                }
                // View updates go to the UI thread, and the playing check repeats there because
                // playback may have stopped after the check above.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            float rightBoundMs = seekBar.getRightProgress() * duration;
                            // A position of 30000 ms in a 60000 ms video gives 0.5.
                            float progress = (mediaPlayer.getCurrentPosition() * 1f / duration);
                            if (progress != seekBar.getPlayProgress()) {
                                seekBar.setPlayProgress(progress);
                            }
                            // Compares against the seek bar's right bound in ms, not the
                            // endPosition field. Reaching it pauses and rewinds to the left bound.
                            if (mediaPlayer.getCurrentPosition() >= rightBoundMs) {
                                try {
                                    pausePlayback();
                                    resetToStartPosition();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                try {
                    // About twenty play-head updates per second.
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Creates a new player on each call and prepares it asynchronously; if setDataSource or
     * prepareAsync throws, the error is only printed and prepared stays false, so every guarded
     * control stays inert.
     */
    public final void prepareMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // At the end of the file the preview rewinds to the left bound; this is posted to the UI
        // thread because it touches views.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetToStartPosition();
                    }
                });
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // No seek-complete listener is set yet, so this seek only shows the first frame of
                // the trim range without starting playback.
                seekTo((int) (seekBar.getLeftProgress() * duration));
            }
        });
        try {
            mediaPlayer.setDataSource(activity, videoUri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before prepareMediaPlayer so onPrepared can turn the left handle into milliseconds;
     * a null result leaves duration at 0 and adds no layout listener.
     */
    public final void loadVideoInfo() {
        videoInfo = MetaDataLoader.load(activity, videoUri);
        if (videoInfo == null) {
            // error
            return;
        }
        duration = videoInfo.duration;
        // Scales the video view to fit the container and centers it, once: the listener removes
        // itself, since its setLayoutParams would start another layout pass. If fitSize returns
        // null, the activity is closed.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                videoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int realTargetWidth = videoContainer.getWidth();
                int realTargetHeight = videoContainer.getHeight();
                int[] dimens = getVideoInfo().getVideoSize();
                // The result is read as width then height below.
                int[] adjustedDimens = DensityUtils.computeFitSize(
                        dimens[0],
                        dimens[1],
                        realTargetWidth,
                        realTargetHeight);
                if (adjustedDimens == null) {
                    activity.finish();
                    return;
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                lp.width = adjustedDimens[0];
                lp.height = adjustedDimens[1];
                lp.gravity = Gravity.CENTER;
                videoView.setLayoutParams(lp);
            }
        });
    }

    /**
     * The order matters: listeners are set before the surface or seek bar can report, duration is
     * loaded before preparation, and refreshBounds publishes the bounds of the handles as they
     * stand.
     */
    @Override
    public void setUp() {
        playButton = activity.findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        seekBar.setOnVideoRangeSeekBarListener(seekBarListener);
        seekBar.setVideoSource(activity, videoUri);
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The surface may appear before or after preparation; when already prepared this
                // seek draws the frame at the left bound, otherwise onPrepared does it.
                if (videoView != null && videoView.isAvailable()) {
                    if (mediaPlayer != null) {
                        try {
                            videoSurface = new Surface(videoView.getSurfaceTexture());
                            mediaPlayer.setSurface(videoSurface);
                            if (prepared) {
                                seekTo((int) (seekBar.getLeftProgress() * duration));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
                // The Surface made for this texture goes with it.
                if (videoSurface != null) {
                    videoSurface.release();
                }
                // Returning true lets the TextureView release its SurfaceTexture.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        loadVideoInfo();
        prepareMediaPlayer();
        refreshBounds();
    }

    @Override
    public void togglePlayback() {
        // Taps are ignored until the player is prepared.
        if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                pausePlaybackNow();
            } else {
                resumePlayback();
            }
        }
    }

    @Override
    public void release() {
        // Setting mediaPlayer to null turns the null-guarded methods into no-ops and ends the
        // progress thread on its next check.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (seekBar != null) {
            seekBar.release();
        }
    }

    public void setSeekBar(VideoRangeSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * Callers must ensure mediaPlayer is non-null; unlike pauseIfPlayingReady this checks neither
     * null nor preparation.
     */
    public void pauseIfPlayingSafe() {
        if (mediaPlayer.isPlaying()) {
            pausePlaybackNow();
        }
    }

    public void pauseIfPlaying() {
        if (mediaPlayer.isPlaying()) {
            pausePlaybackNow();
        }
    }

    /**
     * The form used by the seek bar handlers, safe to call before the player exists or is
     * prepared.
     */
    public void pauseIfPlayingReady() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pausePlaybackNow();
        }
    }

    /**
     * Publishes the start and then the new range length to the listener.
     */
    public final void updateStartPosition() {
        readStartPosition();
        notifyStartChanged(startPosition);
    }

    public final void updateEndPosition() {
        readEndPosition();
        notifyEndChanged(endPosition);
    }

    /**
     * Triggers two onDurationChanged calls, one per bound.
     */
    public final void refreshBounds() {
        updateStartPosition();
        updateEndPosition();
    }

    /**
     * Returns a new array of start and end in ms on each call.
     */
    public long[] getBounds() {
        return new long[] { startPosition, endPosition };
    }

    /**
     * The play icon shows while paused; the image is cleared while playing.
     */
    public final void setPlayIcon(boolean show) {
        if (show) {
            playButton.setImageResource(R.drawable.video_play);
        } else {
            playButton.setImageBitmap(null);
        }
    }

    public static void pausePlayback(MediumVideoDelegate delegate) {
        delegate.pausePlaybackNow();
    }

    private void pausePlayback() {
        pausePlaybackNow();
    }

    /**
     * Used both on completion and when playback reaches the right bound; the play head jumps at
     * once while the player seeks.
     */
    public final void resetToStartPosition() {
        setPlayIcon(true);
        seekBar.setPlayProgress(seekBar.getLeftProgress());
        try {
            seekTo((int) (seekBar.getLeftProgress() * duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void pausePlaybackNow() {
        mediaPlayer.pause();
        setPlayIcon(true);
    }

    /**
     * Removing the seek-complete listener after starting means later handle seeks do not start
     * playback again.
     */
    public void startPlayback() {
        mediaPlayer.start();
        setPlayIcon(false);
        mediaPlayer.setOnSeekCompleteListener(null);
        // Takes the same lock the progress thread uses to clear the field, so a thread about to
        // exit cannot be mistaken for a live one.
        synchronized (lock) {
            if (progressThread == null) {
                progressThread = new Thread(progressRunnable);
                progressThread.start();
            }
        }
        Log.d(TAG, "Play SeekComplete: " + System.currentTimeMillis());
        // Syncs the play head at once instead of waiting for the first tick.
        float progress = (mediaPlayer.getCurrentPosition() * 1f / duration);
        if (progress != seekBar.getPlayProgress()) {
            seekBar.setPlayProgress(progress);
        }
    }

    public void prepareRestartAtStart() {
        restartPending = true;
        seekBar.setPlayProgress(seekBar.getLeftProgress());
    }

    /**
     * With the play head at the right bound, resumePlayback's closeness check sends the next start
     * to the left bound.
     */
    public void prepareRestartAtEnd() {
        restartPending = true;
        seekBar.setPlayProgress(seekBar.getRightProgress());
    }

    public final void resumePlayback() {
        Log.d(TAG, "Play start: " + System.currentTimeMillis());
        if (restartPending) {
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            // restart from the left bound when the play position is already at the right bound
            float diff = (seekBar.getRightProgress() - seekBar.getPlayProgress());
            float msDiff = diff * duration;
            // For duration 60000, right 0.5 and play head 0.49999, msDiff is 0.6, so playback
            // restarts from the left bound.
            if (msDiff < 1.0f) {
                seekTo((int) (duration * seekBar.getLeftProgress()));
            } else {
                seekTo((int) (duration * seekBar.getPlayProgress()));
            }
            // Cleared now, since the start itself happens later in seekCompleteListener.
            restartPending = false;
        } else {
            // The player already sits at the play head, so it starts at once without a seek.
            mediaPlayer.setOnSeekCompleteListener(null);
            startPlayback();
        }
    }

    public final void setPlayProgressValue(float value) {
        seekBar.setPlayProgress(value);
    }

    public final void readStartPosition() {
        // An exact 0 fraction gives 0 ms; otherwise the value is rounded, e.g. 0.333 of 9000 gives
        // 2997.
        if (seekBar.getLeftProgress() == 0.0f) {
            startPosition = 0;
        } else {
            startPosition = Math.round(seekBar.getLeftProgress() * duration);
        }
    }

    public final void readEndPosition() {
        // An exact 1 fraction gives duration itself, avoiding float rounding; 0.5 of 9001 gives
        // 4500.5, which rounds to 4501.
        if (seekBar.getRightProgress() == 1.0f) {
            endPosition = duration;
        } else {
            endPosition = Math.round(seekBar.getRightProgress() * duration);
        }
    }

    /**
     * Clamps to 0..duration and does nothing without a player; from API 26 SEEK_CLOSEST lands on
     * the exact frame, not just a sync frame, while older versions use the one-argument seek.
     */
    public final void seekTo(int position) {
        if (mediaPlayer != null) {
            if (position < 0) {
                position = 0;
            }
            if (position > duration) {
                position = (int) duration;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(position,
                        MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(position);
            }
        }
    }

    public void nudgeStartForward() {
        // Moves the start 100 ms later but not past the end, e.g. start 4950 and end 5000 give
        // 5000; updateStartPosition then reads the value back from the fraction, so the stored
        // start is that re-rounded value.
        long newStartPosition = Math.min(startPosition + 100, endPosition);
        seekBar.setLeftProgress(newStartPosition * 1.0f / duration);
        updateStartPosition();
    }

    public void nudgeStartBackward() {
        // Moves the start 100 ms earlier, not below 0.
        long newStartPosition = Math.max(startPosition - 100, 0);
        seekBar.setLeftProgress(newStartPosition * 1.0f / duration);
        updateStartPosition();
    }

    public void nudgeEndForward() {
        // Moves the end 100 ms later, not past duration.
        long newEndPosition = Math.min(endPosition + 100, duration);
        seekBar.setRightProgress(newEndPosition * 1.0f / duration);
        updateEndPosition();
    }

    public void nudgeEndBackward() {
        // Moves the end 100 ms earlier, not below the start.
        long newEndPosition = Math.max(endPosition - 100, startPosition);
        seekBar.setRightProgress(newEndPosition * 1.0f / duration);
        updateEndPosition();
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public final void notifyDurationChanged() {
        // The range length is end minus start, e.g. 2000 to 7500 gives 5500 ms.
        long rangeDuration = endPosition - startPosition;
        if (listener != null) {
            listener.onDurationChanged(rangeDuration);
        }
    }

    public final void notifyStartChanged(long startMs) {
        if (listener != null) {
            listener.onStartChanged(startMs);
        }
        notifyDurationChanged();
    }

    public final void notifyEndChanged(long endMs) {
        if (listener != null) {
            listener.onEndChanged(endMs);
        }
        notifyDurationChanged();
    }

    /**
     * All values are in ms; each start or end change is followed by onDurationChanged.
     */
    public interface PositionListener {

        void onStartChanged(long startMs);

        void onEndChanged(long endMs);

        void onDurationChanged(long durationMs);

    }

    public CharSequence formatTime(long timeMs) {
        return formatWithSmallSuffix(MediaPaths.formatDurationMillis(timeMs));
    }

    /**
     * Draws the last character at 85% size; the string needs at least one character.
     */
    public final SpannableString formatWithSmallSuffix(String timeString) {
        SpannableString ss = new SpannableString(timeString);
        ss.setSpan(new RelativeSizeSpan(0.85f),
              timeString.length() - 1,
              ss.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public CharSequence formatDurationLabel(long timeMs) {
        String timeString = String.format("%s", TimeFormatter.formatSecondsTenths(timeMs)) + "s";
        SpannableString ss = new SpannableString(timeString);
        // With the appended "s", the span covers only the character before it, e.g. index 3 of a
        // five-character string, and the "s" stays full size.
        ss.setSpan(new RelativeSizeSpan(0.85f),
                timeString.length() - 2,
                ss.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

}
