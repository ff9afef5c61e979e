/*
 * Background task that hands a RotateVideo parameter object to the default controller's
 * rotateVideo. It relays progress through publishProgress and returns the controller's Uri.
 */
package app.media.editor;

import android.app.Activity;
import android.net.Uri;

import com.media.videoeditor.features.processing.ProcessingActivity;
import com.media.videoeditor.model.params.RotateVideo;

import app.media3.AppLogger;
import app.video2.ServiceHolder;
import progress.ProgressListener;
import tasks.ActivityTask;

public class RotateVideoTask extends ActivityTask {


    public Uri inputUri;
    public String outputPath;
    public RotateVideo rotateParams;

    public RotateVideoTask(ProcessingActivity activity, Uri fileUri, String outputPath, RotateVideo rotateParams) {
        super(activity);
        this.inputUri = fileUri;
        this.outputPath = outputPath;
        this.rotateParams = rotateParams;
    }

    @Override
    public Uri doInBackground(Void... params) {
        Activity activity = getHost();
        // No controller call happens once getHost yields null. inputUri and rotateParams are
        // passed on without checks here.
        if (activity == null) return null;
        return ServiceHolder.getInstance().getDefaultController().rotateVideo(activity, inputUri, outputPath, rotateParams, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                publishProgress(progress);
                AppLogger.debug("RotateVideoTask onProgressChanged: " + progress);
            }
        });
    }
}
