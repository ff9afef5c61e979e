/*
 * Exposes the platform's shared DCIM directory name as a constant for video; the class cannot be
 * instantiated.
 */
package com.androidx.media;

import android.os.Environment;

/**
 * Shared storage directories for video.
 */
public final class DirectoryVideo {
    public static final String DCIM = Environment.DIRECTORY_DCIM;

    private DirectoryVideo() {
    }
}
