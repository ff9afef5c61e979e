/*
 * Performs edits through VideoTrimmer, VideoCompressor and, for MP3 output only, an ffmpeg command
 * run on an intermediate AAC file in the cache directory. Output goes into MediaStore on newer
 * Android versions and to a file path from AppStorageManager on older ones. Progress reaches the
 * caller's ProgressListener either directly or rescaled into stage ranges. No state is kept
 * between calls; each method builds its helpers afresh.
 */
package app.media2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.model.params.CompressVideoParams;
import com.media.videoeditor.model.params.RotateVideo;

import app.media.VideoTrimmer;
import app.media.editor.FfmpegCommandTask;
import app.media3.AppLogger;
import app.media3.MediaStoreHelper;
import app.media3.MediaValues;
import app.video2.FfmpegCommands;

import app.compress.VideoCompressor;

import progress.ProgressListener;

import java.io.File;

import app.assets.AssetPaths;

/**
 * Native implementation of VideoEditor. removeAudio, trimAudio, videoToGif and convertFormat
 * always return null here, and videoToAudio returns null on Android 11 (R) and later. Callers such
 * as FallbackVideoEditor must therefore read null as "try another editor".
 */
public class NativeVideoEditor implements VideoEditor {
    @Override
    public Uri removeAudio(Context context, Uri uri, String outputDisplayName, ProgressListener progressListener) {
        return null;
    }

    @Override
    public Uri videoToAudio(Context context, Uri inputUri, String format, String audioDisplayName, int bitrate,
                            int quality, ProgressListener listener) {
        // On R and later the method gives up at once, leaving the work to whichever editor the
        // caller falls back to.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            return null;
        }

        AppStorageManager pathManager = new AppStorageManager(context);
        File cacheDir = pathManager.getCacheDirectory();
        if (cacheDir == null) {
            return null;
        }

        // Any format other than aac, in any letter case and including null, yields MP3. Calling
        // equalsIgnoreCase on the literal keeps a null format from throwing.
        boolean outputMp3 = !"aac".equalsIgnoreCase(format);
        String aacName = pathManager.composeFileName("aac");
        File aacFile = new File(cacheDir, aacName);

        // The AAC extraction covers the whole range only when no MP3 conversion follows
        VideoTrimmer trimmer = new VideoTrimmer(context);
        trimmer.setSource(inputUri);
        trimmer.setOutputFile(aacFile.getAbsolutePath());
        trimmer.setProgressRange(0, outputMp3 ? 50 : 100);
        trimmer.setListener(progress -> {
            if (listener != null) {
                listener.onProgress(progress);
            }
        });
        // Both the returned Uri and the file on disk are checked below; if either is missing, the
        // call ends with null.
        Uri aacUri = trimmer.trimAudioOnly(-1, -1);
        if (aacUri == null) {
            AppLogger.error("VGVideoManager --> videoToAudio: aacUri is null.");
            return null;
        }


        if (!aacFile.exists()) {
            AppLogger.error("VGVideoManager --> videoToAudio: aacFile is not exist.");
            return null;
        }


        // For AAC, the cache file is copied into the music directory and that MediaStore Uri is
        // returned; no conversion runs.
        if ("aac".equalsIgnoreCase(format)) {
            String audioDir = AppStorageManager.musicDirectory();
            return MediaStoreHelper.copyToMediaStore(context.getContentResolver(), aacFile, audioDir, audioDisplayName);
        }

        String mp3Name = pathManager.composeFileName("mp3");
        File mp3File = new File(cacheDir, mp3Name);
        String aacPath = aacFile.getAbsolutePath();
        String mp3Path = mp3File.getAbsolutePath();


