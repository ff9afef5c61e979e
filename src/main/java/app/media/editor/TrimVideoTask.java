/*
 * Trims a video off the UI thread through the service controller, so the result is the output Uri
 * or null. The host activity and the trim bounds are checked before the controller is called, and
 * each progress value is forwarded to publishProgress and written to the log.
 */
package app.media.editor;

import android.app.Activity;
import android.net.Uri;

import app.media3.AppLogger;
import app.video2.ServiceHolder;
import com.media.videoeditor.features.processing.ProcessingActivity;
import progress.ProgressListener;
import tasks.ActivityTask;

public class TrimVideoTask extends ActivityTask {

    /**
     * Set only by the constructor and read in doInBackground; the trim bounds below are in
     * milliseconds.
     */
    public Uri uri;
    public long startMs;
    public long endMs;
    public String outputName;
    public TrimVideoTask(ProcessingActivity activity, Uri uri, long startMs, long endMs, String outputName) {
        super(activity);
        this.uri = uri;
        this.startMs = startMs;
        this.endMs = endMs;
        this.outputName = outputName;
    }

    @Override
    public Uri doInBackground(Void... params) {
        Activity activity = getHost();
        if (activity == null)
            return null;
        // Rejects a null Uri, an end that is not after the start, an end of zero or less, and a
        // negative start. For example, 0 to 5000 passes, while 3000 to 3000 or -10 to 500 returns
        // null without calling the controller.
        if (this.uri == null || this.endMs - this.startMs <= 0L || this.endMs <= 0L || this.startMs < 0L) {
            AppLogger.error("TrimVideoTask failed: error params.");
            return null;
        }
        return ServiceHolder.getInstance().getController().trimVideo(activity, this.uri, this.outputName, this.startMs, this.endMs, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                publishProgress(progress);
                AppLogger.info("TrimVideoTask onProgressChanged: " + progress);
            }
        });
    }

}
