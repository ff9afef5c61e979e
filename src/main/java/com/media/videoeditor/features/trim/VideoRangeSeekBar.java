/*
 * Shows a row of thumbnails from a video under a trim range and a play head. It converts between
 * view x positions and 0..1 fractions through a track inset by one handle width on each side.
 * setVideoSource starts a background thread that fills the shared thumbnail array and requests
 * redraws, and release interrupts that thread and clears the thumbnails. A touch down picks which
 * of the three positions to drag; each later move clamps and stores that position and notifies the
 * listener.
 */
package com.media.videoeditor.features.trim;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of video frames with two range handles and a play head, all as fractions 0..1 of the
 * video. The left handle never passes the right one and the right never drops below the left;
 * the play head stays between them while dragged. User drags report to the listener; the setters
 * do not.
 */
public class VideoRangeSeekBar extends View {

    public interface RangeSeekBarListener {
        void onLeftProgressChanged(float value);

        void onRightProgressChanged(float value);

        void onSeekStarted();

        void onSeekStopped();

        void onPlayProgressChanged(float value);
    }

    private static final int FRAME_COUNT = 8;
    private static final int DRAG_NONE = 0;
    private static final int DRAG_LEFT = 1;
    private static final int DRAG_RIGHT = 2;
    private static final int DRAG_PLAY = 3;

    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private float playProgress = 0f;
    /**
     * Which position the current gesture moves; set on down and cleared on up or cancel.
     */
    private int dragging = DRAG_NONE;
    private RangeSeekBarListener listener;
    /**
     * Written by the loader thread and read in onDraw; empty slots are simply not drawn.
     */
    private final Bitmap[] frames = new Bitmap[FRAME_COUNT];
    private Thread frameLoader;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Rect frameRect = new Rect();
    /**
     * The handle width in pixels, from 12 dp, which is also the inset on each side of the track.
     */
    private final float handleWidth;

    public VideoRangeSeekBar(Context context) {
        this(context, null);
    }