        String[] command = null;
        // quality wins when both are set: quality 2 with bitrate 192 builds the quality form. A
        // negative quality falls back to bitrate, and when neither is usable the method returns
        // null.
        if (quality >= 0) {
            command = FfmpegCommands.buildMp3Command(aacPath, mp3Path, true, -1, quality);
        } else if (bitrate > 0) {
            command = FfmpegCommands.buildMp3Command(aacPath, mp3Path, false, bitrate, -1);
        } else {
            AppLogger.error("VGVideoManager --> videoToAudio: quality or bitrate error.");
        }
        if (command == null) {
            return null;
        }
        // The MP3 conversion reports into the second half of the progress range
        FfmpegCommandTask.runFfmpegCommand(command, progress -> {
            // Maps the ffmpeg percentage into 49..99: 0 gives 49, 51 gives 49 + 25 = 74, and 100
            // gives 99. The final 100 is sent only once the MP3 exists.
            int newProgress = 49 + (progress / 2);
            if (listener != null) {
                listener.onProgress(newProgress);
            }
        });

        // The command's outcome is judged only by whether the MP3 file exists afterwards.
        if (mp3File.exists()) {
            if (listener != null) {
                listener.onProgress(100);
            }

            String audioDir = AppStorageManager.musicDirectory();
            return MediaStoreHelper.copyToMediaStore(context.getContentResolver(), mp3File, audioDir, audioDisplayName);
        }
        return null;
    }

    @Override
    public Uri trimAudio(Context context, Uri uri, String displayName, long startMs, long endMs, ProgressListener callback) {
        return null;
    }

    @Override
    public Uri trimVideo(Context context, Uri uri, String displayName, long startMs, long endMs, ProgressListener callback) {
        VideoTrimmer trimmer = new VideoTrimmer(context);
        // On Q and later, the trimmer's source is set first because the MediaStore values are
        // built from its width, height, duration and rotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            trimmer.setSource(uri);
            ContentValues values = MediaValues.buildVideoValues(AppStorageManager.videoDirectory(),
                    displayName, "video/mp4", trimmer.getWidth(),
                    trimmer.getHeight(), trimmer.getDuration(), trimmer.getRotation(), 0L);

            ContentResolver resolver = context.getContentResolver();
            Uri outUri = resolver.insert(AssetPaths.VIDEO_URI, values);
            // If the insert fails, only a log line is written; the trim below still runs and its
            // result is returned.
            if (outUri != null) {
                trimmer.setSource(uri);
                trimmer.setOutputUri(values, outUri);
            } else {
                AppLogger.error("VGVideoManager trimVideo: insert uri failed.");
            }
        } else {
            String videoPath = AppStorageManager.videoFilePath(displayName);
            trimmer.setSource(uri);
            trimmer.setOutputFile(videoPath);
        }

        // The caller's listener is handed over as is, with no rescaling, and trimAudioAndVideo's
        // Uri is the method's result in both branches.
        trimmer.setListener(callback);
        return trimmer.trimAudioAndVideo(startMs, endMs);
    }

    @Override
    public Uri rotateVideo(Context context, Uri uri, String outputDisplayName, RotateVideo videoParams, ProgressListener progressListener) {
        // Mp4Composer (Mp4VideoEditor) is not in this build: the ffmpeg editor does this job.
        return null;
    }

    @Override
    public Uri cropVideo(Context context, Uri uri, String outputDisplayName, CropBundle cropBundle, ProgressListener progressListener) {
        // Mp4Composer (Mp4VideoEditor) is not in this build: the ffmpeg editor does this job.
        return null;
    }

    @Override
    public Uri changeSpeed(Context context, Uri uri, String outputDisplayName, float speed, ProgressListener progressListener) {
        // Mp4Composer (Mp4VideoEditor) is not in this build: the ffmpeg editor does this job.
        return null;
    }

    @Override
    public Uri compressVideo(Context context, Uri uri, String outputDisplayName, CompressVideoParams compressVideoParams, ProgressListener progressListener) {
        // The compressor receives target width, height and bitrate straight from the params;
        // FallbackVideoEditor has no other path for compression.
        return new VideoCompressor().compress(context, uri, outputDisplayName,
                compressVideoParams.targetWidth , compressVideoParams.targetHeight, compressVideoParams.bitrate, progressListener);
    }

    @Override
    public Uri videoToGif(Context context, Uri uri, String outputDisplayName, int width, int height, int frameRate, long startMs, long endMs, boolean highQuality, ProgressListener progressListener) {
        return null;
    }

    @Override
    public Uri convertFormat(Context context, Uri uri, String outFilePath, ProgressListener progressListener) {
        return null;
    }
}
