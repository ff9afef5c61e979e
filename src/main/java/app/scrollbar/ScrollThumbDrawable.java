/*
 * Drawable for a scroll thumb that draws a drawable resource tinted with one color. The Paint is
 * only a holder: each draw copies its SRC_IN color filter and its alpha onto the resource
 * drawable, so setAlpha and setColorFilter take effect on the next draw. The resource is fetched
 * from the context on every draw and stretched to the current bounds. The intrinsic size reports
 * the configured thumb size instead of the size of the resource.
 */
package app.scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.github.lorlezo.R;
import com.github.lorlezo.UiUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;

public final class ScrollThumbDrawable extends Drawable {
    public final Context context;
    public final Paint paint;

    public final int thumbRes;
    public final int color;

    public final int thumbWidth;
    public final int thumbHeight;

    /**
     * The default thumb uses a fixed vertical thumb resource sized 24 by 36 dp, converted to
     * pixels for this context's density.
     */
    public ScrollThumbDrawable(Context context, int color) {
        // Defaults
        this.context = context;
        this.thumbRes = R.drawable.select_scroll_vertical_thumb;
        this.color = color;
        this.thumbWidth = UiUtils.dpToPx(context, 24.0F);
        this.thumbHeight = UiUtils.dpToPx(context, 36.0F);

        this.paint = new Paint();
        this.paint.setFilterBitmap(true);
        // SRC_IN keeps the resource's alpha shape and replaces its colors with the given color.
        this.paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public ScrollThumbDrawable(Context context, int color, int thumbRes, int thumbWidth, int thumbHeight) {
        this.context = context;
        this.thumbRes = thumbRes;
        this.color = color;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;

        this.paint = new Paint();
        this.paint.setFilterBitmap(true);
        this.paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Drawable thumb = ContextCompat.getDrawable(context, thumbRes);
        // If the resource cannot be loaded, nothing is drawn and no error is raised.
        if (thumb != null) {
            thumb.setBounds(getBounds());
            thumb.setAlpha(paint.getAlpha());
            thumb.setColorFilter(paint.getColorFilter());
            thumb.draw(canvas);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public int getIntrinsicHeight() {
        return thumbHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return thumbWidth;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // The filter passed here replaces the constructor's SRC_IN tint from the next draw on, and
        // passing null draws the resource untinted.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because transparent pixels of the resource and the paint alpha
        // show through.
        return PixelFormat.TRANSLUCENT;
    }
}
