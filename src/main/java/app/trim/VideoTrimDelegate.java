/*
 * Drives a video trim screen: it shows a preview on a TextureView, lets the user move a start and
 * end handle (by drag or ±100 ms buttons) and keeps that range in milliseconds. The constructor
 * must run first, then setUp, which wires the listeners, sizes the texture to the video aspect,
 * prepares a MediaPlayer asynchronously and shows the starting range. Dragging the handles or the
 * seek bar pauses the player and seeks, while play either starts at once or waits for a pending
 * seek to finish. During playback a background thread polls the player every 50 ms and posts seek
 * bar updates to the UI thread, stopping and rewinding at the end handle. The UI thread and that
 * poller share the player, prepared flag and progress fields, and only the isPlaying check and
 * thread handoff run under lock.
 */
package app.trim;

import android.app.Activity;
import android.graphics.Color;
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
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.media5.MediaMetadataHelper;
import app.media5.MediaPaths;
import app.media5.TimeFormatter;
import util.VideoInfo;
import display.DensityUtils;
import com.didikee.android.media.R;
import com.github.melvono.media.ui.widget.VideoSeekBarView;
import com.github.melvono.media.ui.widget.VideoTimelineView;

/**
 * 加载并且实现video的预览,左右拖动trim.
 */
public class VideoTrimDelegate implements VideoTrimmer, View.OnClickListener {

    public static final String TAG = "VideoTrimDelegate";

    public final Uri videoUri;

    public Activity activity;

    public VideoInfo videoInfo;

    public ImageView playButton; //播放按钮

    public ImageView leftPlusButton; //左边+
    public ImageView leftMinusButton; //左边-
    public ImageView rightPlusButton; //右边+
    public ImageView rightMinusButton; //右边-

    public VideoSeekBarView seekBar; //播放进度的线
    public VideoTimelineView timelineView;//左右拖动选择区间线. show 视频某一帧内容
    public TextureView textureView;//绘制video的地方

    public FrameLayout container; //与textureView 组成videoContent

    public TextView leftTimeView;
    public TextView rightTimeView;

    public TextView durationView;

    public MediaPlayer mediaPlayer;
    public Surface videoSurface;

    /**
     * Set true only in onPrepared; until then togglePlayback ignores taps and handle drags only
     * update labels.
     */
    public boolean prepared = false;
    /**
     * Copied from the metadata in setupVideoLayout and stays 0 if metadata cannot be read.
     */
    public long duration = 0; //视频总时长,ms
    /**
     * Seek bar fraction of the whole video last drawn; the poller only ever moves the bar forward
     * past it.
     */
    public float lastProgress = 0; //最后进度

    /**
     * Set when the bar or a handle moves while paused, so the next play first seeks to the bar
     * position and starts from seekCompleteListener.
     */
    public boolean seekOnResume = false; //播放前先跳到进度条所在位置

    /**
     * Guards the poller's isPlaying check and the playbackThread handoff, so startPlayback starts
     * at most one poller at a time.
     */
    public final Object lock = new Object();
    public Thread playbackThread = null;

    /**
     * Trim bounds in ms, written only by updateLeftMillis/updateRightMillis; the ±100 ms buttons
     * step from these values.
     */
    public long leftMillis = 0;
    public long rightMillis = 0;

    /**
     * Installed only by startOrResume so playback begins once the pending seek lands;
     * startPlayback removes it again.
     */
    public MediaPlayer.OnSeekCompleteListener seekCompleteListener = mp -> startPlayback();

