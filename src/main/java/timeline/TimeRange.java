/*
 * Holds a video's duration and stored frame size in public fields. getVideoSize gives the size
 * after rotation.
 */
package timeline;

/**
 * Facts of the video a range is taken from: duration in ms, stored frame size and rotation.
 */
public class TimeRange {
    public long duration;
    public int width;
    public int height;
    public int rotation;

    /** The frame size as shown, {width, height}, swapped for a 90 or 270 degree rotation. */
    public int[] getVideoSize() {
        // For example, 1920x1080 with rotation 90 gives {1080, 1920}. -90 also swaps, because -90
        // % 180 is not 0.
        if (rotation % 180 != 0) {
            return new int[]{height, width};
        }
        return new int[]{width, height};
    }
}
