/*
 * Background task that hands input, output path and a speed factor to the default controller's
 * changeSpeed. It relays each progress value through publishProgress and returns the controller's
 * Uri.
 */
package app.media.editor;

import android.app.Activity;
import android.net.Uri;

import com.media.videoeditor.features.processing.ProcessingActivity;

import app.media3.AppLogger;
import app.video2.ServiceHolder;
import progress.ProgressListener;
import tasks.ActivityTask;

public class SpeedVideoTask extends ActivityTask {


    public Uri inputUri;
    public String outputPath;
    /**
     * The value is passed unchanged to changeSpeed; this class checks no range for it.
     */
    public float speed;

    public SpeedVideoTask(ProcessingActivity activity, Uri fileUri, String outputPath, float speed) {
        super(activity);
        this.inputUri = fileUri;
        this.outputPath = outputPath;
        this.speed = speed;
    }

    @Override
    public Uri doInBackground(Void... params) {
        Activity activity = getHost();
        if (activity == null) return null;
        return ServiceHolder.getInstance().getDefaultController().changeSpeed(activity, inputUri, outputPath, speed, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                publishProgress(progress);
                AppLogger.debug("SpeedVideoTask onProgressChanged: " + progress);
            }
        });
    }
}
