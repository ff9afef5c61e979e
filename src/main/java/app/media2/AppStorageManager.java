/*
 * Builds timestamp-based file names and the folders where music and video output go, each named
 * after APP_FOLDER_NAME, plus a private cache folder. The static helpers need no instance, while
 * composeFileName, resolveFileName and getCacheDirectory work on an instance, and only
 * getCacheDirectory uses the stored context. On versions below Android 10 the display paths swap
 * the external storage root for a label string.
 */
package app.media2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import app.exif.MimeTypes;
import app.media3.AppLogger;
import app.media3.MediaStoreHelper;

import com.androidx.media.DirectoryAudio;
import com.androidx.media.DirectoryVideo;
import com.media.videoeditor.R;

import java.io.File;

public class AppStorageManager {
    public static final String APP_FOLDER_NAME = "VideoMusicEditor";
    public static final String CACHE_DIR_NAME = "vg_cache";
    public Context context;

    public AppStorageManager(Context context) {
        this.context = context;
    }

    /**
     * 根据时间戳生成文件名
     *
     * @return 生成的文件名
     */
    public static String timestampName() {
        return timestampNameWithSuffix("");
    }

    /**
     * 生成根据时间戳的文件名
     *
     * @param suffix 后缀
     */
    public static String timestampNameWithSuffix(String suffix) {
        String dateFormat = "yyyyMMdd_HHmmss";
        // The pattern yyyyMMdd_HHmmss yields 15 characters, so calls within the same second return
        // the same name.
        String timestamp = DateFormat.format(dateFormat, System.currentTimeMillis()).toString();

        // A null or empty suffix leaves the bare timestamp; otherwise the suffix is appended as
        // given, so the caller supplies any dot.
        return TextUtils.isEmpty(suffix)
                ? timestamp
                : timestamp + suffix;
    }

    /**
     * 获取音频目录下的文件路径
     */
    public static String musicFilePath(String fileName) {
        return MediaStoreHelper.buildFilePath(musicDirectory(), fileName, Build.VERSION_CODES.KITKAT);
    }

    /**
     * 获取存储音频的根目录
     */
    public static String musicDirectory() {
        return MediaStoreHelper.getDirectoryPath(DirectoryAudio.MUSIC, APP_FOLDER_NAME);
    }

    /**
     * 获取音频展示文件夹路径
     */
    public static String musicDisplayDirectory(Context context) {
        String directory = musicDirectory();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();

            // String.replace swaps every occurrence of the storage root path for "/" plus the
            // photo_storage string; on Android 10 and above the path from musicDirectory is
            // returned unchanged.
            directory = directory.replace(path, "/" + context.getString(R.string.photo_storage));
        }

        return directory;
    }

    /**
     * 获取视频文件夹路径
     */
    public static String dcimVideoDirectory() {
        // Same folder as videoDirectory: both ask MediaStoreHelper for DCIM with APP_FOLDER_NAME.
        return MediaStoreHelper.getDirectoryPath(DirectoryVideo.DCIM, APP_FOLDER_NAME);
    }

    /**
     * 获取视频展示文件夹路径
     */
    public static String videoDisplayDirectory(Context context) {
        String directory = videoDirectory();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();

            directory = directory.replace(path, "/" + context.getString(R.string.photo_storage));
        }

        return directory;
    }

    /**
     * 获取视频目录下的文件路径
     */
    public static String videoFilePath(String fileName) {
        return MediaStoreHelper.buildFilePath(videoDirectory(), fileName, Build.VERSION_CODES.KITKAT);
    }

    /**
     * 获取存储视频的根目录
     */
    public static String videoDirectory() {
        return MediaStoreHelper.getDirectoryPath(DirectoryVideo.DCIM, APP_FOLDER_NAME);
    }

    /**
     * 生成指定格式的文件名称
     *
     * @param fileType 文件类型
     * @return 生成的文件名称
     */
    public String composeFileName(String fileType) {
        // For example, composeFileName("mp4") gives the 15-character timestamp, a dot and "mp4".
        return timestamp() + "." + fileType;
    }

    /**
     * 获取指定MimeType的文件名
     *
     * @param mimeType    mime类型
     * @param defaultType 默认类型
     * @return 生成的文件名称
     */
    public String resolveFileName(String mimeType, String defaultType) {
        String suffix = MimeTypes.getExtension(mimeType);

        // When MimeTypes finds no extension for mimeType (null or empty), defaultType is used
        // instead.
        return composeFileName(TextUtils.isEmpty(suffix) ? defaultType : suffix);
    }

    /**
     * 获取当前时间的时间戳字符串
     */
    public String timestamp() {
        return DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()).toString();
    }

    public File getCacheDirectory() {
        // Without a context no directory can be resolved, so callers must handle null.
        if (context == null) {
            return null;
        }

        // Resolves to the app's internal files directory plus vg_cache, with a trailing separator.
        String cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + CACHE_DIR_NAME + File.separator;
        File dir = new File(cacheDir);

        // A failed mkdirs is only logged; the exists check below turns that into a null result.
        if (!dir.exists() && !dir.mkdirs()) {
            AppLogger.error("AppStorageManager --> create cache folder failed: " + cacheDir);
        }

        return dir.exists()
                ? dir
                : null;
    }
}
