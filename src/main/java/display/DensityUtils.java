/*
 * Two size helpers for layouts: converting dp to pixels by the screen density, and fitting a
 * video's aspect ratio inside a parent box.
 */
package display;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. Example: 2 dp at
        // density 2.625 is 5.25, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The largest {width, height} with the video's aspect ratio that fits inside the parent, or
     * null when a size is not positive. For example, 1920x1080 in 1000x1000 gives {1000, 562}.
     */
    public static int[] computeFitSize(int videoWidth, int videoHeight, int parentWidth, int parentHeight) {
        if (videoWidth <= 0 || videoHeight <= 0 || parentWidth <= 0 || parentHeight <= 0) {
            return null;
        }
        // Cross products in long compare the two aspect ratios without dividing or overflowing
        // int. A video at least as wide, relative to its height, as the parent fills the parent's
        // width; otherwise it fills the parent's height.
        if ((long) videoWidth * parentHeight >= (long) videoHeight * parentWidth) {
            return new int[]{parentWidth, (int) ((long) parentWidth * videoHeight / videoWidth)};
        }
        return new int[]{(int) ((long) parentHeight * videoWidth / videoHeight), parentHeight};
    }
}
