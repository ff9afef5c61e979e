/*
 * Static helpers for output dimensions. One matches the shorter side to a common playback height;
 * the others round odd dimensions to even ones.
 */
package video.compress;

public class ResolutionUtils {

    /**
     * common video playback resolutions
     */
    public static final int[] STANDARD_SIZES = {240, 360, 480, 720, 1080};


    public static int[] toEvenSize(int width, int height) {
        return new int[]{alignDimension(width), alignDimension(height)};
    }

    public static int findStandardSize(int width, int height) {
        int size = Math.min(width, height);
        for (int standardSize : STANDARD_SIZES) {
            if (standardSize == size) {
                return standardSize;
            }
        }
        return 0;
    }

    /**
     * An odd value goes to an even neighbour ending in 0 if one exists, otherwise up: 479 gives
     * 480, 481 gives 480, 483 gives 484.
     */
    public static int alignDimension(int value) {
        int mod = value % 2;
        if (mod == 0) {
            return value;
        }
        int round1 = value + mod;
        int round2 = value - mod;
        if (round1 % 10 == 0) {
            return round1;
        }
        if (round2 % 10 == 0) {
            return round2;
        }
        return round1;
    }
}