    /**
     * Exits as soon as the player is null or not playing, clearing playbackThread under lock so a
     * later startPlayback can start a fresh poller.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                boolean isPlaying = false;
                synchronized (lock) {
                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            isPlaying = true;
                        }
                    } catch (Exception e) {
                    }
                }
                if (!isPlaying) {
                    synchronized (lock) {
                        playbackThread = null;
                    }
                    return;
                }
                // Position math runs on the UI thread because it touches views and re-checks the
                // player, which may have been paused since the poll.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            float playbackStart = timelineView.getLeftProgress() * duration;
                            float playbackEnd = timelineView.getRightProgress() * duration;
                            // Equal start and end would make the divisor zero; moving start back
                            // 0.01 ms keeps it positive.
                            if (playbackStart == playbackEnd) {
                                playbackStart = playbackEnd - 0.01f;
                            }
                            // Maps the position within the range onto the whole bar: duration
                            // 10000, left 0.2, right 0.6 gives 2000..6000, so position 4000 gives
                            // 0.5 and then 0.2 + 0.4 × 0.5 = 0.4.
                            float progress = (mediaPlayer.getCurrentPosition() - playbackStart) / (playbackEnd - playbackStart);
                            float length = timelineView.getRightProgress() - timelineView.getLeftProgress();
                            progress = timelineView.getLeftProgress() + length * progress;
                            if (progress > lastProgress) {
                                seekBar.setProgress(progress);
                                lastProgress = progress;
                            }
                            // Reaching the end handle pauses and seeks back to the start handle,
                            // so playback never runs past the selected range.
                            if (mediaPlayer.getCurrentPosition() >= playbackEnd) {
                                try {
                                    pause();
                                    resetToLeftProgress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Looks up the buttons, timeline, container, seek bar, texture and duration label in the
     * activity's layout, so the activity's content view must already be set.
     */
    public VideoTrimDelegate(Activity activity, Uri videoUri) {
        this.activity = activity;
        this.videoUri = videoUri;

        //init view
        leftPlusButton = activity.findViewById(R.id.left_plus);
        leftMinusButton = activity.findViewById(R.id.left_minus);
        rightPlusButton = activity.findViewById(R.id.right_plus);
        rightMinusButton = activity.findViewById(R.id.right_minus);

        timelineView = activity.findViewById(R.id.video_timeline_view);
        container = activity.findViewById(R.id.video_container);
        seekBar = activity.findViewById(R.id.video_seekbar);
        textureView = activity.findViewById(R.id.video_view);
        durationView = activity.findViewById(R.id.trim_duration);

        leftPlusButton.setOnClickListener(this);
        leftMinusButton.setOnClickListener(this);
        rightPlusButton.setOnClickListener(this);
        rightMinusButton.setOnClickListener(this);
    }

