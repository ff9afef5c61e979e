/*
 * Implements VideoEditor by running FFmpeg argument arrays through RxFFmpegInvoke. Each operation
 * asks FfmpegCommands for an array, and cropVideo, rotateVideo and videoToAudio return null when
 * none is built. It then branches on isScopedStorage: on Android 10 and above runFfmpegCommand
 * lets OutputFileFactory pick both files, while below that MediaFileUtils resolves them and runs
 * the command. On both paths replacePlaceholders rewrites the array in place, so each array serves
 * one run only.
 */
package app.media2;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.media.editor.MediaFileUtils;
import app.media.editor.OutputFileFactory;
import app.media3.AppLogger;
import app.video2.FfmpegCommands;

import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.model.params.CompressVideoParams;
import com.media.videoeditor.model.params.RotateVideo;

import output.MediaOutputFile;
import util.VideoInfo;
import util.VideoInfoReader;

import app.progress.ProgressCallback;
import progress.ProgressListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;

/**
 * Each operation builds an FFmpeg argument array holding literal "{in}" and "{out}" tokens. On API
 * 29 and above runFfmpegCommand resolves real files through OutputFileFactory. Below API 29 the
 * input Uri must map to an existing file and the output name must yield a non-empty file path,
 * otherwise null is returned. On that path "{out}" is replaced by that file path, and the same
 * path goes to runCommandAndScan.
 */
public class FfmpegVideoEditor implements VideoEditor {
    @Override
    public Uri changeSpeed(Context context, Uri uri, String fileName, float speed, ProgressListener listener) {
        // fileName is the output name; on this path it goes to videoOutputPath, and on the scoped
        // path to OutputFileFactory with audio false.
        String[] command = FfmpegCommands.buildSpeedCommand("{in}", "{out}", speed);

        if (isScopedStorage())
            return runFfmpegCommand(context, command, uri, fileName, false, listener);

        // If the Uri cannot be mapped to a File, or that file does not exist, the call ends with
        // null before FFmpeg runs.
        File inputFile = MediaFileUtils.getFileFromUri(context, uri);
        String outFilePath = MediaFileUtils.videoOutputPath(context, fileName);

        if (inputFile == null || !inputFile.exists() || TextUtils.isEmpty(outFilePath)) {
            return null;
        }

        replacePlaceholders(command, inputFile.getAbsolutePath(), outFilePath);

        return MediaFileUtils.runCommandAndScan(context, command, outFilePath, listener);
    }

    @Override
    public Uri removeAudio(Context context, Uri inputUri, String outputPath, ProgressListener progressListener) {
        String[] command;
        File inFile;
        String outFilePath;

        // This output is handled as video on both paths: audio false for the scoped runner and
        // videoOutputPath below.
        command = FfmpegCommands.buildStripAudioCommand("{in}", "{out}");

        if (isScopedStorage())
            return runFfmpegCommand(context, command, inputUri, outputPath, false, progressListener);

        inFile = MediaFileUtils.getFileFromUri(context, inputUri);
        outFilePath = MediaFileUtils.videoOutputPath(context, outputPath);

        if (inFile == null || !inFile.exists() || TextUtils.isEmpty(outFilePath))
            return null;

        replacePlaceholders(command, inFile.getAbsolutePath(), outFilePath);

        return MediaFileUtils.runCommandAndScan(context, command, outFilePath, progressListener);
    }

