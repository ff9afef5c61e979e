package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import m0.d_2;

public class TintDrawables {

    /**
     * The tint is applied to what the first call returns, so callers should use the returned
     * drawable.
     */
    public static Drawable tint(Drawable drawable, ColorStateList tint) {
        drawable = d_2.r(drawable);
        d_2.o(drawable, tint);
        return drawable;
    }

}
