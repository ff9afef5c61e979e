/*
 * Reads colours, colour state lists and drawables through ContextCompat, so the same call works
 * across API levels. Values resolve against the theme of the context passed in.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Reads colours and drawables of the app's resources for the running theme.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * The context decides the theme, so an activity context and the application context can give
     * different colours for one resource.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static ColorStateList getColorStateList(Context context, int colorRes) {
        return ContextCompat.getColorStateList(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
