package util;

import java.util.Locale;

/**
 * Facts of a media file: path, MIME type, file size in bytes, duration in ms, frame size,
 * rotation, bitrate in bits per second and, for animated images, the frame count.
 */
public class VideoInfo {
    public String path;
    public String mimeType;
    public long size;
    public long duration;
    public int width;
    public int height;
    public int rotation;
    public int bitrate;
    public int frameCount;
    public int frameRate;
    public float iFrameInterval;

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return getDimensions()[0];
    }

    public int getHeight() {
        return getDimensions()[1];
    }

    /** {width, height} as shown, swapped for a 90 or 270 degree rotation. */
    public int[] getDimensions() {
        return rotation % 180 != 0 ? new int[]{height, width} : new int[]{width, height};
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public boolean isAudio() {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public boolean isAnimated() {
        return isImage() && frameCount > 1;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "VideoInfo{path=%s, mime=%s, size=%d, duration=%d, %dx%d, rotation=%d, bitrate=%d, frames=%d}",
                path, mimeType, size, duration, width, height, rotation, bitrate, frameCount);
    }
}
