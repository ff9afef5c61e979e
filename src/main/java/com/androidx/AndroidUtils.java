/*
 * Version checks for the MediaStore queries, each comparing the running API level with Q or R.
 */
package com.androidx;

import android.os.Build;

/**
 * Android version checks used by the MediaStore queries.
 */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Same as isAtLeastQ, so it is also true on R and later.
     */
    public static boolean isQ() {
        return isAtLeastQ();
    }

    /** From R on, MediaStore fills the DATA column again (it is empty on Q). */
    public static boolean hasDataColumn() {
        return isAtLeastR();
    }
}
