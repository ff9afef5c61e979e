/*
 * Turns one processing intent into one background task. The source Uri and output name are checked
 * first. The integer operation code then picks the task class, and each case pulls and checks its
 * own extras. Every check throws before any task exists, so a bad intent never starts work. The
 * chosen task is executed asynchronously and reports to the activity through ActivityTask.
 */
package processor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.features.processing.ProcessingActivity;
import com.media.videoeditor.model.params.CompressVideoParams;
import com.media.videoeditor.model.params.RotateVideo;

import app.media.editor.AudioExportTask;
import app.media.editor.ConvertVideoTask;
import app.media.editor.CropVideoTask;
import app.media.editor.GifExportTask;
import app.media.editor.RotateVideoTask;
import app.media.editor.SpeedVideoTask;
import app.media.editor.TrimAudioTask;
import app.media.editor.TrimAudioTask2;
import app.media.editor.TrimVideoTask;
import app.media3.AppLogger;
import app.video2.ServiceHolder;
import tasks.ActivityTask;

/**
 * Reads a ProcessingActivity intent (the keys of ProcessingActivity.createIntent and
 * DefaultProcessingLauncher) and starts the task of its operation code. A missing source, name or
 * extra, or an unknown code, throws IllegalArgumentException before any work starts.
 */
public class IntentProcessor {
    public final ProcessingActivity activity;

    public IntentProcessor(ProcessingActivity activity) {
        this.activity = activity;
    }

    public void process(Intent intent) {
        // A missing action extra reads as -1 and reaches the default branch, but only after the
        // Uri and name check.
        int action = intent.getIntExtra("action", -1);
        Uri uri = intent.getParcelableExtra("uri");
        String filename = intent.getStringExtra("filename");
        // This check runs before the code is looked at. An intent with an unknown code and no Uri
        // therefore reports the missing source, not the unknown action.
        if (uri == null || TextUtils.isEmpty(filename)) {
            throw new IllegalArgumentException("No source or output name for action " + action);
        }
        AppLogger.debug("IntentProcessor --> action " + action + " on " + uri + " to " + filename);
        ActivityTask task;
        switch (action) {
            case 100:
                // requireLong only checks that the key is present, so start and end are passed on
                // without checking that start is below end.
                task = new TrimVideoTask(activity, uri, requireLong(intent, "start_time"), requireLong(intent, "end_time"), filename);
                break;
            case 101:
                task = new CompressTask(activity, uri, filename, compressParams(intent));
                break;
            case 103:
                task = new ConvertVideoTask(activity, uri, filename);
                break;
            case 104:
                // The Parcelable is cast without a type check, so a params extra of another class
                // throws ClassCastException here.
                task = new CropVideoTask(activity, uri, filename, (CropBundle) requireParcelable(intent, "params"));
                break;
            case 105:
                task = new RotateVideoTask(activity, uri, filename, (RotateVideo) requireParcelable(intent, "params"));
                break;
            case 106:
                // An absent speed reads as 0 and is rejected below together with negative values.
                // Any positive speed, for example 0.5 or 2, passes.
                float speed = intent.getFloatExtra("speed", 0f);
                if (speed <= 0f) throw new IllegalArgumentException("No speed");
                task = new SpeedVideoTask(activity, uri, filename, speed);
                break;
            case 107:
                task = new GifExportTask(activity, uri, filename, requireLong(intent, "start_time"), requireLong(intent, "end_time"),
                        requireInt(intent, "width"), requireInt(intent, "height"), requireInt(intent, "fps"), intent.getBooleanExtra("palette", false));
                break;
            case 300:
                task = new TrimAudioTask2(activity, uri, filename, requireLong(intent, "start_time"), requireLong(intent, "end_time"));
                break;
            case 301:
                task = new TrimAudioTask(activity, uri, filename);
                break;
            case 302:
                String format = intent.getStringExtra("format");
                if (TextUtils.isEmpty(format)) throw new IllegalArgumentException("No audio format");
                // bitrate and quality are optional and reach the task as -1 when absent.
                task = new AudioExportTask(activity, uri, format, filename, intent.getIntExtra("bitrate", -1), intent.getIntExtra("quality", -1));
                break;
            default:
                throw new IllegalArgumentException("Unknown action " + action);
        }
        // execute starts the AsyncTask; process returns right away, and the result arrives later
        // through the task's callbacks.
        task.execute();
    }

    /** The params object, or the separate width, height and video_bitrate (kbps) extras. */
    private static CompressVideoParams compressParams(Intent intent) {
        CompressVideoParams params = intent.getParcelableExtra("params");
        if (params != null) return params;
        // video_bitrate is given in kbps and turned into bps; for example 2000 becomes 2000000. In
        // int arithmetic, values above 2147483 kbps would overflow.
        return new CompressVideoParams(requireInt(intent, "width"), requireInt(intent, "height"), requireInt(intent, "video_bitrate") * 1000);
    }

    private static Object requireParcelable(Intent intent, String key) {
        Object value = intent.getParcelableExtra(key);
        if (value == null) throw new IllegalArgumentException("No " + key);
        return value;
    }

    private static long requireLong(Intent intent, String key) {
        // hasExtra is checked first because the -1 fallback alone could not tell a missing key
        // from a stored -1.
        if (!intent.hasExtra(key)) throw new IllegalArgumentException("No " + key);
        return intent.getLongExtra(key, -1L);
    }

    private static int requireInt(Intent intent, String key) {
        if (!intent.hasExtra(key)) throw new IllegalArgumentException("No " + key);
        return intent.getIntExtra(key, -1);
    }

    /** Code 101: the editor's compressVideo with the target size and bitrate. */
    static class CompressTask extends ActivityTask {
        final Uri inputUri;
        final String outputName;
        final CompressVideoParams params;

        CompressTask(ProcessingActivity activity, Uri inputUri, String outputName, CompressVideoParams params) {
            super(activity);
            this.inputUri = inputUri;
            this.outputName = outputName;
            this.params = params;
        }

        @Override
        public Uri doInBackground(Void... voids) {
            ProcessingActivity activity = getHost();
            // When the activity has already been collected, the task returns null without
            // compressing.
            if (activity == null) return null;
            // Each progress value from the controller goes through publishProgress, so
            // ActivityTask clamps it and delivers it on the main thread.
            return ServiceHolder.getInstance().getDefaultController().compressVideo(activity, inputUri, outputName, params,
                    progress -> publishProgress(progress));
        }
    }
}
