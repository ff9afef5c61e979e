package util;

/**
 * Fits a video's size into a container, keeping the video's aspect ratio.
 */
public final class AspectFit {
    private AspectFit() {
    }

    /**
     * The largest {width, height} with the video's aspect ratio that fits in the container, or null
     * when either size is not positive.
     */
    public static int[] fit(int videoWidth, int videoHeight, int containerWidth, int containerHeight) {
        if (videoWidth <= 0 || videoHeight <= 0 || containerWidth <= 0 || containerHeight <= 0) {
            return null;
        }
        // Compare videoWidth / videoHeight with containerWidth / containerHeight without division.
        if ((long) videoWidth * containerHeight >= (long) containerWidth * videoHeight) {
            return new int[]{containerWidth, (int) ((long) containerWidth * videoHeight / videoWidth)};
        }
        return new int[]{(int) ((long) containerHeight * videoWidth / videoHeight), containerHeight};
    }
}
