/*
 * ffmpeg subscriber whose finish, progress, cancel and error callbacks do nothing, so subclasses
 * override only the ones they need.
 */
package app.progress;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * An ffmpeg listener with empty callbacks; callers override the ones they need.
 */
public class ProgressCallback extends RxFFmpegSubscriber {
    @Override
    public void onFinish() {
    }

    @Override
    public void onProgress(int progress, long progressTime) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(String message) {
    }
}
