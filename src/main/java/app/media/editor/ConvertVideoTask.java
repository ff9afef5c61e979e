/*
 * Background task whose result is the Uri that the default controller returns for the given input
 * and output path. Controller progress is relayed through publishProgress.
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
 * Removes the audio track through the default controller, forwarding progress as task updates.
 */
public class ConvertVideoTask extends ActivityTask {


    public Uri inputUri;
    public String outputPath;

    public ConvertVideoTask(ProcessingActivity activity, Uri fileUri, String outputPath) {
        super(activity);
        this.inputUri = fileUri;
        this.outputPath = outputPath;
    }

    @Override
    public Uri doInBackground(Void... params) {
        Activity activity = getHost();
        // The controller is never called when getHost yields no activity, and the result is null.
        if (activity == null) return null;
        return ServiceHolder.getInstance().getDefaultController().removeAudio(activity, inputUri, outputPath, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                // Each value reaches the host as a task progress update; the log line only mirrors
                // it.
                publishProgress(progress);
                AppLogger.debug("ConvertVideoTask onProgressChanged: " + progress);
            }
        });
    }
}
