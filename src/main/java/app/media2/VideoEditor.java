package app.media2;

import android.content.Context;
import android.net.Uri;

import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.model.params.CompressVideoParams;
import com.media.videoeditor.model.params.RotateVideo;

import progress.ProgressListener;

/**
 * Each method returns the Uri of the produced file. FfmpegVideoEditor returns null when no command
 * can be built, the input cannot be resolved or no output file appears. It reports progress
 * through the listener, ending at 100 on success. In videoToAudio a quality of 0 or more wins,
 * and bitrate applies only when positive.
 */
public interface VideoEditor {
    /**
     * 调整输入视频的播放速度
     *
     * @param context  上下文
     * @param inputUri 输入源
     * @param fileName 输出的文件名称
     * @param speed    倍数
     * @return 调整速度后的输出文件
     */
    Uri changeSpeed(Context context, Uri inputUri, String fileName, float speed, ProgressListener listener);

    /**
     * 提取视频中的视频层(分离视频)
     *
     * @param context          上下文
     * @param inputUri         输入源
     * @param outputPath       输出地址的全路径
     * @param progressListener 进度监听器
     */
    Uri removeAudio(Context context, Uri inputUri, String outputPath, ProgressListener progressListener);

    /**
     * 视频转音频
     *
     * @param context    上下文
     * @param inputUri   输入点
     * @param outputType 输出格式
     * @param outputPath 输出路径
     * @param bitrate    比特率，quality 小于0时使用
     * @param quality    质量参数，大于等于0时优先使用
     * @param listener   进度监听器
     */
    Uri videoToAudio(Context context, Uri inputUri, String outputType, String outputPath, int bitrate, int quality, ProgressListener listener);

    /**
     * 视频转GIF
     *
     * @param context   上下文
     * @param inputUri  输入源
     * @param outPath   输出路径
     * @param width     宽
     * @param height    高
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    Uri videoToGif(Context context, Uri inputUri, String outPath, int width, int height, int frameRate, long startTime, long endTime, boolean highQuality, ProgressListener listener);

    /**
     * 裁剪视频
     *
     * @param context    上下文
     * @param inputUri   输入源
     * @param targetPath 输出文件的地址
     * @param cropBundle 裁剪范围
     */
    Uri cropVideo(Context context, Uri inputUri, String targetPath, CropBundle cropBundle, ProgressListener listener);

    /**
     * 压缩视频
     *
     * @param context    上下文
     * @param inputUri   输入Uri
     * @param outputPath 输出路径
     * @param params     压缩参数
     */
    Uri compressVideo(Context context, Uri inputUri, String outputPath, CompressVideoParams params, ProgressListener listener);

    /**
     * 将输入文件输出成另外一个格式
     *
     * @param context    上下文
     * @param inputUri   输入Uri
     * @param outputPath 输出文件路径
     * @return 如果处理成功返回输出Uri，否则返回null
     */
    Uri convertFormat(Context context, Uri inputUri, String outputPath, ProgressListener listener);

    /**
     * 剪切视频文件
     *
     * @param context    上下文
     * @param inputUri   输入源地址
     * @param targetPath 目标路径
     * @param start      开始时间
     * @param end        结束时间
     */
    Uri trimVideo(Context context, Uri inputUri, String targetPath, long start, long end, ProgressListener listener);

    /**
     * 剪切音频文件
     *
     * @param context    上下文
     * @param inputUri   输入源地址
     * @param outputPath 目标路径
     * @param start      开始时间
     * @param end        结束时间
     */
    Uri trimAudio(Context context, Uri inputUri, String outputPath, long start, long end, ProgressListener listener);

    /**
     * 旋转、翻转视频
     *
     * @param context    上下文
     * @param inputUri   输入文件地址
     * @param outputPath 输出文件路径
     * @param params     旋转参数
     */
    Uri rotateVideo(Context context, Uri inputUri, String outputPath, RotateVideo params, ProgressListener listener);
}
