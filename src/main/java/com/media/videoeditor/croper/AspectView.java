/*
 * Draws one aspect-ratio choice: a rounded outline sized to the ratio and centred in the view,
 * with the text "w:h" in its middle. When both ratio parts are zero or below, it draws only a
 * resource label centred across the whole view. setData applies ratio, colours, corner radius and
 * text size in one call, and redraw invalidates the view so onDraw picks them up; the setters
 * themselves do not invalidate.
 */
package com.media.videoeditor.croper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.media.videoeditor.R;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import display.DensityUtils;

public class AspectView extends View {
    public static final String TAG = "AspectView";

    /**
     * Only both parts being zero or below selects the label mode; any other pair is treated as a
     * ratio and printed as it is.
     */
    public int aspectWidth = 0;
    public int aspectHeight = 0;
    public int borderColor;
    public int textColor;
    public float rectRadius;
    public float strokeWidth;
    public float textSize;
    public Paint borderPaint;
    public TextPaint textPaint;
    public RectF rect;
    /**
     * String resource shown in label mode; initPaints sets it to R.string.free.
     */
    public int labelResId;

    public AspectView(Context context) {
        super(context);
        initPaints();
    }

    public AspectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AspectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AspectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    public final void initPaints() {
        Context context = getContext();
        labelResId = R.string.free;
        // Opaque white for both border and text until setData or the setters change it.
        borderColor = Color.WHITE;
        textColor = Color.WHITE;
        strokeWidth = DensityUtils.dp2px(context, 2.0F);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(borderColor);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(textColor);
        // textSize is still 0 at this point, so the text has no size until setData passes one.
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        rect = new RectF();
    }

    public void redraw() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // The longer side of the outline is 75% of the shorter view side, for example 150 px in a
        // 200 by 200 view.
        float maxSize = Math.min(viewWidth, viewHeight) * 0.75f;

        String displayText;
        if (aspectWidth <= 0 && aspectHeight <= 0) { // Free
            displayText = getContext().getString(labelResId);
            rect.set(0, 0, viewWidth, viewHeight); // Fill the whole view
        } else {
            displayText = aspectWidth + ":" + aspectHeight;

            float maxDimension = Math.max(aspectWidth, aspectHeight);
            // For 4:3 in that view the width is 4/4 * 150 = 150 and the height is 3/4 * 150 =
            // 112.5, and the outline is offset to x = 25, y = 43.75.
            float rectWidth = (aspectWidth / maxDimension) * maxSize;
            float rectHeight = (aspectHeight / maxDimension) * maxSize;

            rect.set(0, 0, rectWidth, rectHeight);
            rect.offset((viewWidth - rectWidth) / 2f, (viewHeight - rectHeight) / 2f);
            canvas.drawRoundRect(rect, rectRadius, rectRadius, borderPaint);
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // Moves the baseline so the text box from top to bottom is centred: with top -20 and
        // bottom 5, the baseline sits 7.5 below the centre, which puts the box 12.5 above and 12.5
        // below it.
        float centerOffsetY = textHeight / 2f - fontMetrics.bottom;
        float textCenterY = rect.centerY() + centerOffsetY;

        canvas.drawText(displayText, rect.centerX(), textCenterY, textPaint);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
    }

    public void setData(int aspectWidth, int aspectHeight, int borderColor, int textColor, float rectRadius, float textSize) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.rectRadius = rectRadius;

        borderPaint.setColor(borderColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }
}