    @Override
    public Uri videoToAudio(Context context, Uri inputUri, String outputType, String outputPath, int bitrate, int quality, ProgressListener listener) {
        String[] commands;
        File inFile;
        String outFilePath;

        // Starting from null lets an outputType other than aac or mp3 fall through to the null
        // return below.
        commands = null;

        // equalsIgnoreCase also accepts "AAC" or "Mp3"; a null outputType matches neither branch.
        if ("aac".equalsIgnoreCase(outputType)) {
            // aac格式
            commands = FfmpegCommands.buildExtractAudioCommand("{in}", "{out}");
        } else if ("mp3".equalsIgnoreCase(outputType)) {
            // When both values are negative this only adds a log line; the else branch below logs
            // again and commands stays null.
            if (bitrate < 0 && quality < 0) {
                AppLogger.error("videoToAudio --> 参数错误");
            }

            // A quality of 0 or more takes precedence over bitrate. bitrate is used only when
            // it is positive and quality is negative.
            if (quality >= 0) {
                // For example, quality 2 with bitrate 128 takes this branch, quality -1 with
                // bitrate 128 takes the next one, and quality -1 with bitrate 0 builds nothing.
                commands = FfmpegCommands.buildVideoToMp3Command("{in}", "{out}", true, -1, quality);
            } else if (bitrate > 0) {
                commands = FfmpegCommands.buildVideoToMp3Command("{in}", "{out}", false, bitrate, -1);
            }else{
                AppLogger.error("视频转音频未知参数错误");
            }
        }

        if (commands == null) {
            return null;
        }

        // Passes audio true, as convertFormat and trimAudio also do.
        if (isScopedStorage()) {
            // Android 10及以上需要特殊处理
            return runFfmpegCommand(context, commands, inputUri, outputPath, true, listener);
        }

        // 非沙盒的情况
        inFile = MediaFileUtils.getFileFromUri(context, inputUri);
        // 通过输出文件名获取输出路径
        outFilePath = MediaFileUtils.audioOutputPath(context, outputPath);

        if (inFile == null || !inFile.exists() || TextUtils.isEmpty(outFilePath)) {
            return null;
        }

        // 替换命令中的占位符
        replacePlaceholders(commands, inFile.getAbsolutePath(), outFilePath);

        return MediaFileUtils.runCommandAndScan(context, commands, outFilePath, listener);
    }

    @Override
    public Uri videoToGif(Context context, Uri inputUri, String outputPath, int width, int height, int frameRate, long start, long end, boolean highQuality, ProgressListener listener) {
        String[] commands;
        File inFile;
        String outFilePath;

        // The GIF output is placed through videoOutputPath, with audio false on the scoped path,
        // like the video operations.
        commands = FfmpegCommands.buildGifCommand("{in}", "{out}", width, height, start, end, frameRate, highQuality);

        if (isScopedStorage())
            return runFfmpegCommand(context, commands, inputUri, outputPath, false, listener);

        inFile = MediaFileUtils.getFileFromUri(context, inputUri);
        outFilePath = MediaFileUtils.videoOutputPath(context, outputPath);

        if (inFile == null || !inFile.exists() || TextUtils.isEmpty(outFilePath)) {
            return null;
        }

        replacePlaceholders(commands, inFile.getAbsolutePath(), outFilePath);

        return MediaFileUtils.runCommandAndScan(context, commands, outFilePath, listener);
    }

    @Override
    public Uri cropVideo(Context context, Uri inputUri, String outputPath, CropBundle bundle, ProgressListener listener) {
        String[] command;
        VideoInfo videoInfo;
        File inFile;
        String outFilePath;

        // The frame size is read first; if VideoInfoReader returns null no command is built and
        // the call returns null.
        videoInfo = VideoInfoReader.read(context, inputUri);
        command = null;

        if (videoInfo != null) {
            int[] size = videoInfo.getDimensions();
            RectF rect = bundle.getCropRect();
            // The crop rect is in fractions of the frame, with size[0] scaling horizontal values
            // and size[1] vertical ones. With a 1920 by 1080 frame and a rect spanning 0.25 to
            // 0.75 across and 0 to 0.5 down, this gives 960 by 540 at x 480, y 0. The casts
            // truncate, so 0.333 of 1080 becomes 359.
            int cropWidth = (int) (rect.width() * size[0]);
            int cropHeight = (int) (rect.height() * size[1]);
            int x = (int) (rect.left * size[0]);
            int y = (int) (rect.top * size[1]);

            command = FfmpegCommands.buildCropCommand("{in}", "{out}", cropWidth, cropHeight, x, y);
        }

        if (command == null) {
            return null;
        }

        if (isScopedStorage())
            return runFfmpegCommand(context, command, inputUri, outputPath, false, listener);

        inFile = MediaFileUtils.getFileFromUri(context, inputUri);
        outFilePath = MediaFileUtils.videoOutputPath(context, outputPath);

        if (inFile == null || !inFile.exists() || TextUtils.isEmpty(outFilePath)) {
            return null;
        }

        replacePlaceholders(command, inFile.getAbsolutePath(), outFilePath);

        return MediaFileUtils.runCommandAndScan(context, command, outFilePath, listener);
    }

