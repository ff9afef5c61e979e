// Stand-in for the Jay-Goo RangeSeekBar library's view (com.github.Jay-Goo:RangeSeekBar, served only
// on JitPack, which this build cannot reach): a working two-thumb range bar with the members the
// app calls (setRange, setProgress, setOnRangeChangedListener). Dragging a thumb reports the new
// values with isFromUser true; setProgress reports them with isFromUser false.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private float min = 0;
    private float max = 100;
    private float left = 0;
    private float right = 100;
    private Boolean draggingLeft;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * No XML attribute is read, so the range is 0 to 100 until setRange; the library reads range
     * and style from its XML attributes.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setProgress(left, right);
    }

    public void setProgress(float leftValue, float rightValue) {
        left = clamp(Math.min(leftValue, rightValue));
        right = clamp(Math.max(leftValue, rightValue));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, false);
        }
    }

    private float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - 2 * thumbRadius);
    }

    private float valueToX(float v) {
        return thumbRadius + (max > min ? (v - min) / (max - min) : 0) * trackWidth();
    }

    private float xToValue(float x) {
        return clamp(min + (x - thumbRadius) / trackWidth() * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (thumbRadius * 4);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(valueToX(left), cy, valueToX(right), cy, paint);
        canvas.drawCircle(valueToX(left), cy, thumbRadius, paint);
        canvas.drawCircle(valueToX(right), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(x - valueToX(left)) <= Math.abs(x - valueToX(right));
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingLeft == null) {
                    return false;
                }
                float v = xToValue(x);
                if (draggingLeft) {
                    left = Math.min(v, right);
                } else {
                    right = Math.max(v, left);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, left, right, true);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        listener.onStopTrackingTouch(this, draggingLeft);
                    }
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    draggingLeft = null;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
