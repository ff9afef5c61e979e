/*
 * Draws a frame centred in the view for a crop aspect ratio: a rounded outline when a ratio is
 * set, or eight short corner strokes when it is not. The setters only store values, while onDraw
 * recomputes the rectangle from the view size and the stored ratio on every pass. A caller must
 * therefore invalidate the view for a change to appear.
 */
package com.media.videoeditor.croper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import display.DensityUtils;

/**
 * Custom View class to draw aspect ratio rectangle.
 */
public class AspectRatioView extends View {
    public Paint paint;
    public RectF rect;
    /**
     * A ratio counts as set only when both parts are above zero; otherwise onDraw uses 1:1 and
     * draws corner marks instead of an outline.
     */
    public int aspectWidth = 0;
    public int aspectHeight = 0;
    public float rectRadius;
    public int color = Color.WHITE;

    public AspectRatioView(Context context) {
        super(context);
        initPaint();
    }

    public AspectRatioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AspectRatioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2f));
        paint.setStrokeCap(Paint.Cap.ROUND);

        rect = new RectF();
        rectRadius = DensityUtils.dp2px(getContext(), 2f); // Set the corner radius for rounded rectangle
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // For a 400 by 300 view the longer side of the frame is 300 * 0.75 = 225 px.
        float maxRectSize = Math.min(viewWidth, viewHeight) * 0.75f; // 75% of the smallest dimension

        boolean hasAspectRatio = aspectWidth > 0 && aspectHeight > 0;
        float aspectWidthValue = hasAspectRatio ? aspectWidth : 1;
        float aspectHeightValue = hasAspectRatio ? aspectHeight : 1;

        float maxDimension = Math.max(aspectWidthValue, aspectHeightValue);
        // Scaling by the larger ratio part keeps the longer side at maxRectSize: for 16:9 the
        // width is 16/16 * 225 = 225 and the height is 9/16 * 225 = 126.56.
        float rectWidth = (aspectWidthValue / maxDimension) * maxRectSize;
        float rectHeight = (aspectHeightValue / maxDimension) * maxRectSize;

        rect.set(0, 0, rectWidth, rectHeight);
        // Centres the frame; in the 400 by 300 example it starts at x = 87.5 and y = 86.72.
        rect.offset((viewWidth - rectWidth) / 2f, (viewHeight - rectHeight) / 2f);

        if (hasAspectRatio) {

            // Style and colour are reapplied here because the same paint is shared with
            // drawCornerMarks.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            canvas.drawRoundRect(rect, rectRadius, rectRadius, paint); // Draw rounded rectangle with rounded corners
        } else {

            drawCornerMarks(canvas, rect);
        }
    }

    public final void drawCornerMarks(Canvas canvas, RectF rect) {
        if (canvas != null && rect != null) {
            // For the free 1:1 frame of 225 px, each stroke is 45 px long, with two strokes per
            // corner.
            float cornerLength = Math.min(rect.width(), rect.height()) * 0.2f; // 20% of the smallest dimension
            canvas.drawLine(rect.left, rect.top, rect.left + cornerLength, rect.top, paint);
            canvas.drawLine(rect.left, rect.top, rect.left, rect.top + cornerLength, paint);
            canvas.drawLine(rect.right, rect.top, rect.right - cornerLength, rect.top, paint);
            canvas.drawLine(rect.right, rect.top, rect.right, rect.top + cornerLength, paint);
            canvas.drawLine(rect.left, rect.bottom, rect.left, rect.bottom - cornerLength, paint);
            canvas.drawLine(rect.left, rect.bottom, rect.left + cornerLength, rect.bottom, paint);
            canvas.drawLine(rect.right, rect.bottom, rect.right - cornerLength, rect.bottom, paint);
            canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - cornerLength, paint);
        }
    }

    public void setAspectRatio(int width, int height) {
        this.aspectWidth = width;
        this.aspectHeight = height;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setRectRadius(float radius) {
        this.rectRadius = radius;
    }
}
