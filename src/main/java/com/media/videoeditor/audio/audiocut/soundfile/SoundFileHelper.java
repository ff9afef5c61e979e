/*
 * create streams the content Uri into a file at outputPath while reporting progress. decode then
 * reads that file back through MediaExtractor and MediaCodec and folds the PCM into per-frame
 * peaks held in frameGains. create returns null when the Uri cannot be opened, the copy is
 * cancelled or no frames come out. The temporary file is deleted in every case.
 */
package com.media.videoeditor.audio.audiocut.soundfile;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.media.videoeditor.audio.waveform.soundfile.CheapSoundFile.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Second waveform loader: copies the audio to the output path, decodes its first audio track to
 * 16-bit PCM with the platform's MediaExtractor and MediaCodec, and keeps the peak sample of every
 * 1024 samples as that frame's gain. The copy is deleted afterwards. The first half of the progress
 * is the copy, the second half the decoding.
 */
public class SoundFileHelper {

    /**
     * At 44100 Hz one frame spans 1024 / 44100 ≈ 23 ms of audio, whatever the channel count.
     */
    public static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Both codec dequeues wait up to 10 ms before the loop tries the other side.
     */
    private static final long TIMEOUT_US = 10000;

    private int numFrames;
    private int sampleRate;
    /**
     * Grows by doubling in addFrame; only the first numFrames entries are real.
     */
    private int[] frameGains = new int[64];

    public static SoundFileHelper create(Context context, Uri uri, String outputPath, long fileSize,
                                         ProgressListener listener) throws IOException {
        File copy = new File(outputPath);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[64 * 1024];
                long copied = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    copied += n;
                    // Copy progress fills 0..0.5, so 5 MB of 10 MB reports 0.25. With fileSize 0
                    // no progress is reported, and a false answer cancels.
                    if (listener != null && fileSize > 0 && !listener.onProgress(0.5f * Math.min(1f, copied / (float) fileSize))) {
                        return null;
                    }
                }
            } finally {
                out.close();
            }
            SoundFileHelper helper = new SoundFileHelper();
            helper.decode(copy.getPath(), listener);
            // A cancel during decoding returns from decode early, so a partial helper is still
            // returned when some frames were gathered.
            return helper.numFrames > 0 ? helper : null;
        } finally {
            in.close();
            // Runs on success, cancel and exception alike, so the copy never outlives the call.
            copy.delete();
        }
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int[] getFrameGains() {
        // Returns a trimmed copy, so callers cannot change the stored gains.
        return Arrays.copyOf(frameGains, numFrames);
    }

    private void decode(String path, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                // Only the first audio track is decoded; a file with no audio track ends in
                // IOException.
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("No audio track in " + path);
            }
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Without a duration, decoding reports no progress.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int peak = 0;
            int inFrame = 0;
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                        // A negative size means the extractor is out of samples. An empty buffer
                        // flagged as end of stream tells the codec to flush, and no more input is
                        // queued.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long time = extractor.getSampleTime();
                            codec.queueInputBuffer(inIndex, 0, size, time, 0);
                            extractor.advance();
                            // Decode progress fills 0.5..1 by presentation time, so 30 s into a 60
                            // s track reports 0.75.
                            if (listener != null && durationUs > 0
                                    && !listener.onProgress(0.5f + 0.5f * Math.min(1f, time / (float) durationUs))) {
                                return;
                            }
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The decoder may report a different rate or channel count than the container did;
                // later buffers are split using these values.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    // Views the valid range as 16-bit little-endian samples interleaved by
                    // channel.
                    ShortBuffer samples = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    // One pass takes one sample from each channel and keeps the largest magnitude,
                    // so a stereo frame of 1024 samples consumes 2048 shorts. A leftover count of
                    // shorts below channels is skipped.
                    while (samples.remaining() >= channels) {
                        for (int c = 0; c < channels; c++) {
                            peak = Math.max(peak, Math.abs(samples.get()));
                        }
                        if (++inFrame == SAMPLES_PER_FRAME) {
                            addFrame(peak);
                            peak = 0;
                            inFrame = 0;
                        }
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    // The loop ends only once the codec returns the end-of-stream buffer, after
                    // all queued input has drained.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // A last partial frame, such as 500 leftover samples, still becomes one frame.
            if (inFrame > 0) {
                addFrame(peak);
            }
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    private void addFrame(int gain) {
        // Doubles when full, so the 65th frame grows 64 slots to 128.
        if (numFrames == frameGains.length) {
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameGains[numFrames++] = gain;
    }
}
