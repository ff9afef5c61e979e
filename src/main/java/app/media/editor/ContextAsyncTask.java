/*
 * AsyncTask base that holds its host context only through a weak reference and drives a
 * non-cancelable ProgressDialog. onPreExecute shows the dialog on the host, onProgressUpdate
 * pushes clamped values into it and onPostExecute dismisses it; all three run on the UI thread.
 * Subclasses feed the dialog by calling publishProgress with integers.
 */
package app.media.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class ContextAsyncTask<Host extends Context, Params, Result> extends AsyncTask<Params, Integer, Result> {

    /**
     * The reference is weak so that a running task does not keep the host alive, and it can read
     * as null once the host is collected.
     */
    public WeakReference<Host> hostRef;
    public ProgressDialog progressDialog;

    public ContextAsyncTask(Host host) {
        this.hostRef = new WeakReference<>(host);
    }

    public Host getHost() {
        return hostRef == null ? null : hostRef.get();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (values.length > 0) {
            Integer progress = values[0];
            Host context = hostRef.get();
            if (context != null && progressDialog != null && progressDialog.isShowing()) {
                // Clamps the value into 0..100, so 130 becomes 100 and -5 becomes 0.
                progress = Math.min(Math.max(progress, 0), 100);
                progressDialog.setProgress(progress);
            }
        }
    }

    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        Host context = hostRef.get();
        // Without a live host, no dialog is assigned here, and the null checks in the progress and
        // post-execute callbacks then skip the dialog.
        if (context != null) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