    /**
     * Also finds the time labels and play button, which setPlayIcon and the show methods need.
     * setupVideoLayout runs before initPlayer so duration is known when onPrepared seeks.
     */
    @Override
    public void setUp() {

        leftTimeView = activity.findViewById(R.id.left_time);
        rightTimeView = activity.findViewById(R.id.right_time);
        playButton = activity.findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        timelineView.setVideoPath(activity, videoUri);
        timelineView.setColor(Color.WHITE);
        //设置进度线的颜色
        seekBar.progressColor = activity.getResources().getColor(R.color.colorPrimary);
        seekBar.invalidate();

        timelineView.setDelegate(new VideoTimelineView.TimelineDelegate() {
            //拖动右边进度条
            @Override
            public void onRightProgressChanged(float progress) {
                // Before preparation only the millisecond bound and its label change; no seek is
                // possible yet.
                if (mediaPlayer == null || !prepared) {
                    updateRightMillis();
                    return;
                }
                try {
                    if (mediaPlayer.isPlaying()) {
                        pause();
                    }
                    // Dropping the listener keeps this preview seek from starting playback that an
                    // earlier startOrResume left pending.
                    mediaPlayer.setOnSeekCompleteListener(null);
                    // Seeks to the dragged end so its frame shows, e.g. progress 0.8 of 10000 ms
                    // seeks to 8000.
                    seekPlayerTo((int) (duration * progress));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The bar goes back to the start handle and seekOnResume makes the next play seek
                // there before starting.
                seekOnResume = true;
                seekBar.setProgress(timelineView.getLeftProgress());

                //update duration
                updateRightMillis();
            }

            //拖动左边进度条
            @Override
            public void onLeftProgressChanged(float progress) {
                if (mediaPlayer == null || !prepared) {
                    updateLeftMillis();
                    return;
                }
                try {
                    if (mediaPlayer.isPlaying()) {
                        pause();
                    }
                    // Same reason as for the end handle: the preview seek must not trigger a
                    // queued start.
                    mediaPlayer.setOnSeekCompleteListener(null);
                    seekPlayerTo((int) (duration * progress));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                seekOnResume = true;
                seekBar.setProgress(timelineView.getLeftProgress());

                updateLeftMillis();
            }
        });

        seekBar.seekListener = new VideoSeekBarView.SeekListener() {
            @Override
            public void onSeek(float progress) {
                //这里是拖动判断
                if (progress < timelineView.getLeftProgress()) {
                    progress = timelineView.getLeftProgress();
                    seekBar.setProgress(progress);
                } else if (progress > timelineView.getRightProgress()) {
                    progress = timelineView.getRightProgress();
                    seekBar.setProgress(progress);
                }
                if (mediaPlayer == null || !prepared) {
                    return;
                }
                // A playing player is paused here; a paused one marks seekOnResume so the next
                // play re-seeks to this bar position.
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    seekOnResume = true;
                }
                seekPlayerTo((int) (duration * progress));
                lastProgress = progress;
            }
        };

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            /**
             * surface ready  ... seekto position
             */
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Wraps the texture in a new Surface for the player; if already prepared, seeks to
                // the start handle so a frame is drawn on the fresh surface.
                if (textureView != null && textureView.isAvailable()) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    try {
                        videoSurface = new Surface(textureView.getSurfaceTexture());
                        mediaPlayer.setSurface(videoSurface);
                        if (prepared) {
                            seekPlayerTo((int) (timelineView.getLeftProgress() * duration));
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
                // Detaches the player from the texture; returning true lets the TextureView
                // release its SurfaceTexture.
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
                // The Surface made for this texture goes with it.
                if (videoSurface != null) {
                    videoSurface.release();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        setupVideoLayout();
        initPlayer();
        updateTrimRange();
    }

    /**
     * 计算出视频显示的大小
     */
    public final void setupVideoLayout() {
        // A null result leaves duration at 0 and skips the sizing listener entirely.
        videoInfo = MediaMetadataHelper.retrieveMetadata(activity, videoUri);
        if (videoInfo == null) {
            return;
        }
        duration = videoInfo.duration;
        // Runs once (it removes itself, since its setLayoutParams starts another layout pass) and
        // fits the texture to the container keeping the video aspect; a null size closes the activity.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int parentWidth = container.getWidth();
                int parentHeight = container.getHeight();
                int[] size = DensityUtils.computeFitSize(videoInfo.width, videoInfo.height, parentWidth, parentHeight);
                if (size != null) {
                    FrameLayout.LayoutParams textureLayoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                    textureLayoutParams.width = size[0];
                    textureLayoutParams.height = size[1];
                    textureLayoutParams.gravity = Gravity.CENTER;
                    textureView.setLayoutParams(textureLayoutParams);
                } else {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 初始化player
     */
    public final void initPlayer() {
        // Completion and preparation both send the player back to the start handle, completion via
        // the UI thread because it touches views.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp -> {
            activity.runOnUiThread(() -> resetToLeftProgress());
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Seeking on prepare makes the first visible frame the start handle's frame rather
                // than the video's first frame.
                seekPlayerTo((int) (timelineView.getLeftProgress() * duration));
            }
        });
        // A failing setDataSource or prepareAsync is only printed; prepared stays false, so
        // playback controls do nothing.
        try {
            mediaPlayer.setDataSource(activity, videoUri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps to [0, duration] before seeking: -5 becomes 0, and 12000 with a 10000 ms video
     * becomes 10000. From API 26 SEEK_CLOSEST lands on the exact frame instead of a nearby sync
     * frame.
     */
    public final void seekPlayerTo(int time) {
        if (mediaPlayer != null) {
            if (time < 0) {
                time = 0;
            }
            if (time > duration) {
                time = (int) duration;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(time, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(time);
            }
        }
    }

    /**
     * 播放操作
     */
    public final void startOrResume() {
        // Resetting lastProgress lets startPlayback and the poller redraw the bar from any
        // position.
        lastProgress = 0;
        Log.d(TAG, "Play start: " + System.currentTimeMillis());
        if (seekOnResume) {
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            // Target comes from the bar, e.g. 10000 × 0.35 = 3500 ms; the actual start happens in
            // seekCompleteListener once the seek lands.
            int newTime = (int) (duration * seekBar.getProgress());
            seekPlayerTo(newTime);
            seekOnResume = false;
        } else {
            mediaPlayer.setOnSeekCompleteListener(null);
            startPlayback();
        }
    }

    /**
     * Starts the player, hides the play icon and removes the seek-complete listener so later drag
     * seeks do not restart playback. It then launches a poller if none runs and seeds the bar with
     * the same range-to-bar mapping the poller uses.
     */
    public void startPlayback() {
        mediaPlayer.start();
        setPlayIcon(false);
        mediaPlayer.setOnSeekCompleteListener(null);
        synchronized (lock) {
            if (playbackThread == null) {
                playbackThread = new Thread(progressRunnable);
                playbackThread.start();
            }
        }
        Log.d(TAG, "Play SeekComplete: " + System.currentTimeMillis());
        float playbackStart = timelineView.getLeftProgress() * duration;
        float playbackEnd = timelineView.getRightProgress() * duration;
        if (playbackStart == playbackEnd) {
            playbackStart = playbackEnd - 0.01f;
        }
        lastProgress = (mediaPlayer.getCurrentPosition() - playbackStart) / (playbackEnd - playbackStart);
        float length = timelineView.getRightProgress() - timelineView.getLeftProgress();
        lastProgress = timelineView.getLeftProgress() + length * lastProgress;
        seekBar.setProgress(lastProgress);
    }

    /**
     * Does not check for a null player; togglePlayback and the listeners check before calling.
     */
    public final void pause() {
        mediaPlayer.pause();
        setPlayIcon(true);
    }

    public void pauseIfPlaying() {
        if (mediaPlayer.isPlaying()) {
            pause();
        }
    }

    @Override
    public void togglePlayback() {
        // Taps before preparation or after release are ignored.
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pause();
        } else {
            startOrResume();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftPlusButton) {
            increaseLeftProgress();
        } else if (v == leftMinusButton) {
            decreaseLeftProgress();
        } else if (v == rightPlusButton) {
            increaseRightProgress();
        } else if (v == rightMinusButton) {
            decreaseRightProgress();
        }
    }

    /**
     * Steps the start handle 100 ms right but not past the end: leftMillis 1200 and rightMillis
     * 1250 give 1250. leftMillis itself is not changed here.
     */
    public void increaseLeftProgress() {
        long leftTime = Math.min(leftMillis + 100, rightMillis);
        timelineView.setLeftProgress(leftTime * 1.0f / duration);
    }

    /**
     * Steps the start handle 100 ms left, floored at 0 ms.
     */
    public void decreaseLeftProgress() {
        long leftTime = Math.max(leftMillis - 100, 0);
        timelineView.setLeftProgress(leftTime * 1.0f / duration);
    }

    /**
     * Steps the end handle 100 ms right, capped at duration.
     */
    public void increaseRightProgress() {
        long rightTime = Math.min(rightMillis + 100, duration);
        timelineView.setRightProgress(rightTime * 1.0f / duration);
    }

    /**
     * Steps the end handle 100 ms left but not before the start handle.
     */
    public void decreaseRightProgress() {
        long rightTime = Math.max(rightMillis - 100, leftMillis);
        timelineView.setRightProgress(rightTime * 1.0f / duration);
    }

    @Override
    public void release() {
        // Nulling the field makes the poller, the listeners and togglePlayback skip the player
        // afterwards.
        if (mediaPlayer != null) {
            try {
                // stop before release, for a prepared player only; the field is set to null so
                // later null checks skip the player.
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


    public final void updateLeftMillis() {
        // Progress 0 maps to exactly 0; otherwise it rounds, e.g. 0.3333 × 10000 gives 3333 ms.
        long leftTime = timelineView.getLeftProgress() == 0 ? 0 : Math.round(timelineView.getLeftProgress() * duration);
        this.leftMillis = leftTime;
        showLeftTime(leftTime);
    }

    public final void updateRightMillis() {
        // Progress exactly 1 maps to the full duration so float rounding cannot cut the end short.
        long rightTime = timelineView.getRightProgress() == 1 ? duration : Math.round(timelineView.getRightProgress() * duration);
        this.rightMillis = rightTime;
        showRightTime(rightTime);
    }

    /**
     * Refreshes both bounds, their labels and the duration label from the current handle
     * positions.
     */
    public final void updateTrimRange() {
        updateLeftMillis();
        updateRightMillis();
    }

    /**
     * 重置到左始
     */
    public final void resetToLeftProgress() {
        setPlayIcon(true);
        seekBar.setProgress(timelineView.getLeftProgress());
        try {
            seekPlayerTo((int) (timelineView.getLeftProgress() * duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new two-element array, start then end in ms, as last computed from the handles.
     */
    public long[] getTrimRange() {
        return new long[]{leftMillis, rightMillis};
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public final void showLeftTime(long millis) {
        String timeText = MediaPaths.formatDurationMillis(millis);
        this.leftTimeView.setText(styleTimeText(timeText));
        showDuration();
    }

    public final void showRightTime(long millis) {
        String timeText = MediaPaths.formatDurationMillis(millis);
        this.rightTimeView.setText(styleTimeText(timeText));
        showDuration();
    }

    /**
     * 显示裁剪区间的时长,单位秒.
     */
    public final void showDuration() {
        // Span length is end minus start, e.g. 8000 − 3000 = 5000 ms shown in seconds. The span
        // shrinks the character just before the appended "s".
        long time = rightMillis - leftMillis;
        String timeText = TimeFormatter.formatSecondsTenths(time);
        String text = String.format("%s: %s", activity.getString(R.string.duration), timeText) + "s";
        SpannableString spanText = new SpannableString(text);
        int length = text.length();
        spanText.setSpan(new RelativeSizeSpan(0.85f), length - 2, length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationView.setText(spanText);
    }


    /**
     * 时间格式化特殊的,最后一位缩小显示.
     */
    public final SpannableString styleTimeText(String timeText) {
        // Shrinks only the final character of the formatted time to 0.85 of the text size.
        SpannableString spanText = new SpannableString(timeText);
        int length = timeText.length();
        spanText.setSpan(new RelativeSizeSpan(0.85f), length - 1, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }


    /**
     * True shows the play drawable; false clears the image, so nothing is drawn on the button
     * while playing.
     */
    public final void setPlayIcon(boolean play) {
        if (play) {
            playButton.setImageResource(R.drawable.video_play);
        } else {
            playButton.setImageBitmap(null);
        }
    }
}
