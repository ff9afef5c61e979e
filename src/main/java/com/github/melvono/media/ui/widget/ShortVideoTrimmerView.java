/*
 * Builds its layout in code: a video frame that takes all spare height, a timeline strip below it,
 * and a row of two equal buttons. setVideoUri must run first, because the duration in milliseconds
 * it reads turns the timeline's 0..1 handle fractions into seek targets and trim bounds. Dragging
 * a handle seeks the video to that handle. Save pauses playback, reports onTrimStart and passes
 * the Uri and the millisecond range to the app-wide trim action.
 */
package com.github.melvono.media.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.didikee.android.media.R;

import app.video2.UiActionManager;
import trimmer.TrimVideoListener;

/**
 * A whole trimmer for a short video: the video (tap to play or pause), a timeline with two
 * handles, and Cancel / Save. Save hands the range on to the program's trim; Cancel reports
 * {@link TrimVideoListener#onCancel()}.
 */
public class ShortVideoTrimmerView extends LinearLayout {

    private final VideoView videoView;
    private final VideoTimelineView timelineView;
    private Uri videoUri;
    private long duration;
    private TrimVideoListener listener;
    private boolean restoreState = false;
    private int pausedPosition = 0;

    public ShortVideoTrimmerView(Context context) {
        this(context, null);
    }

    public ShortVideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        // 8 dp in pixels; it sets the margins and the timeline height of 7 × 8 = 56 dp, for
        // example 168 px at 3× density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        FrameLayout videoFrame = new FrameLayout(context);
        videoView = new VideoView(context);
        videoFrame.addView(videoView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        // Height 0 with weight 1 lets the video frame take whatever space the timeline and buttons
        // leave.
        addView(videoFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        timelineView = new VideoTimelineView(context);
        timelineView.setDelegate(new VideoTimelineView.TimelineDelegate() {
            @Override
            public void onLeftProgressChanged(float progress) {
                // Seeks to the handle's time, for example 0.25 × 60000 ms = 15000 ms; while
                // duration is still 0, every seek goes to the start.
                videoView.seekTo((int) (progress * duration));
            }

            @Override
            public void onRightProgressChanged(float progress) {
                videoView.seekTo((int) (progress * duration));
            }
        });
        LayoutParams timelineParams = new LayoutParams(LayoutParams.MATCH_PARENT, pad * 7);
        timelineParams.setMargins(pad, pad, pad, pad);
        addView(timelineView, timelineParams);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        Button save = new Button(context);
        save.setText(R.string.save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trim();
            }
        });
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key gives 0, while a failure to open the source is printed and
            // leaves duration at its previous value.
            duration = value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        videoView.setVideoURI(uri);
        timelineView.setVideoPath(getContext(), uri);
    }

    public void setOnTrimVideoListener(TrimVideoListener listener) {
        this.listener = listener;
    }

    /** {startMs, endMs} of the handles. */
    private long[] getRange() {
        // The ends are pinned exactly: a handle at 0 or 1 gives 0 or the full duration, so an
        // untouched timeline always yields [0, duration] with no float rounding. In between, for
        // example, 0.5 of 60000 ms gives 30000.
        long start = timelineView.getLeftProgress() == 0f ? 0 : (long) (timelineView.getLeftProgress() * duration);
        long end = timelineView.getRightProgress() == 1f ? duration : (long) (timelineView.getRightProgress() * duration);
        return new long[]{start, end};
    }

    private void trim() {
        videoView.pause();
        long[] range = getRange();
        if (listener != null) {
            listener.onTrimStart();
        }
        // The view's context must be an Activity, or this cast throws ClassCastException.
        UiActionManager.getInstance().getActions().trimVideo((Activity) getContext(), videoUri, null, range[0], range[1]);
    }

    public void pause() {
        // Records the position before pausing, since onWindowVisibilityChanged seeks back to it.
        pausedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /** With true, the next time the view is shown again the video returns to where it was paused. */
    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && restoreState) {
            // Cleared before seeking, so the restore happens once per setRestoreState(true).
            restoreState = false;
            videoView.seekTo(pausedPosition);
        }
    }

    public void release() {
        // Stops playback and the timeline's frame loading and drops its frames; a later
        // setVideoUri loads both again.
        videoView.stopPlayback();
        timelineView.destroy();
    }
}
