/*
 * Exposes the platform's shared music directory name as a constant; the class cannot be
 * instantiated.
 */
package com.androidx.media;

import android.os.Environment;

/**
 * Shared storage directories for audio.
 */
public final class DirectoryAudio {
    public static final String MUSIC = Environment.DIRECTORY_MUSIC;

    private DirectoryAudio() {
    }
}
