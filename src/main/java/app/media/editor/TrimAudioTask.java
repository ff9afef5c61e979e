package app.media.editor;

import android.app.Activity;
import android.net.Uri;

import app.media3.AppLogger;
import app.video2.ServiceHolder;
import com.media.videoeditor.features.processing.ProcessingActivity;
import progress.ProgressListener;
import tasks.ActivityTask;

/**
 * Runs the audio format conversion off the UI thread and reports progress as Integer percent values; the result
 * is the output Uri or null.
 */
public class TrimAudioTask extends ActivityTask {

    public Uri uri;
    public String outputName;

    public TrimAudioTask(ProcessingActivity activity, Uri uri, String outputName) {
        super(activity);
        this.uri = uri;
        this.outputName = outputName;
    }

    @Override
    public Uri doInBackground(Void... params) {
        Activity activity = getHost();
        // If the activity is already gone, no conversion runs and the result is null.
        if (activity == null)
            return null;
        return ServiceHolder.getInstance().getController().convertFormat(activity, this.uri, this.outputName, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                // Progress is forwarded so the task's progress callbacks can update the UI.
                publishProgress(progress);
                AppLogger.info("TrimAudioTask onProgressChanged: " + progress);
            }
        });
    }

}
