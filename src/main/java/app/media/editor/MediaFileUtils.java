/*
 * Static helpers around processed media. They run an FFmpeg command and register its output with
 * the media scanner, derive output names from an existing file, resolve a Uri to a local File and
 * map names to output paths. When their input is missing, the name and path helpers return an
 * empty string rather than null.
 */
package app.media.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.exif.MimeTypes;
import app.media2.AppStorageManager;
import uripath.UriPathResolver;
import mediastore.FileHelper;
import progress.ProgressListener;

import java.io.File;

public final class MediaFileUtils {

    public static Uri runCommandAndScan(Context context, String[] cmd, String outputFilePath, ProgressListener progressListener) {
        Uri resultUri = FfmpegCommandTask.runFfmpegToFile(cmd, outputFilePath, progressListener);
        // The scan only runs when the command produced the file, so a failed run registers
        // nothing.
        if (resultUri != null) {
            FileHelper.scanFile(context, new File(outputFilePath));
        }
        return resultUri;
    }

    public static String timestampVideoName(Context context, @Nullable File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        String fileType = MimeTypes.getMimeType(file.getName());
        // Falls back to video/mp4 when the file name yields no MIME type.
        if (TextUtils.isEmpty(fileType)) {
            fileType = "video/mp4";
        }
        AppStorageManager mediaManager = new AppStorageManager(context);
        return mediaManager.resolveFileName(fileType, "video/mp4");
    }

    public static String timestampNameWithExtension(Context context, @Nullable File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        try {
            String oldFileName = file.getName();
            // Takes the text after the last dot, so "clip.final.mp4" gives "mp4". With no dot,
            // lastIndexOf returns -1 and the whole name is used, so "clip" gives "clip".
            String extension = file.getName().substring(oldFileName.lastIndexOf(".") + 1);
            AppStorageManager mediaManager = new AppStorageManager(context);
            return mediaManager.composeFileName(extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Nullable
    public static File getFileFromUri(Context context, Uri uri) {
        String realPath = UriPathResolver.getPath(context, uri);
        if (!TextUtils.isEmpty(realPath)) {
            File file = new File(realPath);
            // A path that resolves but no longer exists on disk also yields null.
            return file.exists() ? file : null;
        } else {
            return null;
        }
    }

    public static boolean isLegacyStorage() {
        // True on API 29 (Q) and below, and false from API 30 on.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;
    }

    public static String videoOutputPath(Context context, @Nullable String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            return AppStorageManager.videoFilePath(filePath);
        } else {
            return "";
        }
    }

    public static String audioOutputPath(Context context, @Nullable String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            return AppStorageManager.musicFilePath(filePath);
        } else {
            return "";
        }
    }
}