    @Override
    public Uri compressVideo(Context context, Uri inputUri, String outputPath, CompressVideoParams params, ProgressListener listener) {
        return null;
    }

    @Override
    public Uri convertFormat(Context context, Uri inputUri, String outputPath, ProgressListener listener) {
        String[] commands;
        File inFile;
        String outFilePath;

        // This output is routed as audio on both paths: audio true for the scoped runner and
        // audioOutputPath below.
        commands = FfmpegCommands.buildRemuxCommand("{in}", "{out}");

        if (isScopedStorage())
            return runFfmpegCommand(context, commands, inputUri, outputPath, true, listener);

        inFile = MediaFileUtils.getFileFromUri(context, inputUri);
        // This method, trimAudio and videoToAudio write into the music folder (audioOutputPath),
        // unlike the others, which use the video folder (videoOutputPath).
        outFilePath = MediaFileUtils.audioOutputPath(context, outputPath);

        if (inFile == null || !inFile.exists() || TextUtils.isEmpty(outFilePath)) {
            return null;
        }

        replacePlaceholders(commands, inFile.getAbsolutePath(), outFilePath);

        return MediaFileUtils.runCommandAndScan(context, commands, outFilePath, listener);
    }

    @Override
    public Uri trimVideo(Context context, Uri inputUri, String outputPath, long start, long end, ProgressListener listener) {
        String[] commands;
        File inFile;
        String outFilePath;

        // trimVideo and trimAudio use different builders and output folders; start and end are
        // passed on as given.
        commands = FfmpegCommands.buildTrimCopyAllCommand("{in}", "{out}", start, end);

        if (isScopedStorage())
            return runFfmpegCommand(context, commands, inputUri, outputPath, false, listener);

        inFile = MediaFileUtils.getFileFromUri(context, inputUri);
        outFilePath = MediaFileUtils.videoOutputPath(context, outputPath);

        // The checks run in a different order than in the other methods but reject the same cases.
        if (TextUtils.isEmpty(outFilePath) || inFile == null || !inFile.exists()) {
            return null;
        }

        replacePlaceholders(commands, inFile.getAbsolutePath(), outFilePath);

        return MediaFileUtils.runCommandAndScan(context, commands, outFilePath, listener);
    }

    @Override
    public Uri trimAudio(Context context, Uri inputUri, String outputPath, long start, long end, ProgressListener listener) {
        String[] commands;
        File inFile;
        String outFilePath;

        commands = FfmpegCommands.buildTrimCopyCommand("{in}", "{out}", start, end);

        if (isScopedStorage())
            return runFfmpegCommand(context, commands, inputUri, outputPath, true, listener);

        inFile = MediaFileUtils.getFileFromUri(context, inputUri);
        outFilePath = MediaFileUtils.audioOutputPath(context, outputPath);

        if (inFile == null || !inFile.exists() || TextUtils.isEmpty(outFilePath)) {
            return null;
        }

        replacePlaceholders(commands, inFile.getAbsolutePath(), outFilePath);

        return MediaFileUtils.runCommandAndScan(context, commands, outFilePath, listener);
    }

