/*
 * Factory helpers that build RippleDrawable instances. Every public variant ends in
 * createRippleDrawable, which wraps the ripple color in a single-color ColorStateList. The
 * variants differ in whether the content layer is a flat color or a given drawable, and in whether
 * a mask bounds the ripple.
 */
package app.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.core.content.ContextCompat;

public final class RippleDrawables {

    /**
     * No mask is passed, so the ripple is masked against the flat overlay color layer.
     */
    public static Drawable createRipple(int color, int overlayColor) {
        return createColorRipple(color, overlayColor, null);
    }

    public static Drawable createColorRipple(int color, int overlayColor, Drawable mask) {
        return createRippleDrawable(color, new ColorDrawable(overlayColor), mask);
    }

    public static Drawable createMaskedRipple(int color, Drawable overlay) {
        return createRippleDrawable(color, overlay, null);
    }

    public static Drawable createRippleDrawable(int color, Drawable overlay, Drawable mask) {
        return new RippleDrawable(ColorStateList.valueOf(color), overlay, mask);
    }

    public static Drawable createThemedRipple(Context context, int colorRes, int overlayColorRes) {
        return createRipple(ContextCompat.getColor(context, colorRes), ContextCompat.getColor(context, overlayColorRes));
    }

    public static Drawable createCircleRipple(int rippleColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);

        // Only the alpha of the white shape matters, because its opaque area limits where the
        // ripple is drawn; overlay color 0 leaves the content layer fully transparent.
        return createColorRipple(rippleColor, 0, gradientDrawable);
    }
}
