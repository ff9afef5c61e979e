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
 * Chooses an editor per operation. videoToAudio, clipAudio, cropVideo and applyVolume try
 * nativeEditor first and call ffmpegEditor only when it returns null. compressVideo uses
 * nativeEditor alone. All remaining operations go straight to ffmpegEditor.
 */
public class FallbackVideoEditor implements VideoEditor {
    public final VideoEditor ffmpegEditor;
    public final VideoEditor nativeEditor;

    public FallbackVideoEditor() {
        this.ffmpegEditor = new FfmpegVideoEditor();
        this.nativeEditor = new NativeVideoEditor();
    }

    @Override
    public Uri convertFormat(Context context, Uri uri, String outputDisplayName, ProgressListener progressListener) {
        return ffmpegEditor.convertFormat(context, uri, outputDisplayName, progressListener);
    }

    @Override
    public Uri videoToAudio(Context context, Uri inputUri, String format, String audioDisplayName, int bitrate, int qValue, ProgressListener listener) {
        // When both attempts run, the same listener receives progress from each, so reported
        // progress can start over after the native attempt returns null.
        Uri outputUri = nativeEditor.videoToAudio(context, inputUri, format, audioDisplayName, bitrate, qValue, listener);
        if (outputUri == null) {
            logDebug("videoToAudio: native is failed, try to use ffmpeg");
            outputUri = ffmpegEditor.videoToAudio(context, inputUri, format, audioDisplayName, bitrate, qValue, listener);
        }
        return outputUri;
    }

    @Override
    public Uri clipVideo(Context context, Uri uri, String displayName, long startUs, long endUs, ProgressListener callback) {
        return ffmpegEditor.clipVideo(context, uri, displayName, startUs, endUs, callback);
    }

    @Override
    public Uri clipAudio(Context context, Uri uri, String displayName, long startUs, long endUs, ProgressListener callback) {
        Uri outputUri = nativeEditor.clipAudio(context, uri, displayName, startUs, endUs, callback);
        if (outputUri == null) {
            logDebug("trimVideo: native is failed, try to use ffmpeg");
            outputUri = ffmpegEditor.clipAudio(context, uri, displayName, startUs, endUs, callback);
        }
        // A null here means both editors returned null; it is logged and passed back unchanged.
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
        Uri outputUri = nativeEditor.cropVideo(context, uri, outputDisplayName, cropBundle, progressListener);
        if (outputUri == null) {
            outputUri = ffmpegEditor.cropVideo(context, uri, outputDisplayName, cropBundle, progressListener);
        }
        return outputUri;
    }

    @Override
    public Uri applyVolume(Context context, Uri uri, String outputDisplayName, float volume, ProgressListener progressListener) {
        Uri outputUri = nativeEditor.applyVolume(context, uri, outputDisplayName, volume, progressListener);
        if (outputUri == null) {
            outputUri = ffmpegEditor.applyVolume(context, uri, outputDisplayName, volume, progressListener);
        }
        return outputUri;
    }

    @Override
    public Uri compressVideo(Context context, Uri uri, String outputDisplayName, CompressVideoParams compressVideoParams, ProgressListener progressListener) {
        // A null from the native compressor is returned as is; ffmpegEditor is never tried for
        // compression.
        Uri outputUri = nativeEditor.compressVideo(context, uri, outputDisplayName, compressVideoParams, progressListener);
        return outputUri;
    }

    @Override
    public Uri cutVideo(Context context, Uri uri, String outputDisplayName, int startTab, int endTab, int frameCount, long startUs, long endUs, boolean isSingleTab, ProgressListener progressListener) {
        return  ffmpegEditor.cutVideo(context, uri, outputDisplayName, startTab, endTab, frameCount, startUs, endUs, isSingleTab, progressListener);
    }

    public final boolean isHardwareSupported() {
        return MediaFileUtils.isLegacyStorage();
    }

    @Override
    public Uri extractFrames(Context context, Uri uri, String outFilePath, ProgressListener progressListener) {
        return ffmpegEditor.extractFrames(context, uri, outFilePath, progressListener);
    }

    /**
     * The prefix keeps these messages under the same tag as the native editor's log lines.
     */
    public final void logDebug(String message) {
        AppLogger.debug("VGVideoManager --> " + message);
    }
}
