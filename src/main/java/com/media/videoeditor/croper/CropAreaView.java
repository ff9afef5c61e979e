package com.media.videoeditor.croper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.media.videoeditor.R;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import androidx.core.content.ContextCompat;

/**
 * A view that displays darker background outside the cropping area.
 */
public class CropAreaView extends View {
    public RectF cropRect;
    public RectF scaledRect = new RectF();
    public int shadeColor;
    public Paint clearPaint;
    public int overlayColor;
    public PorterDuffXfermode clearXfermode;
    public Paint fillPaint;

    public CropAreaView(Context context) {
        super(context);
        initViews();
    }

    public CropAreaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CropAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CropAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public final void initViews() {
        // A software layer gives this view its own offscreen bitmap. That way the CLEAR cut-out in
        // onDraw erases only the shade this view drew, not what lies beneath it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        overlayColor = Color.TRANSPARENT;

        shadeColor = ContextCompat.getColor(getContext(), R.color.black_translucent); // Shade for areas outside the crop rect

        // Fill paint for covering the entire view
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Clear paint for cutting out the crop area
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        clearPaint.setXfermode(clearXfermode);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no crop rect set, nothing is drawn, not even the shade.
        if (cropRect != null) {
            // cropRect holds fractions of the view size. For example, 0.1..0.9 on a 1000x500 view
            // maps to left 100, right 900, top 50 and bottom 450.
            final int w = getWidth();
            final int h = getHeight();

            // Scale the crop rect to the view's dimensions
            scaledRect.left = cropRect.left * w;
            scaledRect.right = cropRect.right * w;
            scaledRect.top = cropRect.top * h;
            scaledRect.bottom = cropRect.bottom * h;

            // Fill the entire canvas with the shade color
            fillPaint.setColor(shadeColor);
            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawPaint(fillPaint);

            // Cut out the crop area
            clearPaint.setColor(overlayColor);
            // Must follow drawPaint. CLEAR zeroes the pixels under scaledRect, so drawing it first
            // would leave the whole view shaded.
            canvas.drawRect(scaledRect, clearPaint);
        }
    }

    /**
     * Sets the crop rect of the view. The crop rect indicates the area of the photo that will be cropped.
     *
     * @param rectF The crop rect of the view in [left,top,right,bottom] format, from value 0 to 1.
     */
    public void setCropRectF(RectF rectF) {
        // The reference is kept, not copied, so later changes to the caller's RectF show up on the
        // next draw. postInvalidate allows calling this off the UI thread.
        this.cropRect = rectF;
        this.postInvalidate();
    }
}
