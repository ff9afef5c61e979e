package app.video2;

import android.app.Activity;
import android.net.Uri;

import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.model.params.CompressVideoParams;
import com.media.videoeditor.model.params.RotateVideo;

import timeline.TimeRange;

/**
 * Screen-level entry points implemented by the app and registered through
 * UiActionManager.setActions. Each one takes the Activity that starts the work and the source Uri.
 */
public interface UiActions {

    void compressVideo(Activity context, Uri data, CompressVideoParams params);

    void convertToAudio(Activity context, Uri data, String format);

    void trimVideo(Activity context, Uri uri, String title, long start_time, long end_time);

    void makeTrimmedGif(Activity context, Uri uri, TimeRange timeRange, long start, long end);

    void makeGifFromRange(Activity context, Uri uri, TimeRange time_range, long start_time, long end_time);

    void exportGif(Activity context, Uri uri, int width, int height, int fps, long start_time, long end_time, boolean isHq);

    void cropVideo(Activity context, Uri uri, CropBundle cropBundle);

    void cropVideoRegion(Activity context, Uri uri, String palette, int width, int height, int x, int y);

    void adjustSpeed(Activity context, Uri uri, float s);

    void resizeVideo(Activity context, Uri data, String preset, String format, int resize, int bitrate);

    void openEditor(Activity context, Uri uri);

    void rotateVideo(Activity context, Uri data, RotateVideo param);
}
