/*
 * Editing operations the screens request, each given the calling Activity and the source media
 * Uri, with trim, GIF, compression, speed, rotate, crop and audio variants.
 */
package app.video2;

import android.app.Activity;
import android.net.Uri;

import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.model.params.CompressVideoParams;
import com.media.videoeditor.model.params.RotateVideo;

import timeline.TimeRange;

public interface UiActions {

    void compressVideo(Activity context, Uri data, CompressVideoParams params);

    void convertAudio(Activity context, Uri data, String outputFileName);

    void trimAudio(Activity context, Uri uri, String outputFileName, long start_time, long end_time);

    void makeTrimmedGif(Activity context, Uri uri, TimeRange timeRange, long start, long end);

    void trimVideo(Activity context, Uri uri, TimeRange time_range, long start_time, long end_time);

    void exportGif(Activity context, Uri uri, int width, int height, int fps, long start_time, long end_time, boolean isHq);

    void cropVideo(Activity context, Uri uri, CropBundle cropBundle);

    /**
     * This compressVideo overload takes the preset, size, video bitrate and crf directly, the same
     * inputs FfmpegCommands' transcode builders use.
     */
    void compressVideo(Activity context, Uri uri, String preset, int width, int height, int videoBitrateKbps, int crf);

    void adjustSpeed(Activity context, Uri uri, float speed);

    void videoToAudio(Activity context, Uri data, String audioFormat, String fileName, int bitrate, int quality);

    void removeAudio(Activity context, Uri uri);

    void rotateVideo(Activity context, Uri data, RotateVideo param);
}
