/*
 * Runs FFmpeg argument arrays through RxFFmpegInvoke and waits for its result code.
 * runFfmpegToFile judges success by whether the output file exists afterwards and returns its file
 * Uri or null. runFfmpegCommand returns the raw code. Both forward each progress value to the
 * optional listener and finish with a 100: runFfmpegCommand after any run, and runFfmpegToFile
 * only when the file exists.
 */
package app.media.editor;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import app.media3.AppLogger;
import app.video2.FfmpegCommands;
import progress.ProgressListener;

import java.io.File;

public class FfmpegCommandTask {

    /**
     * 执行ffmpeg命令, 返回输出文件的uri
     *
     * @param command          ffmpeg命令数组
     * @param outputFilePath   输出文件路径
     * @param progressListener 进度回调
     * @return 输出文件的uri, 命令为空或输出文件不存在时返回null
     */
    @Nullable
    public static Uri runFfmpegToFile(String[] command, final String outputFilePath, final ProgressListener progressListener) {
        if (command == null || command.length == 0) {
            AppLogger.error("FFCommonTask cmd is empty.");
            return null;
        }
        // The joined string serves only the emptiness check and the logs; the array itself is what
        // runs.
        String cmd = FfmpegCommands.joinCommand(command);
        if (TextUtils.isEmpty(cmd)) {
            AppLogger.error("FFCommonTask cmd is empty.");
            return null;
        }
        File outputFile = new File(outputFilePath);
        // A leftover file is deleted first because success below is judged only by the file
        // existing. The outcome of the delete is only logged.
        if (outputFile.exists()) {
            boolean deleted = outputFile.delete();
            AppLogger.debug("FFCommonTask --> output file already exist, try to delete: " + deleted);
        }
        AppLogger.debug("FFCommonTask --> runCommand start: " + cmd);
        long start = System.currentTimeMillis();
        int resCode = RxFFmpegInvoke.getInstance().runCommand(command, new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (progressListener != null) {
                    progressListener.onProgress(progress);
                }
                AppLogger.debug("FFCommonTask --> onProgress: " + progress + " ??: " + progressTime);
            }

            @Override
            public void onCancel() {
                AppLogger.info("FFCommonTask --> onCancel");
            }

            @Override
            public void onError(String message) {
                AppLogger.error("FFCommonTask --> onError: " + message);
            }
        });
        // The result code is logged but plays no part in deciding success.
        AppLogger.debug("FFCommonTask --> runCommand finish with code: " + resCode +  " origin command: " + cmd);
        long end = System.currentTimeMillis();
        AppLogger.debug("FFCommonTask --> runCommand spent: " + (end - start) + " ms");
        if (outputFile.exists()) {
            if (progressListener != null) {
                progressListener.onProgress(100);
            }
            return Uri.fromFile(outputFile);
        } else {
            AppLogger.error("FFCommonTask --> runCommand finished, but output file not exist: " + outputFilePath);
            return null;
        }
    }


    public static int runFfmpegCommand(String[] command, final ProgressListener progressListener) {
        // A null or empty command returns -1 without invoking FFmpeg.
        if (command == null || command.length <= 0) return -1;

        int result = RxFFmpegInvoke.getInstance().runCommand(command, new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (progressListener != null) {
                    progressListener.onProgress(progress);
                }
                AppLogger.debug("FFCommonTask --> onProgress: " + progress + " ??: " + progressTime);
            }

            @Override
            public void onCancel() {
                AppLogger.info("FFCommonTask --> onCancel");
            }

            @Override
            public void onError(String message) {
                AppLogger.error("FFCommonTask --> onError: " + message);
            }
        });
        // 100 is reported whatever the result code, so callers must read the returned code to
        // detect failure.
        if (progressListener != null) {
            progressListener.onProgress(100);
        }
        return result;
    }
}
