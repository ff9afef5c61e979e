package util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen density conversions and fitting a video frame into a view.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The largest {width, height} with the video's aspect ratio that fits inside the parent, or
     * null when a size is not positive. For example, 1920x1080 in 1000x1000 gives {1000, 562}.
     */
    public static int[] computeFitSize(int videoWidth, int videoHeight, int parentWidth, int parentHeight) {
        if (videoWidth <= 0 || videoHeight <= 0 || parentWidth <= 0 || parentHeight <= 0) {
            return null;
        }
        if ((long) videoWidth * parentHeight >= (long) videoHeight * parentWidth) {
            return new int[]{parentWidth, (int) ((long) parentWidth * videoHeight / videoWidth)};
        }
        return new int[]{(int) ((long) parentHeight * videoWidth / videoHeight), parentHeight};
    }
}
