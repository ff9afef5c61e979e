/*
 * Background task that cuts a section of a media file through the default controller. It relays
 * progress through publishProgress and returns the controller's Uri, or null when the host is gone
 * or the range is invalid.
 */
package app.media.editor;

import android.app.Activity;
import android.net.Uri;

import com.media.videoeditor.features.processing.ProcessingActivity;

import app.media3.AppLogger;
import app.video2.ServiceHolder;
import progress.ProgressListener;
import tasks.ActivityTask;

/**
 * Trims a time range in milliseconds by calling the controller's trimAudio.
 */
public class TrimAudioTask2 extends ActivityTask {


    public Uri inputUri;
    public String outputPath;
    public long startTime;
    public long endTime;

    public TrimAudioTask2(ProcessingActivity activity, Uri fileUri, String outputPath, long startTime, long endTime) {
        super(activity);
        this.inputUri = fileUri;
        this.outputPath = outputPath;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public Uri doInBackground(Void... params) {
        Activity activity = getHost();
        if (activity == null) return null;
        // Start must be at least 0 and end strictly greater. So 0 to 5000 runs, while 5000 to 5000
        // or -10 to 5000 is logged and returns null without calling the controller.
        if (inputUri == null || endTime - startTime <= 0 || endTime <= 0 || startTime < 0) {
            AppLogger.error("TrimAudioTask2 failed: error params.");
            return null;
        }
        return ServiceHolder.getInstance().getDefaultController().trimAudio(activity, inputUri, outputPath, startTime, endTime, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                publishProgress(progress);
                AppLogger.debug("TrimAudioTask2 onProgressChanged: " + progress);
            }
        });
    }
}
