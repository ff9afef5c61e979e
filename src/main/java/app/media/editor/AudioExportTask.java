/*
 * Background task that converts a media file to audio through the default controller's
 * videoToAudio. It passes the chosen format, bitrate and quality unchanged and relays each
 * progress value through publishProgress.
 */
package app.media.editor;

import android.app.Activity;
import android.net.Uri;

import com.media.videoeditor.features.processing.ProcessingActivity;

import app.media3.AppLogger;
import app.video2.ServiceHolder;
import progress.ProgressListener;
import tasks.ActivityTask;

public class AudioExportTask extends ActivityTask {


    public Uri inputUri;
    public String outputPath;
    public int bitrate;
    public String format;
    public int quality;

    public AudioExportTask(ProcessingActivity activity, Uri fileUri, String format, String outputPath, int bitrateKbps, int quality) {
        super(activity);
        this.inputUri = fileUri;
        this.format = format;
        this.outputPath = outputPath;
        this.bitrate = bitrateKbps;
        this.quality = quality;
    }

    @Override
    public Uri doInBackground(Void... params) {
        Activity activity = getHost();
        // No conversion starts when getHost yields no activity; the task result is then null.
        if (activity == null) return null;
        // The Uri that the controller returns becomes the task result unchanged.
        return ServiceHolder.getInstance().getDefaultController().videoToAudio(activity, inputUri, format, outputPath, bitrate, quality, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                publishProgress(progress);
                AppLogger.debug("AudioExportTask onProgressChanged: " + progress);
            }
        });
    }
}
