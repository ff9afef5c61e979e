/*
 * Keeps a play-head fraction clamped to 0..1 and draws it as a 6-pixel bar. On touch it turns the
 * finger's x into a fraction and reports it. setProgress may be called from any thread because it
 * uses postInvalidate.
 */
package com.github.melvono.media.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The play head over the timeline: a line at a fraction 0..1 of the video. Dragging it reports
 * to {@link #seekListener}.
 */
public class VideoSeekBarView extends View {

    public interface SeekListener {
        void onSeek(float progress);
    }

    public int progressColor = Color.WHITE;
    public SeekListener seekListener;
    private float progress = 0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoSeekBarView(Context context) {
        this(context, null);
    }

    public VideoSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(progress, 1f));
        postInvalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Divides by at least 1, so an unmeasured width of 0 cannot divide by zero; on a 300
            // px view, x 150 gives 0.5 and x −20 clamps to 0.
            setProgress(event.getX() / Math.max(1, getWidth()));
            if (seekListener != null) {
                // The listener gets the clamped value, never the raw fraction.
                seekListener.onSeek(progress);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(progressColor);
        float x = progress * getWidth();
        canvas.drawRect(x - 3, 0, x + 3, getHeight(), paint);
    }
}
