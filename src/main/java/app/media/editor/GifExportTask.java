/*
 * Background task that turns a time range of a video into a GIF through the default controller's
 * videoToGif. It passes size, frame rate and palette choice, relays progress through
 * publishProgress and returns the controller's Uri.
 */
package app.media.editor;

import android.app.Activity;
import android.net.Uri;

import com.media.videoeditor.features.processing.ProcessingActivity;

import app.media3.AppLogger;
import app.video2.ServiceHolder;
import progress.ProgressListener;
import tasks.ActivityTask;

public class GifExportTask extends ActivityTask {


    public Uri inputUri;
    public String outputPath;
    public long startTime;
    public long endTime;
    public int width;
    public int height;
    public int fps;
    public boolean usePalette;

    public GifExportTask(ProcessingActivity activity, Uri fileUri, String outputPath, long startTime, long endTime, int width, int height, int fps, boolean usePalette) {
        super(activity);
        this.inputUri = fileUri;
        this.outputPath = outputPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.usePalette = usePalette;
    }

    @Override
    public Uri doInBackground(Void... params) {
        Activity activity = getHost();
        if (activity == null) return null;
        // Rejects a missing input or a bad range before any work. Start must be at least 0 and end
        // strictly after it, so 2000 to 1500 and -1 to 3000 fail while 0 to 3000 passes. Width,
        // height and fps are not checked here.
        if (inputUri == null || endTime - startTime <= 0 || endTime <= 0 || startTime < 0) {
            AppLogger.error("GifExportTask failed: error params.");
            return null;
        }
        return ServiceHolder.getInstance().getDefaultController().videoToGif(activity, inputUri, outputPath, width, height, fps, startTime, endTime, usePalette, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                publishProgress(progress);
                AppLogger.debug("GifExportTask onProgressChanged: " + progress);
            }
        });
    }
}
