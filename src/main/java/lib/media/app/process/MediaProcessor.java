/*
 * The constructor borrows the old screen's context and its progress listener. start passes that
 * screen's intent to IntentProcessor, with this object as the processing screen. updateProgress
 * and onProcessed then forward what the tasks report to the callback. Any failure to read the
 * intent, whether an IllegalArgumentException from IntentProcessor or an unsupported action,
 * reaches the callback as onFinished with no Uri, status -1 and the exception's message. Call
 * setCallback before start if another callback should receive the results.
 */
package lib.media.app.process;

import android.net.Uri;

import com.media.videoeditor.activity.ProcessingActivity;
import com.media.videoeditor.intef.ParamsException;
import com.media.videoeditor.intef.UnsupportedIntentException;

import processor.IntentProcessor;

/**
 * Runs the processing that the old processing screen was started for through the program's
 * processing chain (IntentProcessor and its tasks). The tasks report to a processing screen of the
 * program: this processor is one, working in the old screen's context, and hands their progress
 * and result to its callback (the screen's own listener unless another is set).
 */
public class MediaProcessor extends com.media.videoeditor.features.processing.ProcessingActivity {

    public interface Callback {
        void onFinished(Uri uri, int status, boolean success, String msg);

        void onProgress(int progress);
    }

    private final ProcessingActivity screen;
    private Callback callback;

    public MediaProcessor(ProcessingActivity screen) {
        this.screen = screen;
        // Default callback until setCallback replaces it.
        this.callback = screen.progressListener;
        // Gives this object the screen's context, so the tasks that use it as a Context work in
        // the screen's context.
        attachBaseContext(screen);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Processes the screen's intent; bad or missing extras finish it as a failure. */
    public void start() {
        try {
            handle(screen.getIntent());
        } catch (ParamsException | UnsupportedIntentException e) {
            // Status -1 and success false mark a failure, and the exception's message is passed as
            // msg.
            callback.onFinished(null, -1, false, e.getMessage());
        }
    }

    /** Starts the operation of the intent's action code; any bad extra or code is a ParamsException. */
    public void handle(android.content.Intent intent) throws ParamsException, UnsupportedIntentException {
        try {
            new IntentProcessor(this).process(intent);
        } catch (IllegalArgumentException e) {
            // Wrapped so that callers see one checked exception type for bad extras.
            throw new ParamsException(e);
        }
    }

    @Override
    public void updateProgress(int percent) {
        callback.onProgress(percent);
    }

    @Override
    public void onProcessed(Uri outputUri) {
        // A null output Uri is reported as a failure with status -1, a non-null one as a success
        // with status 0. No message is passed in either case.
        callback.onFinished(outputUri, outputUri == null ? -1 : 0, outputUri != null, null);
    }
}
