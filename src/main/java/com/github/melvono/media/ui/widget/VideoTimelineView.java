/*
 * Lays a frame strip between two margins of handleWidth, so a handle fraction maps to x =
 * handleWidth + fraction × track width. setVideoPath stops any earlier loader and hands the shared
 * frames array to VideoRangeSeekBar.loadFrames, and onDraw draws whichever slots are filled. A
 * touch grabs the handle nearer the finger and drags it until the finger lifts. Both touch and the
 * public setters clamp the value and then notify the delegate.
 */
package com.github.melvono.media.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.media.videoeditor.features.trim.VideoRangeSeekBar;

/**
 * A strip of video frames with a left and a right handle, as fractions 0..1 of the video. The
 * left handle never passes the right one. Every change, dragged or set, reports to the delegate.
 */
public class VideoTimelineView extends View {

    public interface TimelineDelegate {
        void onLeftProgressChanged(float progress);

        void onRightProgressChanged(float progress);
    }

    private static final int FRAME_COUNT = 8;

    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private int color = Color.WHITE;
    private TimelineDelegate delegate;
    /**
     * Filled by the loader started in setVideoPath; onDraw leaves a null slot dark gray.
     */
    private final Bitmap[] frames = new Bitmap[FRAME_COUNT];
    private Thread loader;
    /**
     * 0 means no handle is held, 1 the left handle and 2 the right.
     */
    private int dragging = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frameRect = new Rect();
    private final float handleWidth;

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
    }

    public void setVideoPath(final Context context, final Uri uri) {
        destroy();
        loader = VideoRangeSeekBar.loadFrames(context, uri, frames, this);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setDelegate(TimelineDelegate delegate) {
        this.delegate = delegate;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setLeftProgress(float progress) {
        // Clamped to 0..rightProgress, so 0.9 with the right handle at 0.7 becomes 0.7; the
        // delegate is told even when the value is unchanged.
        leftProgress = Math.max(0f, Math.min(progress, rightProgress));
        invalidate();
        if (delegate != null) {
            delegate.onLeftProgressChanged(leftProgress);
        }
    }

    public void setRightProgress(float progress) {
        rightProgress = Math.min(1f, Math.max(progress, leftProgress));
        invalidate();
        if (delegate != null) {
            delegate.onRightProgressChanged(rightProgress);
        }
    }

    public void destroy() {
        if (loader != null) {
            loader.interrupt();
            loader = null;
        }
        for (int i = 0; i < FRAME_COUNT; i++) {
            frames[i] = null;
        }
    }

    private float trackWidth() {
        // Width minus both handle margins, at least 1 so onTouchEvent never divides by zero; for
        // example, 400 px wide with 36 px handles gives 328.
        return Math.max(1f, getWidth() - 2 * handleWidth);
    }

    private float xOf(float progress) {
        return handleWidth + progress * trackWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed for every event; x 200 on that 400 px view gives (200 − 36) / 328 = 0.5.
        float progress = Math.max(0f, Math.min(1f, (event.getX() - handleWidth) / trackWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(event.getX() - xOf(leftProgress));
                float toRight = Math.abs(event.getX() - xOf(rightProgress));
                // Ties go to the left handle, so when both sit at one spot the left one is
                // grabbed.
                dragging = toLeft <= toRight ? 1 : 2;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragging == 1) {
                    setLeftProgress(progress);
                } else if (dragging == 2) {
                    setRightProgress(progress);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragging = 0;
                }
                return true;
            default:
                // Any other action, such as a cancel, releases the handle.
                dragging = 0;
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float frameWidth = trackWidth() / FRAME_COUNT;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(handleWidth, 0, handleWidth + trackWidth(), getHeight(), paint);
        for (int i = 0; i < FRAME_COUNT; i++) {
            if (frames[i] != null) {
                frameRect.set((int) (handleWidth + i * frameWidth), 0, (int) (handleWidth + (i + 1) * frameWidth), getHeight());
                canvas.drawBitmap(frames[i], null, frameRect, null);
            }
        }
        // Dims the parts outside the selection with translucent black.
        paint.setColor(0x99000000);
        canvas.drawRect(handleWidth, 0, xOf(leftProgress), getHeight(), paint);
        canvas.drawRect(xOf(rightProgress), 0, handleWidth + trackWidth(), getHeight(), paint);
        paint.setColor(color);
        // The left handle sits just left of its x and the right handle just right of its own, so
        // at 0 and 1 they fill the margins and never cover the selected frames.
        canvas.drawRect(xOf(leftProgress) - handleWidth, 0, xOf(leftProgress), getHeight(), paint);
        canvas.drawRect(xOf(rightProgress), 0, xOf(rightProgress) + handleWidth, getHeight(), paint);
    }
}