    public VideoRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
    }

    public void setOnVideoRangeSeekBarListener(RangeSeekBarListener listener) {
        this.listener = listener;
    }

    /** Loads the frame strip off the UI thread. */
    public void setVideoSource(final Activity activity, final Uri uri) {
        // Interrupts any earlier loader and clears the array before the new load starts.
        release();
        frameLoader = loadFrames(activity, uri, frames, this);
    }

    /**
     * Starts a thread that fills frames with frames taken evenly over the video, redrawing the view
     * after each one.
     */
    public static Thread loadFrames(final Context context, final Uri uri, final Bitmap[] frames, final View view) {
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, uri);
                    String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The duration metadata is in milliseconds, while getFrameAtTime takes
                    // microseconds. A missing duration gives 0, so every thumbnail is taken at
                    // time 0.
                    long durationUs = value == null ? 0 : Long.parseLong(value) * 1000L;
                    // The interrupt from release is checked only between thumbnails, so a fetch
                    // already in progress finishes first.
                    for (int i = 0; i < frames.length && !Thread.currentThread().isInterrupted(); i++) {
                        // Takes the midpoint of each equal slice: with 8 thumbnails and a 16 s
                        // video the times are 1 s, 3 s and so on up to 15 s.
                        frames[i] = retriever.getFrameAtTime(durationUs * (2 * i + 1) / (2 * frames.length));
                        view.postInvalidate();
                    }
                } catch (Exception e) {
                    // Any failure, such as an unreadable source or a non-numeric duration, leaves
                    // the remaining slots empty.
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignore) {
                    }
                }
            }
        });
        loader.start();
        return loader;
    }

    /**
     * Also works when no loader is running; the thumbnails are cleared either way.
     */
    public void release() {
        if (frameLoader != null) {
            frameLoader.interrupt();
            frameLoader = null;
        }
        for (int i = 0; i < FRAME_COUNT; i++) {
            frames[i] = null;
        }
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public float getPlayProgress() {
        return playProgress;
    }

    public void setLeftProgress(float value) {
        // Clamped to 0 and to the current right value, so left never passes right: with right at
        // 0.6, setLeftProgress(0.8) stores 0.6.
        leftProgress = Math.max(0f, Math.min(value, rightProgress));
        invalidate();
    }

    public void setRightProgress(float value) {
        // Clamped to 1 and to the current left value: with left at 0.4, setRightProgress(0.2)
        // stores 0.4.
        rightProgress = Math.min(1f, Math.max(value, leftProgress));
        invalidate();
    }

    public void setPlayProgress(float value) {
        // Limited only to 0..1 here; the play head is kept between the handles only while dragged.
        // postInvalidate allows calls from outside the UI thread.
        playProgress = Math.max(0f, Math.min(value, 1f));
        postInvalidate();
    }

    /** The play head was moved by the user: redraw it at once. */
    public void onPlaySeek() {
        invalidate();
    }

    private float trackWidth() {
        // At least 1 pixel, so progressAt never divides by zero before layout gives the view a
        // width.
        return Math.max(1f, getWidth() - 2 * handleWidth);
    }

    private float xOf(float progress) {
        return handleWidth + progress * trackWidth();
    }

    private float progressAt(float x) {
        // The inverse of xOf, clamped, so a touch over the left handle area gives 0.
        return Math.max(0f, Math.min(1f, (x - handleWidth) / trackWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Distances are measured to the handle centres, which sit half a handle width
                // outside the ends of the range.
                float toLeft = Math.abs(x - (xOf(leftProgress) - handleWidth / 2));
                float toRight = Math.abs(x - (xOf(rightProgress) + handleWidth / 2));
                // The grab radius is two handle widths. When both handles are within it the nearer
                // one wins, and a tie goes to the left. Any other touch drags the play head.
                if (toLeft <= handleWidth * 2 && toLeft <= toRight) {
                    dragging = DRAG_LEFT;
                } else if (toRight <= handleWidth * 2) {
                    dragging = DRAG_RIGHT;
                } else {
                    dragging = DRAG_PLAY;
                }
                // Keeps a scrolling parent from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onSeekStarted();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // When dragging is DRAG_NONE, moveTo changes nothing.
                moveTo(progressAt(x));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != DRAG_NONE) {
                    // The lift point is applied once more before the drag ends.
                    moveTo(progressAt(x));
                    dragging = DRAG_NONE;
                    if (listener != null) {
                        listener.onSeekStopped();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float value) {
        if (dragging == DRAG_LEFT) {
            setLeftProgress(value);
            if (listener != null) {
                listener.onLeftProgressChanged(leftProgress);
            }
        } else if (dragging == DRAG_RIGHT) {
            setRightProgress(value);
            if (listener != null) {
                listener.onRightProgressChanged(rightProgress);
            }
        } else if (dragging == DRAG_PLAY) {
            // The play head is first clamped between the handles, then setPlayProgress applies its
            // own 0..1 clamp.
            setPlayProgress(Math.max(leftProgress, Math.min(value, rightProgress)));
            if (listener != null) {
                listener.onPlayProgressChanged(playProgress);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = 0;
        float bottom = getHeight();
        // Thumbnails are stretched into equal slices of the track regardless of their aspect
        // ratio.
        float frameWidth = trackWidth() / FRAME_COUNT;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(handleWidth, top, handleWidth + trackWidth(), bottom, paint);
        for (int i = 0; i < FRAME_COUNT; i++) {
            Bitmap frame = frames[i];
            // Recycled bitmaps are skipped because drawing them would fail.
            if (frame != null && !frame.isRecycled()) {
                frameRect.set((int) (handleWidth + i * frameWidth), (int) top,
                        (int) (handleWidth + (i + 1) * frameWidth), (int) bottom);
                canvas.drawBitmap(frame, null, frameRect, null);
            }
        }
        // Shade outside the range, handles in yellow, play head in white.
        paint.setColor(0x99000000);
        canvas.drawRect(handleWidth, top, xOf(leftProgress), bottom, paint);
        canvas.drawRect(xOf(rightProgress), top, handleWidth + trackWidth(), bottom, paint);
        paint.setColor(0xFFFFC107);
        // The left handle sits just left of the range start and the right handle just right of the
        // range end, so neither covers the selected thumbnails.
        rect.set(xOf(leftProgress) - handleWidth, top, xOf(leftProgress), bottom);
        canvas.drawRect(rect, paint);
        rect.set(xOf(rightProgress), top, xOf(rightProgress) + handleWidth, bottom);
        canvas.drawRect(rect, paint);
        paint.setColor(Color.WHITE);
        float playX = xOf(playProgress);
        // A play head 4 pixels wide, centred on its position.
        canvas.drawRect(playX - 2, top, playX + 2, bottom, paint);
    }
}
