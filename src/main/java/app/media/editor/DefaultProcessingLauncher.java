/*
 * Implements UiActions by starting ProcessingActivity rather than doing the work itself. Each
 * launch method builds an intent through ProcessingActivity.createIntent with an integer code that
 * differs per operation, except that both compressVideo overloads share 101. It also passes an
 * output file name, adds the operation's settings as extras and starts the intent from the given
 * activity. convertAudio and trimAudio use the caller's name as given, and videoToAudio derives
 * its name from the caller's name. The remaining launch methods use
 * OutputFiles.buildTimestampFileName, while makeTrimmedGif shows a dialog instead.
 */
package app.media.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.features.processing.ProcessingActivity;
import com.media.videoeditor.model.params.CompressVideoParams;
import com.media.videoeditor.model.params.RotateVideo;

import app.video2.UiActions;
import timeline.TimeRange;

public class DefaultProcessingLauncher implements UiActions {

    @Override
    public void videoToAudio(Activity activity, Uri uri, String audioFormat, String fileName, int bitrate, int quality) {
        // The extension follows the format case-insensitively: "AAC" gives ".aac", while "mp3",
        // any other value or null gives ".mp3". Format, bitrate and quality also travel as extras.
        Intent intent = ProcessingActivity.createIntent(activity, uri, 302, OutputFiles.buildFileName(fileName, "aac".equalsIgnoreCase(audioFormat) ? ".aac" : ".mp3"));
        intent.putExtra("format", audioFormat);
        intent.putExtra("bitrate", bitrate);
        intent.putExtra("quality", quality);
        activity.startActivity(intent);
    }

    @Override
    public void convertAudio(Activity activity, Uri uri, String outputFileName) {
        // The caller's file name is passed through unchanged, with no extension added here.
        activity.startActivity(ProcessingActivity.createIntent(activity, uri, 301, outputFileName));
    }

    @Override
    public void removeAudio(Activity activity, Uri videoUri) {
        activity.startActivity(ProcessingActivity.createIntent(activity, videoUri, 103, OutputFiles.buildTimestampFileName(".mp4")));
    }

    @Override
    public void cropVideo(Activity activity, Uri uri, CropBundle params) {
        Intent intent = ProcessingActivity.createIntent(activity, uri, 104, OutputFiles.buildTimestampFileName(".mp4"));
        // The whole CropBundle travels as one "params" extra, which putExtra accepts only for
        // Parcelable or Serializable values.
        intent.putExtra("params", params);
        activity.startActivity(intent);
    }

    @Override
    public void adjustSpeed(Activity activity, Uri uri, float speed) {
        Intent intent = ProcessingActivity.createIntent(activity, uri, 106, OutputFiles.buildTimestampFileName(".mp4"));
        intent.putExtra("speed", speed);
        activity.startActivity(intent);
    }

    @Override
    public void compressVideo(Activity activity, Uri uri, CompressVideoParams params) {
        Intent intent = ProcessingActivity.createIntent(activity, uri, 101, OutputFiles.buildTimestampFileName(".mp4"));
        intent.putExtra("params", params);
        activity.startActivity(intent);
    }

    @Override
    public void compressVideo(Activity activity, Uri uri, String preset, int width, int height, int videoBitrateKbps, int crf) {
        Intent intent = ProcessingActivity.createIntent(activity, uri, 101, OutputFiles.buildTimestampFileName(".mp4"));
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("video_bitrate", videoBitrateKbps);
        intent.putExtra("preset", preset);
        intent.putExtra("crf", crf);
        activity.startActivity(intent);
    }

    @Override
    public void rotateVideo(Activity activity, Uri uri, RotateVideo params) {
        Intent intent = ProcessingActivity.createIntent(activity, uri, 105, OutputFiles.buildTimestampFileName(".mp4"));
        intent.putExtra("params", params);
        activity.startActivity(intent);
    }

    @Override
    public void exportGif(Activity activity, Uri uri, int width, int height, int fps, long startTimeMs, long endTimeMs, boolean usePalette) {
        Intent intent = ProcessingActivity.createIntent(activity, uri, 107, OutputFiles.buildTimestampFileName(".gif"));
        // Bounds travel as long values under "start_time" and "end_time", the same keys that the
        // trim methods use.
        intent.putExtra("start_time", startTimeMs);
        intent.putExtra("end_time", endTimeMs);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("fps", fps);
        intent.putExtra("palette", usePalette);
        activity.startActivity(intent);
    }

    @Override
    public void trimAudio(Activity activity, Uri uri, String outputFileName, long startTimeMs, long endTimeMs) {
        // outputFileName is used as the output name instead of a generated timestamp name.
        Intent intent = ProcessingActivity.createIntent(activity, uri, 300, outputFileName);
        intent.putExtra("start_time", startTimeMs);
        intent.putExtra("end_time", endTimeMs);
        activity.startActivity(intent);
    }

    @Override
    public void trimVideo(Activity activity, Uri videoUri, TimeRange timeRange, long startTimeMs, long endTimeMs) {
        Intent intent = ProcessingActivity.createIntent(activity, videoUri, 100, OutputFiles.buildTimestampFileName(".mp4"));
        intent.putExtra("start_time", startTimeMs);
        intent.putExtra("end_time", endTimeMs);
        activity.startActivity(intent);
    }

    @Override
    public void makeTrimmedGif(Activity activity, Uri uri, TimeRange timeRange, long startTimeMs, long endTimeMs) {
        // Delegates to VideoEditDialogs with the trim bounds instead of starting
        // ProcessingActivity here.
        VideoEditDialogs.showVideoToGifDialog(activity, uri, timeRange, startTimeMs, endTimeMs);
    }

}
