/*
 * Drives a video trim screen: a MediaPlayer renders into a TextureView while a timeline with left
 * and right handles, held as fractions of the duration, picks the kept range and a seek bar shows
 * the playhead inside it. Callers construct it, pass the widgets with setViews and optionally a
 * TrimView with setView, then call setUp, which reads metadata to size the container, wires
 * listeners and starts asynchronous preparation. Most player actions wait for the prepared flag
 * set in the prepared callback. During playback a background thread polls the player every 50 ms
 * and posts seek bar updates to the UI thread, rewinding to the left handle once the right one is
 * reached. startMs and endMs, in milliseconds, are the range the labels show and getTrimRange
 * reports.
 */
package app.trim;

import app.model.VideoInfo;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.media5.MediaMetadataHelper;
import app.media5.MediaPaths;
import app.media5.TimeFormatter;
import app.util.DensityUtils;
import com.didikee.android.media.R;
import com.github.melvono.media.ui.widget.VideoSeekBarView;
import com.github.melvono.media.ui.widget.VideoTimelineView;

public class VideoTrimPresenter implements VideoTrimmer {
    public static final String TAG = "VideoTrimPresenter";
    public final Uri videoUri;
    private Activity activity;
    private VideoInfo videoInfo;


    @Override
    public void release() {
        // Nulling mediaPlayer also makes the polling thread's next check read not-playing, so that
        // thread exits on its own.
        if (mediaPlayer != null) {
            try {
                // Only a prepared player can be stopped.
                if (prepared) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (timelineView != null) {
            timelineView.destroy();
        }
    }

    @Override
    public void setUp() {
        // Requires setViews to have run first, since every widget field is used here without a
        // null check.
        timelineView.setVideoPath(this.activity, videoUri);
        timelineView.setColor(Color.WHITE);
        seekBarView.progressColor = activity.getResources().getColor(R.color.colorPrimary);
        seekBarView.invalidate();

        // Moving either handle pauses playback and clears any seek-complete listener so the seek
        // cannot start playback. It then shows the frame at that handle, parks the seek bar at the
        // left handle and marks a seek as pending, so the next play waits for its own seek first.
        timelineView.setDelegate(new VideoTimelineView.TimelineDelegate() {
            @Override
            public void onRightProgressChanged(float progress) {
                if (mediaPlayer == null || !prepared) {
                    return;
                }
                try {
                    if (mediaPlayer.isPlaying()) {
                        pause();
                    }
                    mediaPlayer.setOnSeekCompleteListener(null);
                    seekTo((int) (duration * progress));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                seekPending = true;
                seekBarView.setProgress(timelineView.getLeftProgress());
                updateEndTime();
            }

            @Override
            public void onLeftProgressChanged(float progress) {
                if (mediaPlayer == null || !prepared) {
                    return;
                }
                try {
                    if (mediaPlayer.isPlaying()) {
                        pause();
                    }
                    mediaPlayer.setOnSeekCompleteListener(null);
                    seekTo((int) (duration * progress));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                seekPending = true;
                seekBarView.setProgress(timelineView.getLeftProgress());
                updateStartTime();
            }
        });
        seekBarView.delegate = new VideoSeekBarView.SeekBarDelegate() {
            @Override
            public void onProgressChanged(float progress) {
                // Clamps the playhead into the handle range. For example, with handles at 0.2 and
                // 0.6, a drag to 0.8 is forced back to 0.6 and the seek bar is redrawn there.
                if (progress < timelineView.getLeftProgress()) {
                    progress = timelineView.getLeftProgress();
                    seekBarView.setProgress(progress);
                } else if (progress > timelineView.getRightProgress()) {
                    progress = timelineView.getRightProgress();
                    seekBarView.setProgress(progress);
                }
                if (mediaPlayer == null || !prepared) {
                    return;
                }
                // When paused, seekPending makes the next play seek to the seek bar position and
                // start only after that seek completes.
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    seekPending = true;
                }
                seekTo((int) (duration * progress));
                VideoTrimPresenter.this.progress = progress;
            }
        };


        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The player gets a Surface only once the texture exists. If preparation has
                // already finished, seeking to the left handle draws that frame on the new
                // surface.
                if (textureView != null && textureView.isAvailable()) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    try {
                        videoSurface = new Surface(textureView.getSurfaceTexture());
                        mediaPlayer.setSurface(videoSurface);

                        if (prepared) {
                            seekTo((int) (timelineView.getLeftProgress() * duration));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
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
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // fitContainer runs first so duration is already set from metadata when the later prepared
        // callback multiplies by it.
        fitContainer();
        preparePlayer();

        updateLabels();
    }

    @Override
    public void togglePlayback() {
        // Ignored until asynchronous preparation has finished.
        if (mediaPlayer == null || !prepared) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Until onPrepared sets prepared, the handle, seek bar and toggle callbacks return early. If
     * setDataSource or prepareAsync throws, the error is only printed and prepared stays false.
     */
    private void preparePlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion is handled on the UI thread because seekToStart touches views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seekToStart();
                    }
                });
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                seekTo((int) (timelineView.getLeftProgress() * duration));
            }
        });
        try {
            mediaPlayer.setDataSource(activity, videoUri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fitContainer() {
        // Metadata is read synchronously. If it is null, duration stays 0 and the container is not
        // resized.
        videoInfo = MediaMetadataHelper.retrieveMetadata(activity, videoUri);
        if (videoInfo == null) {
            return;
        }
        duration = videoInfo.duration;
        // The listener removes itself on its first call, so the sizing runs once, after the
        // container first has a measured width and height.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int containerW = container.getWidth();
                int containerH = container.getHeight();
                int[] videoSize = videoInfo.getSize();
                RectF videoRefRect = new RectF(0, 0, videoSize[0], videoSize[1]);
                RectF containerRect = new RectF(0, 0, containerW, containerH);
                RectF fitInside = DensityUtils.fitInside(videoRefRect, containerRect);
                // A null fitted rectangle closes the activity. Otherwise its width and height
                // become the container size, centred.
                if (fitInside == null) {
                    activity.finish();
                    return;
                }
                float videoViewWidth = fitInside.width();
                float videoViewHeight = fitInside.height();
                // The cast requires the container's layout params to be FrameLayout.LayoutParams.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
                lp.width = (int) videoViewWidth;
                lp.height = (int) videoViewHeight;
                lp.gravity = Gravity.CENTER;
                container.setLayoutParams(lp);
            }
        });
    }

    private void updateRightLabel(long timeMillis) {
        // Also refreshes the duration label, because endMs has just changed.
        String timeText = MediaPaths.formatDurationMillis(timeMillis);
        if (view != null) {
            view.setRightTime(styleLabel(timeText));
        }
        updateDurationLabel();
    }

    private void updateDurationLabel() {
        // Uses the length of the kept range, endMs minus startMs. The span covers the character
        // just before the appended s and sets it to 0.85 size.
        String seconds = TimeFormatter.formatSecondsTenths(endMs - startMs);
        String text = String.format("%s: %s", activity.getString(R.string.duration), seconds);
        text = text + "s";
        SpannableString spannableString = new SpannableString(text);
        int pos = text.length();
        spannableString.setSpan(new RelativeSizeSpan(0.85f), pos - 2, pos - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (view != null) {
            view.setDurationText(spannableString);
        }
    }

    private void notifyPlaying(boolean playing) {
        // The view is optional; while it is null, the update is skipped.
        if (view != null) {
            view.setPlaying(playing);
        }
    }

    private SpannableString styleLabel(String label) {
        SpannableString spannableString = new SpannableString(label);
        int pos = label.length();
        // Shrinks the last character. label must not be empty, or the span start is -1 and setSpan
        // throws.
        spannableString.setSpan(new RelativeSizeSpan(0.85f), pos - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void updateLabels() {
        updateStartTime();
        updateEndTime();
    }

    private void updateStartTime() {
        // A handle at the very start maps to exactly 0 rather than a float product.
        if (timelineView.getLeftProgress() == 0) {
            startMs = 0;
        } else {
            startMs = (long) (timelineView.getLeftProgress() * duration);
        }
        updateLeftLabel(startMs);
    }

    private void updateEndTime() {
        // A handle at the end maps to exactly duration, so float rounding cannot cut off the last
        // milliseconds. Otherwise the time is truncated; for example, 0.25 of 10000 ms gives 2500.
        if (timelineView.getRightProgress() == 1) {
            endMs = duration;
        } else {
            endMs = (long) (timelineView.getRightProgress() * duration);
        }
        updateRightLabel(endMs);
    }

    private void updateLeftLabel(long timeMillis) {
        String timeText = MediaPaths.formatDurationMillis(timeMillis);
        if (view != null) {
            view.setLeftTime(styleLabel(timeText));
        }
        updateDurationLabel();
    }

    /**
     * Called on completion and when the poller passes the right handle. It returns the seek bar
     * and the player to the left handle without starting playback.
     */
    private void seekToStart() {
        notifyPlaying(true);

        seekBarView.setProgress(timelineView.getLeftProgress());
        try {
            seekTo((int) (timelineView.getLeftProgress() * duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    TrimView view;
    /**
     * Set only by the prepared callback; stop, seeks on surface creation and the UI callbacks
     * depend on it.
     */
    private boolean prepared = false;
    /**
     * Length in milliseconds from metadata. Every fraction-to-time conversion multiplies by it,
     * and it stays 0 if metadata could not be read.
     */
    private long duration = 0;

    /**
     * Last playhead fraction shown on the seek bar; the poller moves the bar only when it has a
     * larger value.
     */
    private float progress = 0;

    /**
     * True when the playhead moved while paused, so play must seek before starting.
     */
    private boolean seekPending = false;
    private MediaPlayer mediaPlayer;
    private Surface videoSurface;
    // Polls the player and advances the seek bar until playback stops.
    private Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads isPlaying under the lock on this background thread. An exception from the
            // player counts as not playing and ends the loop.
            while (true) {
                boolean isPlaying = false;
                synchronized (lock) {
                    try {
                        isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
                    } catch (Exception e) {
                    }
                }
                if (!isPlaying) {
                    break;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked on the UI thread, because the player may have paused or been
                        // released since the background check.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            float leftPlaySeconds = timelineView.getLeftProgress() * duration;
                            float rightPlaySeconds = timelineView.getRightProgress() * duration;

                            // Equal handles would make the divisor zero, so the left bound is
                            // pulled back by 0.01.
                            if (leftPlaySeconds == rightPlaySeconds) {
                                leftPlaySeconds = rightPlaySeconds - 0.01f;
                            }

                            // Maps the position to a fraction of the handle range. With duration
                            // 10000, handles 0.2 and 0.6 and position 4000: bounds 2000 and 6000,
                            // fraction 0.5, edited length 0.4, so p is 0.2 + 0.2 = 0.4.
                            float playedFraction = (float) (mediaPlayer.getCurrentPosition() - leftPlaySeconds) / (rightPlaySeconds - leftPlaySeconds);
                            float videoEditedLength = timelineView.getRightProgress() - timelineView.getLeftProgress();

                            float p = timelineView.getLeftProgress() + videoEditedLength * playedFraction;

                            // Only forward moves are applied, so a late poll cannot pull the bar
                            // backwards.
                            if (p > progress) {
                                seekBarView.setProgress(p);
                                progress = p;
                            }
                            // Reaching the right handle pauses playback and rewinds to the left
                            // handle, so playback never runs past the kept range.
                            if (mediaPlayer.getCurrentPosition() >= rightPlaySeconds) {
                                try {
                                    pause();
                                    seekToStart();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                try {
                    // Polling interval; a UI update is posted about every 50 ms while playing.
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Clearing the reference under the lock lets the next startPlayback create a fresh
            // poller.
            synchronized (lock) {
                playbackThread = null;
            }
        }
    };
    /**
     * Guards playbackThread and the poller's isPlaying check, so at most one poller is started.
     */
    private final Object lock = new Object();
    private Thread playbackThread = null;
    private FrameLayout container;
    private VideoTimelineView timelineView;
    private VideoSeekBarView seekBarView;
    private TextureView textureView;
    /**
     * Kept range in milliseconds, recomputed from the handles by updateStartTime and
     * updateEndTime.
     */
    private long startMs = 0;
    private long endMs = 0;

    /**
     * Receives the play state and the styled left, right and duration labels. Every call is
     * skipped while no view is set.
     */
    public interface TrimView {

        void setPlaying(boolean play);

        void setLeftTime(CharSequence timeString);

        void setRightTime(CharSequence timeString);

        void setDurationText(CharSequence durationString);
    }

    public VideoTrimPresenter(Activity activity, Uri videoUri) {
        this.activity = activity;
        this.videoUri = videoUri;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setViews(VideoTimelineView timelineView, VideoSeekBarView seekBarView, TextureView textureView, FrameLayout container) {
        this.container = container;
        this.timelineView = timelineView;
        this.seekBarView = seekBarView;
        this.textureView = textureView;
    }

    /**
     * Moves the start 100 ms later but never past endMs. For example, with start 2000, end 2050
     * and duration 10000, the new start is 2050 and the handle goes to 0.205. startMs itself is
     * not written here.
     */
    public void nudgeStartForward() {
        long newStart = Math.min(startMs + 100, endMs);
        float progress = newStart * 1.0f / duration;
        timelineView.setLeftProgress(progress);
    }

    /**
     * Moves the start 100 ms earlier, floored at 0.
     */
    public void nudgeStartBackward() {
        long newStart = Math.max(startMs - 100, 0);
        float progress = newStart * 1.0f / duration;
        timelineView.setLeftProgress(progress);
    }

    /**
     * Moves the end 100 ms later, capped at duration.
     */
    public void nudgeEndForward() {
        long newEnd = Math.min(endMs + 100, duration);
        float progress = newEnd * 1.0f / duration;
        timelineView.setRightProgress(progress);
    }

    /**
     * Moves the end 100 ms earlier but never before startMs.
     */
    public void nudgeEndBackward() {
        long newEnd = Math.max(endMs - 100, startMs);
        float progress = newEnd * 1.0f / duration;
        timelineView.setRightProgress(progress);
    }

    /**
     * Returns a new two-element array, start then end, in milliseconds.
     */
    public long[] getTrimRange() {
        return new long[]{startMs, endMs};
    }

    public void setView(TrimView view) {
        this.view = view;
    }


    public void pauseIfPlaying() {
        // Assumes the player exists, that is after setUp and before release, since mediaPlayer is
        // not null-checked here.
        if (mediaPlayer.isPlaying()) {
            pause();
        }
    }

    private void pause() {
        mediaPlayer.pause();
        notifyPlaying(true);
    }

    private void play() {
        // Resets the stored playhead so startPlayback can recompute it from the player position.
        progress = 0;
        long start = System.currentTimeMillis();
        Log.d(TAG, "Play start: " + start);
        // A pending seek is done first, and playback starts from onSeekCompleteListener. Otherwise
        // playback starts at once with no listener left over.
        if (seekPending) {
            mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            seekTo((int) (duration * seekBarView.getProgress()));
            seekPending = false;
        } else {
            mediaPlayer.setOnSeekCompleteListener(null);
            startPlayback();
        }
    }

    /**
     * Starts playback only after the seek requested by play has finished.
     */
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            startPlayback();
        }
    };

    /**
     * Starts the player, then starts the poller if none is running. Last, it sets the seek bar
     * from the current position using the same mapping as the poller.
     */
    public void startPlayback() {
        mediaPlayer.start();
        notifyPlaying(false);
        // Removed right away so a later seek, such as one from a handle move, does not start
        // playback again.
        mediaPlayer.setOnSeekCompleteListener(null);
        synchronized (lock) {
            if (playbackThread == null) {
                playbackThread = new Thread(playbackRunnable);
                playbackThread.start();
            }
        }

        long seekComplete2 = System.currentTimeMillis();

        Log.d(TAG, "Play SeekComplete: " + seekComplete2);
        float leftPlaySeconds = timelineView.getLeftProgress() * duration;
        float rightPlaySeconds = timelineView.getRightProgress() * duration;

        // Same zero-range guard as in the poller.
        if (leftPlaySeconds == rightPlaySeconds) {
            leftPlaySeconds = rightPlaySeconds - 0.01f;
        }
        // Converts the position into a fraction of the handle range, then into a fraction of the
        // whole video.
        progress = (float) (mediaPlayer.getCurrentPosition() - leftPlaySeconds) / (rightPlaySeconds - leftPlaySeconds);
        float videoEditedLength = timelineView.getRightProgress() - timelineView.getLeftProgress();

        progress = timelineView.getLeftProgress() + videoEditedLength * progress;

        float p = progress;

        seekBarView.setProgress(p);
    }

    /**
     * Clamps the target to 0 through duration, so seeking to 1.2 of a 10000 ms video goes to
     * 10000.
     */
    private void seekTo(int msec) {
        if (mediaPlayer != null) {
            if (msec < 0) {
                msec = 0;
            }
            if (msec > duration) {
                msec = (int) duration;
            }
            // On API 26 and above, SEEK_CLOSEST seeks to the exact time rather than to a nearby
            // sync frame; older releases use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(msec);
            }
        }
    }

    /**
     * Starts the player directly. It skips the seek-pending check, the poller and the view
     * notification that play uses.
     */
    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
}