    @Override
    public Uri rotateVideo(Context context, Uri inputUri, String outputPath, RotateVideo params, ProgressListener listener) {
        String[] commands;
        File inFile;
        String outFilePath;

        // A null params returns before any command is built, and a null from the builder also ends
        // the call with null.
        if (params == null) {
            return null;
        }

        commands = FfmpegCommands.buildRotateFlipCommand("{in}", "{out}",
                params.rotation, params.mirrorHorizontal, params.mirrorVertical);

        if (commands == null) {
            return null;
        }

        if (isScopedStorage())
            return runFfmpegCommand(context, commands, inputUri, outputPath, false, listener);

        inFile = MediaFileUtils.getFileFromUri(context, inputUri);
        outFilePath = MediaFileUtils.videoOutputPath(context, outputPath);

        if (inFile == null || !inFile.exists() || TextUtils.isEmpty(outFilePath)) {
            return null;
        }

        replacePlaceholders(commands, inFile.getAbsolutePath(), outFilePath);

        return MediaFileUtils.runCommandAndScan(context, commands, outFilePath, listener);
    }

    /**
     * Shared runner for Android 10 and above. It reports 1, lets OutputFileFactory resolve both
     * files, fills in the placeholders and runs FFmpeg, then returns the result Uri only if the
     * output file exists afterwards. The audio flag goes straight to OutputFileFactory.
     */
    public final Uri runFfmpegCommand(Context context, String[] command, Uri inputUri, String outPath, boolean audio, ProgressListener listener) {
        if (listener != null) {
            listener.onProgress(1);
        }

        // A null from the factory skips FFmpeg entirely and returns null, leaving progress at 1.
        MediaOutputFile outputFile = OutputFileFactory.createOutputFile(context, inputUri, outPath, audio);

        if (outputFile != null) {
            File input = outputFile.getInputFile();
            File output = outputFile.getOutputFile();
            String inputPath = input.getAbsolutePath();
            String outputPath = output.getAbsolutePath();

            // 替换占位符
            replacePlaceholders(command, inputPath, outputPath);

            // The existence check follows this call directly, so the result depends on runCommand
            // returning only after FFmpeg has ended.
            RxFFmpegInvoke.getInstance().runCommand(command, new ProgressCallback() {
                @Override
                public void onProgress(int progress, long progressTime) {
                    super.onProgress(progress, progressTime);

                    // Scaling keeps FFmpeg progress below 99: 50 becomes 49 and 100 becomes 98,
                    // leaving 99 and 100 for the steps below.
                    if (listener != null) {
                        // 解析进度的时候，只返回到98%，留下的进度用来做最终的结果返回
                        listener.onProgress((int) (progress * 0.98f));
                    }
                }
            });

            // 检测输出结果文件
            if (output.exists()) {

                if (listener != null) {
                    listener.onProgress(99);
                }

                // 99 is sent before getResultUri and 100 only after it, so listeners see 100 only
                // once a Uri is in hand.
                Uri result = outputFile.getResultUri();

                if (listener != null)
                    // 正式返回结果
                    listener.onProgress(100);

                return result;
            } else {
                // A missing output is only logged; the listener never reaches 100 and null is
                // returned.
                AppLogger.error("FFCommonTask --> runCommand finished, but output file not exist: " + outputPath);
            }
        }

        return null;
    }

    /**
     * True from API 29 (Android 10) on, which selects the runFfmpegCommand path over direct file
     * paths.
     */
    public boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 将FFmpeg命令再次转换，将占位符转换为合法的输入输出路径
     *
     * @param command      命令
     * @param inPath  {in}
     * @param outPath {out}
     */
    public final void replacePlaceholders(String[] command, String inPath, String outPath) {
        String varIn = "{in}";
        String varOut = "{out}";

        // Works in place on the caller's array, so the tokens are gone after one call and a second
        // call changes nothing.
        for (int i = 0; i < command.length; i++) {
            String argument = command[i];

            // Only whole arguments equal to a token, ignoring case, are replaced; a token inside a
            // longer argument is left as is, and null entries never match.
            if (varIn.equalsIgnoreCase(argument)) {
                // 替换为输入路径
                command[i] = inPath;
            } else if (varOut.equalsIgnoreCase(argument)) {
                command[i] = outPath;
            }
        }
    }
}
