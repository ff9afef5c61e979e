/*
 * Carries the measured properties of the video to compress, addressed by its Uri and filled
 * through setters, and is read by both compress fragments for their estimates and jobs.
 */
package video.compress;

import android.net.Uri;

public final class CompressSource {

    public final Uri uri;
    public int width;
    public int height;
    public double videoBitrate;    // bit rate, unit: bit/s
    /**
     * Still read by both fragments, which add it unscaled to every size estimate.
     */
    @Deprecated
    public double audioBitrate;    // bit rate, unit: bit/s

    public long duration;
    public long fileSize;
    public int rotation;

    public CompressSource(Uri uri) {
        this.uri = uri;
    }

    public double getAudioBitrate() {
        return audioBitrate;
    }

    public int getRotation() {
        return rotation;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public long getFileSize() {
        return fileSize;
    }

    public double getVideoBitrate() {
        return videoBitrate;
    }

    public Uri getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Width, height and video bitrate must all be positive. Duration, file size and audio bitrate
     * are not checked, so a zero duration still counts as valid.
     */
    public boolean isValid() {
        return width > 0 && height > 0 && videoBitrate > 0;
    }

    public void setAudioBitrate(double audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setVideoBitrate(double videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
