/*
 * Background task that applies a CropBundle to a video through the default controller's cropVideo.
 * It relays progress through publishProgress and returns the controller's Uri.
 */
package app.media.editor;

import android.app.Activity;
import android.net.Uri;

import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.features.processing.ProcessingActivity;

import app.media3.AppLogger;
import app.video2.ServiceHolder;
import progress.ProgressListener;
import tasks.ActivityTask;

public class CropVideoTask extends ActivityTask {


    public Uri inputUri;
    public String outputPath;
    public CropBundle cropBundle;

    public CropVideoTask(ProcessingActivity activity, Uri fileUri, String outputPath, CropBundle cropBundle) {
        super(activity);
        this.inputUri = fileUri;
        this.outputPath = outputPath;
        this.cropBundle = cropBundle;
    }

    @Override
    public Uri doInBackground(Void... params) {
        Activity activity = getHost();
        if (activity == null) return null;
        // A missing input Uri or crop bundle is logged and yields a null result before the
        // controller is called. outputPath is not checked here.
        if (inputUri == null || cropBundle == null) {
            AppLogger.error("CropVideoTask failed: error params.");
            return null;
        }
        return ServiceHolder.getInstance().getDefaultController().cropVideo(activity, inputUri, outputPath, cropBundle, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                publishProgress(progress);
                AppLogger.debug("VideoCrop onProgressChanged: " + progress);
            }
        });
    }
}
