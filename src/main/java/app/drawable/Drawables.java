/*
 * Holds a normal and a pressed drawable together with a width and height in pixels.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public final class Drawables {
    public static class DrawableSet {
        public Drawable normal;
        public Drawable pressed;

        public int widthPx;
        public int heightPx;
    }
}
