/*
 * Copies a time range of a media file's audio and/or video tracks into a new MPEG-4 file without
 * re-encoding, and estimates video and audio bitrates. trimVideo (content Uri) and trimVideoPath
 * (filesystem paths) run the same steps. Each opens a MediaExtractor on the source and a
 * MediaMuxer on the output, then selects the wanted tracks, registers them with the muxer and sets
 * the rotation hint, all before the muxer starts. It then seeks to the start and copies samples
 * until end of stream or the end time, reporting progress through getProgress. The other trim
 * methods are wrappers that fix some arguments, and getBitrateInfo combines the file size with
 * track formats.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.androidx.media.MediaUriInfo;

import progress.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import app.media3.AppLogger;

import uripath.UriPathResolver;

import app.assets.AssetPaths;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class VideoUtils {
    public static final String TAG = "VideoUtils";

    /**
     * Fallback sample buffer of 1,048,576 bytes, used when no selected track declares
     * KEY_MAX_INPUT_SIZE.
     */
    public static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * Keeps both audio and video, so it is trimVideo with both keep flags set to true.
     */
    public static void cutVideo(Context context, Uri inputUri, Uri outputUri, long startTimeMs, long endTimeMs,
                                ProgressListener callback) throws IOException {
        trimVideo(context, inputUri, outputUri, startTimeMs, endTimeMs, true, true, callback);
    }

    /**
     * Times are in milliseconds: a start of zero or less copies from the beginning, and an end of
     * zero or less copies to the end of the source. Throws FileNotFoundException when the output
     * cannot be opened and IOException when copying hits a malformed source. Progress runs from 1
     * to 100.
     */
    public static void trimVideo(Context context, Uri inputUri, Uri outputUri, long startTimeMs, long endTimeMs,
                                 boolean keepAudio, boolean keepVideo, ProgressListener callback) throws IOException {
        MediaExtractor videoDataExtractor = new MediaExtractor();
        videoDataExtractor.setDataSource(context, inputUri, null);

        int trackCount = videoDataExtractor.getTrackCount();

        MediaMuxer muxer = null;
        // On API 26 and later the muxer writes through a descriptor from the content resolver, so
        // any writable Uri works. Older releases need a real filesystem path, and that file must
        // already exist or the FileNotFoundException below is thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(outputUri, "w");
            if (pfd != null)
                muxer = new MediaMuxer(pfd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } else {
            String path = UriPathResolver.getPath(context, outputUri);
            if (!TextUtils.isEmpty(path) && new File(path).exists())
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }

        if (muxer == null)
            throw new FileNotFoundException("Can't open output file");

        // Maps each selected extractor track index to its muxer track index. The extractor only
        // returns samples from selected tracks, so the lookup in the copy loop always finds an
        // entry.
        HashMap<Integer, Integer> indexMap = new HashMap<>(trackCount);

        // Starts at -1 so the largest KEY_MAX_INPUT_SIZE among the selected tracks wins: a video
        // track declaring 500000 and an audio track declaring 8192 give 500000.
        int bufferSize = -1;

        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = videoDataExtractor.getTrackFormat(i);

            String mime = format.getString(MediaFormat.KEY_MIME);

            boolean selectCurrentTrack = false;
            // A track whose mime is neither audio/ nor video/ is never selected. An audio or video
            // track is also skipped when its keep flag is false.
            if (mime.startsWith("audio/") && keepAudio) {
                selectCurrentTrack = true;
            } else if (mime.startsWith("video/") && keepVideo) {
                selectCurrentTrack = true;
            }
            if (selectCurrentTrack) {
                videoDataExtractor.selectTrack(i);
                // Tracks can only be added before muxer.start(), which is why selection finishes
                // before the copy begins.
                int dstIndex = muxer.addTrack(format);
                indexMap.put(i, dstIndex);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);

                    bufferSize = newSize > bufferSize ? newSize : bufferSize;
                }
            }
        }

        if (bufferSize < 0) {
            bufferSize = BUFFER_SIZE;
        }

        //获取视频图像角度
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        m.setDataSource(context, inputUri);
        // The source rotation is carried into the output as an orientation hint. This must also
        // happen before start, and the hint is only applied for values of zero or more.
        String degrees = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (degrees != null) {
            int degree = Integer.parseInt(degrees);
            if (degree >= 0) {
                muxer.setOrientationHint(degree);
            }
        }

        if (startTimeMs > 0) {
            // seekTo takes microseconds, hence the factor 1000. SEEK_TO_PREVIOUS_SYNC lands on the
            // keyframe at or before the start, so the output can begin slightly earlier than
            // startTimeMs but opens on a decodable frame.
            videoDataExtractor.seekTo(startTimeMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        // Reports 1 before copying so listeners see that work began even if the loop never changes
        // the percentage.
        if (callback != null)
            callback.onProgress(1);

        // One buffer is reused for every sample, and the offset is reset to 0 on each pass because
        // each read overwrites the buffer from the beginning.
        ByteBuffer dstBuf = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            // Any IllegalStateException from here on ends the copy with an IOException. The muxer
            // is still released, and progress does not report 100.
            muxer.start();
            int reportedPercent = 0;
            while (true) {
                bufferInfo.offset = 0;
                // readSampleData returns a negative size once no selected track has samples left,
                // which ends the loop.
                bufferInfo.size = videoDataExtractor.readSampleData(dstBuf, bufferInfo.offset);
                if (bufferInfo.size < 0) {
                    Log.d(TAG, "Saw input EOS.");
                    bufferInfo.size = 0;
                    break;
                } else {
                    bufferInfo.presentationTimeUs = videoDataExtractor.getSampleTime();
                    // The end is compared in microseconds, and a sample exactly at the end is
                    // still copied. With end 12000 ms, the loop stops at the first sample later
                    // than 12,000,000 µs. Because samples of all selected tracks arrive
                    // interleaved, the first track to pass the end stops the copy for all of them.
                    if (endTimeMs > 0 && bufferInfo.presentationTimeUs > endTimeMs * 1000) {
                        Log.d(TAG, "The current sample is over the trim end time.");
                        break;
                    } else {
                        if (callback != null) {
                            int sampleTime = (int) (bufferInfo.presentationTimeUs / 1000);
                            int percent = getProgress(startTimeMs, endTimeMs, sampleTime);
                            // Only changes are reported, so the many samples sharing one
                            // percentage trigger a single callback.
                            if (percent != reportedPercent) {
                                reportedPercent = percent;
                                callback.onProgress(reportedPercent);
                            }
                        }
                        // The flags carry the sync-frame marks that tell the muxer which samples
                        // are keyframes.
                        bufferInfo.flags = videoDataExtractor.getSampleFlags();
                        // Timestamps are passed through as read from the source, not shifted by
                        // the start time.
                        muxer.writeSampleData(indexMap.get(videoDataExtractor.getSampleTrackIndex()), dstBuf, bufferInfo);
                        videoDataExtractor.advance();
                    }
                }
            }
            // stop() finalizes the output file and is reached only after the loop ends normally.
            muxer.stop();
        } catch (IllegalStateException e) {
            Log.w(TAG, "The source video file is malformed");
            throw new IOException("The source video file is malformed", e);
        } finally {
            // The muxer is released on every path, including after a failed stop.
            muxer.release();
        }

        if (callback != null) {
            // 100 is sent only when the copy and stop both succeeded.
            callback.onProgress(100);
        }
        return;
    }

    public static int getProgress(long startTimeMs, long endTimeMs, long sampleTime) {
        // Scales the elapsed sample time into 0..99 of the trim range. For example, start 2000,
        // end 12000 and sample 7000 give 5000 * 99 / 10000 = 49. Callers send 1 before the loop
        // and 100 after it. A start below zero counts as 0, and a sample before the start (the
        // keyframe the seek lands on) as the start. With no end limit (zero or less) the range is
        // unknown and 0 is returned.
        long start = Math.max(startTimeMs, 0);
        // An end at or before the start, for example start 5000 and end 5000, also gives 0, so the
        // division below never runs on a zero or negative range.
        if (endTimeMs <= start)
            return 0;
        return (int) (((float) Math.max(sampleTime - start, 0) * 99) / (endTimeMs - start));
    }

    /**
     * Wraps the source File as a file Uri. The output still goes through trimVideo's Uri handling,
     * so before API 26 it must resolve to an existing path.
     */
    public static void trimVideoFile(Context context, File srcFile, Uri outputUri, long startTimeMs, long endTimeMs,
                                     boolean keepAudio, boolean keepVideo, ProgressListener callback) throws IOException {
        trimVideo(context, Uri.fromFile(srcFile), outputUri, startTimeMs, endTimeMs, keepAudio, keepVideo, callback);
    }

    /**
     * Keeps both audio and video and works on plain paths through trimVideoPath.
     */
    public static void trimFile(File srcFile, File outputFile, long startTimeMs, long endTimeMs,
                                ProgressListener callback) throws IOException {
        trimVideoPath(srcFile.getPath(), outputFile.getPath(), startTimeMs, endTimeMs, true, true, callback);
    }

    /**
     * Follows trimVideo step for step, but reads the source and writes the output by filesystem
     * path. The muxer creates the file at dstMediaPath itself, so unlike trimVideo there is no
     * existence check.
     */
    @Deprecated
    public static void trimVideoPath(String srcMediaPath, String dstMediaPath, long startTimeMs, long endTimeMs,
                                     boolean keepAudio, boolean keepVideo, ProgressListener callback) throws IOException {
        MediaExtractor videoDataExtractor = new MediaExtractor();
        videoDataExtractor.setDataSource(srcMediaPath);

        int trackCount = videoDataExtractor.getTrackCount();

        // If the output path cannot be created, the IOException from this constructor propagates
        // before any track is selected.
        MediaMuxer muxer = new MediaMuxer(dstMediaPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        HashMap<Integer, Integer> indexMap = new HashMap<>(trackCount);

        int bufferSize = -1;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = videoDataExtractor.getTrackFormat(i);

            String mime = format.getString(MediaFormat.KEY_MIME);

            boolean selectCurrentTrack = false;
            if (mime.startsWith("audio/") && keepAudio) {
                selectCurrentTrack = true;
            } else if (mime.startsWith("video/") && keepVideo) {
                selectCurrentTrack = true;
            }
            if (selectCurrentTrack) {
                videoDataExtractor.selectTrack(i);
                int dstIndex = muxer.addTrack(format);
                indexMap.put(i, dstIndex);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);

                    bufferSize = newSize > bufferSize ? newSize : bufferSize;
                }
            }
        }

        if (bufferSize < 0) {
            bufferSize = BUFFER_SIZE;
        }

        //获取视频图像角度
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        // Rotation is read from the same path as the samples, so the hint matches the copied
        // video.
        m.setDataSource(srcMediaPath);
        String degrees = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (degrees != null) {
            int degree = Integer.parseInt(degrees);
            if (degree >= 0) {
                muxer.setOrientationHint(degree);
            }
        }

        if (startTimeMs > 0) {
            // Same microsecond seek to the preceding keyframe as in trimVideo.
            videoDataExtractor.seekTo(startTimeMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        if (callback != null)
            callback.onProgress(1);

        ByteBuffer dstBuf = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            muxer.start();
            int reportedPercent = 0;
            while (true) {
                bufferInfo.offset = 0;
                bufferInfo.size = videoDataExtractor.readSampleData(dstBuf, bufferInfo.offset);
                if (bufferInfo.size < 0) {
                    Log.d(TAG, "Saw input EOS.");
                    bufferInfo.size = 0;
                    break;
                } else {
                    bufferInfo.presentationTimeUs = videoDataExtractor.getSampleTime();
                    if (endTimeMs > 0 && bufferInfo.presentationTimeUs > endTimeMs * 1000) {
                        Log.d(TAG, "The current sample is over the trim end time.");
                        break;
                    } else {
                        if (callback != null) {
                            int sampleTime = (int) (bufferInfo.presentationTimeUs / 1000);
                            int percent = getProgress(startTimeMs, endTimeMs, sampleTime);
                            if (percent != reportedPercent) {
                                reportedPercent = percent;
                                callback.onProgress(reportedPercent);
                            }
                        }
                        bufferInfo.flags = videoDataExtractor.getSampleFlags();
                        muxer.writeSampleData(indexMap.get(videoDataExtractor.getSampleTrackIndex()), dstBuf, bufferInfo);
                        videoDataExtractor.advance();
                    }
                }
            }
            muxer.stop();
        } catch (IllegalStateException e) {
            Log.w(TAG, "The source video file is malformed");
            throw new IOException("The source video file is malformed", e);
        } finally {
            muxer.release();
        }

        if (callback != null) {
            callback.onProgress(100);
        }
        return;
    }

    public static void extractVideo(String srcMediaPath, String dstMediaPath, ProgressListener callback) throws IOException {
        // Start and end of -1 mean no seek and no end limit, and keepAudio false leaves only the
        // video tracks. getProgress returns 0 for an end of -1, which equals the initial
        // reportedPercent, so listeners see 1 and then 100 with nothing in between.
        trimVideoPath(srcMediaPath, dstMediaPath, -1, -1, false, true, callback);
    }

    /**
     * Returns {videoRate, audioRate} in bits per second, or {0, 0} when the file size cannot be
     * found. The video rate is the file size minus the estimated audio bytes, divided by the video
     * duration. Example: 10,000,000 bytes with 128000 bps audio over 60 s gives 960,000 audio
     * bytes, and (9,040,000 × 8) / 60 gives about 1,205,333 bps.
     */
    public static double[] getBitrateInfo(Context context, Uri uri) {
        long fileLength = 0;
        // Up to API 29 the size is read from the resolved file. Otherwise, or when that yields
        // nothing, the size comes from AssetPaths.queryMediaInfo.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            String path = UriPathResolver.getPath(context, uri);
            File file = new File(TextUtils.isEmpty(path) ? "" : path);
            if (file.exists()) {
                fileLength = file.length();
                AppLogger.debug("getVideoInfo real file size: " + fileLength + " 格式化: " + Formatter.formatFileSize(context, fileLength));
            }
        }
        if (fileLength <= 0) {
            MediaUriInfo uriInfo = AssetPaths.queryMediaInfo(context, uri);
            if (uriInfo != null)
                fileLength = uriInfo.getSize();
        }
        if (fileLength <= 0) {
            AppLogger.error("calculateVideoBitrate failed: get file size failed.");
            return new double[]{0.0, 0.0};
        }

        // fileRate counts audio as well and is only logged, never returned.
        double fileRate = 0L;
        double videoRate = 0L;
        double audioRate = 0L;
        double duration = 0.0;

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(context, uri, null);
            int trackCount = mediaExtractor.getTrackCount();
            int bitRate;
            int sampleRate;
            int channelCount;
            double audioSize = 0.0;
            // duration of the video track, used for the bitrate calculation
            double videoDuration = 0.0;
            for (int i = 0; i < trackCount; i++) {
                //获取格式
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                //获取数据类型
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                //比特率
                bitRate = mediaFormat.containsKey(MediaFormat.KEY_BIT_RATE) ? mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
                //采样率
                sampleRate = mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0;
                //通道数
                channelCount = mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0;

                //时长
                duration = mediaFormat.containsKey(MediaFormat.KEY_DURATION) ? mediaFormat.getLong(MediaFormat.KEY_DURATION) * 1.0 / 1000000 : 0;

                // KEY_DURATION is in microseconds, so the duration above is in seconds. When
                // several tracks match, the last audio track sets audioRate and audioSize and the
                // last video track sets videoDuration. A missing bit rate makes that track's rate
                // 0.
                if (!TextUtils.isEmpty(mime) && mime.contains("audio")) {
                    audioRate = bitRate;
                    audioSize = audioRate * duration / 8.0;
                    AppLogger.debug("getVideoInfo audio size: " + audioSize + " format size: " + (1.0 * audioSize / 1048576.0) + "MB");
                }
                if (!TextUtils.isEmpty(mime) && mime.contains("video")) {
                    AppLogger.debug("getVideoInfo video size: " + (bitRate * duration));
                    videoDuration = duration;
                }

                AppLogger.debug("getVideoInfo: mime= " + mime + " bitRate= " + bitRate + " sampleRate= " + sampleRate + " channelCount= " + channelCount + " duration= " + duration);
            }

            //计算出整个文件的比特率
            fileRate = (fileLength * 8.0) / videoDuration;

            AppLogger.debug("getVideoInfo file bitrate: " + fileRate + "/bps");

            // Without a video duration the video rate stays 0 rather than being divided by zero.
            videoRate = videoDuration > 0 ? ((fileLength - audioSize) * 8.0) / videoDuration : 0.0;

            AppLogger.debug("getVideoInfo video bitrate: " + videoRate + "/bps");
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.debug("getVideoInfo: " + e.getLocalizedMessage());
        } finally {
            mediaExtractor.release();
        }

        // Clamped at 0 because an audio estimate larger than the file size would make the video
        // rate negative. The audio rate is returned as declared by the track format.
        return new double[]{videoRate < 0 ? 0.0 : videoRate, audioRate};
    }
}
