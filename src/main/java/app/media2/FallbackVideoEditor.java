/*
 * Routes each VideoEditor call to one of two editors, a native one and an ffmpeg one, and returns
 * the output Uri it gets back. For the fallback operations, a null result from the native editor
 * is the only signal that moves the call to ffmpeg. An exception thrown by the native editor is
 * not caught here and reaches the caller. No state is shared between calls beyond the two editor
 * instances, and no call order is needed.
 */
package app.media2;

import android.content.Context;
import android.net.Uri;

import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.model.params.CompressVideoParams;
import com.media.videoeditor.model.params.RotateVideo;

import app.media.editor.MediaFileUtils;
import app.media3.AppLogger;

import progress.ProgressListener;

/**
 * Chooses an editor per operation. videoToAudio, trimVideo, cropVideo and changeSpeed try
 * nativeEditor first and call ffmpegEditor only when it returns null. compressVideo uses
 * nativeEditor alone. All remaining operations go straight to ffmpegEditor.
 */
public class FallbackVideoEditor implements VideoEditor {
    /**
     * Both editors are built in the constructor and never replaced; each method below uses one or
     * both of them.
     */
    public final VideoEditor ffmpegEditor;
    public final VideoEditor nativeEditor;

    public FallbackVideoEditor() {
        this.ffmpegEditor = new FfmpegVideoEditor();
        this.nativeEditor = new NativeVideoEditor();
    }

    @Override
    public Uri removeAudio(Context context, Uri uri, String outputDisplayName, ProgressListener progressListener) {
        return ffmpegEditor.removeAudio(context, uri, outputDisplayName, progressListener);
    }

    @Override
    public Uri videoToAudio(Context context, Uri inputUri, String format, String audioDisplayName, int bitrate, int quality, ProgressListener listener) {
        // NativeVideoEditor returns null on Android 11 (R) and later, so on those versions this
        // call always reaches ffmpeg. The same listener is handed to both attempts, so it can see
        // progress from a failed native run before the ffmpeg run starts.
        Uri outputUri = nativeEditor.videoToAudio(context, inputUri, format, audioDisplayName, bitrate, quality, listener);
        if (outputUri == null) {
            logDebug("videoToAudio: native is failed, try to use ffmpeg");
            outputUri = ffmpegEditor.videoToAudio(context, inputUri, format, audioDisplayName, bitrate, quality, listener);
        }
        return outputUri;
    }

    @Override
    public Uri trimAudio(Context context, Uri uri, String displayName, long startMs, long endMs, ProgressListener callback) {
        return ffmpegEditor.trimAudio(context, uri, displayName, startMs, endMs, callback);
    }

    @Override
    public Uri trimVideo(Context context, Uri uri, String displayName, long startMs, long endMs, ProgressListener callback) {
        Uri outputUri = nativeEditor.trimVideo(context, uri, displayName, startMs, endMs, callback);
        if (outputUri == null) {
            logDebug("trimVideo: native is failed, try to use ffmpeg");
            outputUri = ffmpegEditor.trimVideo(context, uri, displayName, startMs, endMs, callback);
        }
        // Null here means both editors failed; it is logged and still returned to the caller.
        if (outputUri == null) {
            logDebug("trimVideo failed.");
        }

        return outputUri;
    }

    @Override
    public Uri rotateVideo(Context context, Uri uri, String outputDisplayName, RotateVideo videoParams, ProgressListener progressListener) {
        return ffmpegEditor.rotateVideo(context, uri, outputDisplayName, videoParams, progressListener);
    }

    @Override
    public Uri cropVideo(Context context, Uri uri, String outputDisplayName, CropBundle cropBundle, ProgressListener progressListener) {
        // NativeVideoEditor.cropVideo returns null in every case, so each crop falls through to
        // ffmpeg; unlike trimVideo, no log line is written.
        Uri outputUri = nativeEditor.cropVideo(context, uri, outputDisplayName, cropBundle, progressListener);
        if (outputUri == null) {
            outputUri = ffmpegEditor.cropVideo(context, uri, outputDisplayName, cropBundle, progressListener);
        }
        return outputUri;
    }

    @Override
    public Uri changeSpeed(Context context, Uri uri, String outputDisplayName, float speed, ProgressListener progressListener) {
        // As with cropVideo, the native result is always null, so speed changes are done by
        // ffmpeg.
        Uri outputUri = nativeEditor.changeSpeed(context, uri, outputDisplayName, speed, progressListener);
        if (outputUri == null) {
            outputUri = ffmpegEditor.changeSpeed(context, uri, outputDisplayName, speed, progressListener);
        }
        return outputUri;
    }

    @Override
    public Uri compressVideo(Context context, Uri uri, String outputDisplayName, CompressVideoParams compressVideoParams, ProgressListener progressListener) {
        // There is no ffmpeg fallback here: a null from the native compressor is returned
        // unchanged.
        Uri outputUri = nativeEditor.compressVideo(context, uri, outputDisplayName, compressVideoParams, progressListener);
        return outputUri;
    }

    @Override
    public Uri videoToGif(Context context, Uri uri, String outputDisplayName, int width, int height, int frameRate, long startMs, long endMs, boolean highQuality, ProgressListener progressListener) {
        return  ffmpegEditor.videoToGif(context, uri, outputDisplayName, width, height, frameRate, startMs, endMs, highQuality, progressListener);
    }

    /**
     * Delegates to MediaFileUtils; no method in this class consults it.
     */
    public final boolean isLegacyStorage() {
        return MediaFileUtils.isLegacyStorage();
    }

    @Override
    public Uri convertFormat(Context context, Uri uri, String outFilePath, ProgressListener progressListener) {
        return ffmpegEditor.convertFormat(context, uri, outFilePath, progressListener);
    }

    public final void logDebug(String message) {
        // Every message gets the same prefix, so fallback logs from this class can be filtered
        // together.
        AppLogger.debug("VGVideoManager --> " + message);
    }
}
