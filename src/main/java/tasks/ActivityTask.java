/*
 * Base class for the processing tasks. onProgressUpdate and onPostExecute run on the main thread.
 * Both look up the activity through the weak reference and do nothing once it is gone, so progress
 * and results are then dropped.
 */
package tasks;

import android.os.AsyncTask;

import com.media.videoeditor.features.processing.ProcessingActivity;

import java.lang.ref.WeakReference;

/**
 * Base of the processing tasks: holds the ProcessingActivity weakly, forwards progress to its
 * updateProgress and the output Uri (null on failure) to its onProcessed.
 */
public abstract class ActivityTask extends AsyncTask<Void, Integer, android.net.Uri> {
    public WeakReference<ProcessingActivity> hostRef;

    public ActivityTask(ProcessingActivity host) {
        // The weak reference lets a closed activity be collected while the task still runs.
        this.hostRef = new WeakReference<>(host);
    }

    public ProcessingActivity getHost() {
        return hostRef == null ? null : hostRef.get();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        ProcessingActivity host = getHost();
        if (values.length > 0 && host != null) {
            // Progress is clamped to 0..100; for example 120 becomes 100 and -5 becomes 0. Only
            // the first value is used.
            host.updateProgress(Math.min(Math.max(values[0], 0), 100));
        }
    }

    @Override
    public void onPostExecute(android.net.Uri result) {
        ProcessingActivity host = getHost();
        // With no activity left, the result Uri is not delivered anywhere.
        if (host != null) {
            host.onProcessed(result);
        }
    }
}
