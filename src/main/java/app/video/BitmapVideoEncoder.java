/*
 * Turns a sequence of bitmaps supplied by a subclass into an H.264 MPEG-4 video file. encode()
 * reads the size and image count, rounds the size down to multiples of 16 and calls prepare().
 * prepare() finds an encoder and color format, configures the codec, frame processor and muxer,
 * runs encodeFrames() and releases everything in a finally block. encodeFrames() feeds each
 * frame's YUV bytes into codec input buffers and calls drainEncoder() after each queued buffer,
 * which moves encoded output into the muxer. The codec, muxer, track index and muxerStarted flag
 * are state shared by these calls.
 */
package app.video;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.config.VideoConfig;
import app.config.VideoConfigBuilder;
import app.frame.FrameProcessor;

public abstract class BitmapVideoEncoder {
    public static final String TAG = "BitmapToVideoEncoder";
    public static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    public static final int FRAME_RATE = 15; // 15 frames per second
    public static final int I_FRAME_INTERVAL = 1;
    public static final int BIT_RATE = 8000000; // bit rate

    // parameters for the encoder
    public final String name;
    public final String outputPath;
    /**
     * Number of times the image sequence is repeated; encode() sets totalFrames to imageCount
     * times this.
     */
    public int scale = 1;
    public int imageCount;
    public int totalFrames;
    public VideoConfig config;
    public FrameProcessor frameProcessor;
    /**
     * Reset to -1 at the start of each prepare() and reported by release().
     */
    public int largestColorDelta;

    public MediaCodec codec;
    public MediaMuxer muxer;
    public int trackIndex;
    /**
     * Set once the track is added and the muxer started on the first format change; it guards
     * against a second start and decides whether release() calls stop().
     */
    public boolean muxerStarted;

    /**
     * Uses the given config as is and leaves scale at 1; encode() later overwrites the config's
     * width and height.
     */
    public BitmapVideoEncoder(String name, String outputPath, VideoConfig config) {
        this.name = name;
        this.outputPath = outputPath;
        this.config = config;
    }

    public BitmapVideoEncoder(VideoConfigBuilder configBuilder) {
        this.name = configBuilder.name;
        this.outputPath = configBuilder.outputPath;
        this.scale = configBuilder.scale;
        // Only bit rate and frame rate come from the builder; the I-frame interval is always the
        // class constant.
        this.config = new VideoConfig(configBuilder.bitRate, configBuilder.frameRate, I_FRAME_INTERVAL);
    }

    public BitmapVideoEncoder(String name, String outputPath) {
        this.name = name;
        this.outputPath = outputPath;
        // Defaults are 8 Mbit/s at 15 fps with a keyframe every second.
        this.config = new VideoConfig(BIT_RATE, FRAME_RATE, I_FRAME_INTERVAL);
    }

    /**
     * Returns the number of images to be encoded.
     *
     * @return number of images to be encoded
     */
    public abstract int countImages();


    public abstract void setProgress(int progress);

    public abstract void setName(String name);


    public abstract int[] getSize();

    public abstract Bitmap loadBitmap(int index);

    /**
     * Prepares the encoder and encodes all frames. Returns true if successful, false otherwise.
     */
    public final boolean prepare() throws Exception {
        // The try/finally makes release() run on every return, including the early false returns
        // and any exception, so the muxer is finalized before the caller sees the result.
        largestColorDelta = -1;

        try {

            MediaCodecInfo mediaCodecInfo = CodecUtil.findEncoderForMimeType(MIME_TYPE);
            int colorFormat;

            if (mediaCodecInfo == null) {
                log("Unable to find an appropriate codec for " + MIME_TYPE);
                return false;
            }
            log("found codec: " + mediaCodecInfo.getName());
            try {
                // If querying the supported formats throws, the flexible YUV420 format is used
                // instead of failing.
                colorFormat = CodecUtil.getColorFormat(mediaCodecInfo, MIME_TYPE);
            } catch (Exception e) {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
                log("found colorFormat exception: " + colorFormat);
            }

            log("found colorFormat: " + colorFormat);

            // These are the 16-aligned values set by encode(); calling prepare() directly relies
            // on the config already holding a size.
            int width = config.getWidth();
            int height = config.getHeight();

            Log.d(TAG, "Width: " + width + " Height: " + height);

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitRate());
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFrameRate());
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.getIFrameInterval());

            String codecName = mediaCodecInfo.getName();

            log("Color Format: " + colorFormat);
            log("Codec Name: " + codecName);

            codec = MediaCodec.createByCodecName(codecName);

            // The surface and crypto arguments are null because frames arrive as byte arrays
            // through input buffers.
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The processor is given the same size and color format as the codec.
            frameProcessor = new FrameProcessor();
            frameProcessor.setSize(width, height);
            frameProcessor.setHeight(height);
            frameProcessor.setWidth(width);
            frameProcessor.setRotation(0);
            frameProcessor.setColorFormat(colorFormat);

            try {
                codec.start();
            } catch (Exception ex1) {
                ex1.printStackTrace();
                return false;
            }

            try {
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (Exception ex1) {
                ex1.printStackTrace();
                return false;
            }

            // The muxer is created but not started here; drainEncoder() starts it once the codec
            // reports its output format.
            return encodeFrames(codec, colorFormat);

        } finally {
            release();
        }
    }

    /**
     * Runs one pass per dequeued input buffer: indexes 0 to totalFrames - 1 carry frames and index
     * totalFrames carries the empty end-of-stream buffer. For imageCount 3 and scale 2,
     * totalFrames is 6, so six frames and one end marker are queued.
     */
    public final boolean encodeFrames(MediaCodec encoder, int colorFormat) {
        int generateIndex = 0;
        int inputBufIndex;
        long ptsUsec;
        boolean endOfStream = false;

        ByteBuffer[] inputBuffers = encoder.getInputBuffers();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        while (!endOfStream) {
            // Feed more data to the encoder.
            inputBufIndex = encoder.dequeueInputBuffer(10000L);

            // A timeout returns a negative index; the loop retries without advancing
            // generateIndex, so no frame is skipped.
            if (inputBufIndex < 0) {
                log("input buffer not available");
                continue;
            }

            // Maps progress onto 1..99: with totalFrames 10 and generateIndex 5, 5/10*98 = 49,
            // reported as 50, and the end-of-stream pass reports 99. With totalFrames 0 the float
            // division gives NaN, which casts to 0.
            int progress = (int) ((1.0f * generateIndex) / totalFrames * 1.0f * 98);
            setProgress(progress + 1);

            // Timestamps come from the frame index, so retries after a busy input buffer do not
            // change the spacing.
            ptsUsec = computePresentationTime(generateIndex, config.getFrameRate());

            // Reached only after every frame has been queued; the drain that follows keeps waiting
            // until the codec emits its end-of-stream buffer.
            if (generateIndex >= totalFrames) {
                // Send an empty frame with the end-of-stream flag set.

                encoder.queueInputBuffer(inputBufIndex,
                        0, /* 0 bytes */
                        0,
                        ptsUsec, /* input PTS */
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                endOfStream = true;
                drainEncoder(endOfStream, bufferInfo);

            } else {
                byte[] frame = null;

                try {
                    // Any failure loading or converting the bitmap is replaced by a zero-filled
                    // buffer of the same YUV420 size, so the frame count and timing stay intact.
                    frame = getFrameData(generateIndex, colorFormat);
                } catch (Exception e) {
                    log("meet a different type of image");
                    frame = new byte[config.getWidth() * config.getHeight() * 3 / 2];
                    Arrays.fill(frame, (byte) 0);
                }

                if (frame != null) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                    // clear() resets position and limit so the frame is written from offset 0,
                    // matching the offset passed to queueInputBuffer.
                    inputBuffer.clear();
                    inputBuffer.put(frame);
                    encoder.queueInputBuffer(inputBufIndex, 0, frame.length, ptsUsec, 0); //add to the input buffer
                    // Draining after each frame returns output buffers to the codec as they fill,
                    // so it keeps accepting input.
                    drainEncoder(endOfStream, bufferInfo);
                }

                log("generateIndex: " + generateIndex + ", size: " + imageCount);
            }
            generateIndex++;
        }

        return true;
    }

    /**
     * With endOfStream false it returns as soon as no output is ready within 10 ms; with
     * endOfStream true it keeps polling until a buffer flagged end-of-stream arrives.
     */
    public final void drainEncoder(boolean endOfStream, MediaCodec.BufferInfo bufferInfo) {
        if (endOfStream) {
            // Signal end of input; failures are ignored.

            try {
                codec.signalEndOfInputStream();
            } catch (Exception e) {
            }
        }

        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();

        while (true) {
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    log("no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = codec.getOutputBuffers();

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer takes its single track and starts only once, so a second format change
                // is treated as fatal.
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }

                MediaFormat newFormat = codec.getOutputFormat();
                log("encoder output format changed: " + newFormat);

                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;

            } else if (encoderStatus < 0) {
                log("unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);

            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];

                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    log("ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                // Empty buffers, including the codec config ones zeroed above, are not written but
                // are still released below.
                if (bufferInfo.size != 0) {

                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // Restricts the buffer to the bytes the codec reported; offset 0 and size 4096
                    // give position 0 and limit 4096.
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    log("BufferInfo: " + bufferInfo.offset + "," + bufferInfo.size + "," + bufferInfo.presentationTimeUs);
                    try {
                        // A write failure is only logged, so that sample is dropped and encoding
                        // continues.
                        muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    } catch (Exception ex1) {
                        log("Too many frames");
                    }
                }

                // Each output buffer must go back to the codec, or it runs out of buffers to fill.
                codec.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        log("reached end of stream unexpectedly");
                    } else {
                        log("end of stream reached");
                    }
                    break;      // out of while
                }
            }
        }
    }

    /**
     * Generates the presentation time for frame N, in microseconds.
     */
    public final long computePresentationTime(int frameIndex, int frameRate) {
        // Frame 30 at 15 fps gives 132 + 30 * 1000000 / 15 = 2000132 microseconds; the long
        // literal keeps the multiplication from overflowing int.
        return 132 + frameIndex * 1000000L / frameRate;
    }

    /**
     * Release encoder resources.
     */
    public final void release() {
        // stop() on a codec that never started throws. Raised from prepare(), that exception ends
        // with encode() returning false. A muxer that never started is only released.
        if (codec != null) {
            codec.stop();
            codec.release();
        }

        if (muxer != null) {
            if (muxerStarted)
                muxer.stop();
            muxer.release();
        }

        log("Largest color delta: " + largestColorDelta);
    }

    /**
     * Values of 1 or less, including 0 and negatives, become 1, so totalFrames is never below
     * imageCount.
     */
    public void setScale(int scale) {
        if (scale <= 1) {
            this.scale = 1;
        } else {
            this.scale = scale;
        }
    }

    /**
     * Encodes all images into the output file. Returns true if successful, false otherwise.
     */
    public boolean encode() {

        // Subclass callbacks run in this order: setName, getSize, countImages, then prepare.
        setName(name);

        int[] wh = getSize();

        imageCount = countImages();
        totalFrames = imageCount * scale;

        int width = wh[0];
        int height = wh[1];

        // Rounds each side down to a multiple of 16, so 1080 x 1926 becomes 1072 x 1920; bitmaps
        // of other sizes are later stretched to this size in getFrameData().
        int roundingWidth = width % 16;
        int roundingHeight = height % 16;

        config.setWidth(width - roundingWidth);
        config.setHeight(height - roundingHeight);

        try {
            return prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public final byte[] getFrameData(int index, int colorFormat) {
        // index % imageCount cycles through the images when scale is above 1, so frame 4 of 3
        // images loads image 1.
        Bitmap bitmap = loadBitmap(index % imageCount);

        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();

        int width = config.getWidth();
        int height = config.getHeight();

        // Scaling stretches rather than crops, so a bitmap with a different aspect ratio is
        // distorted.
        if (width != bWidth || height != bHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        return frameProcessor.process(bitmapToYuv(width, height, bitmap));
    }

    public final byte[] bitmapToYuv(int width, int height, Bitmap bitmap) {
        byte[] yuv;

        int area = width * height;
        int[] argb = new int[area];

        // With stride width, getPixels fills argb row by row, one packed ARGB int per pixel.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        // Luma takes width*height bytes and chroma half that, so 16 x 16 gives 256 + 128 = 384
        // bytes.
        yuv = new byte[area * 3 / 2];

        convertToYuv(yuv, argb, width, height);

        return yuv;
    }

    /**
     * Converts ARGB pixels to YUV420: a full Y plane followed by interleaved V/U samples.
     */
    public final void convertToYuv(byte[] yuv, int[] argb, int width, int height) {
        // Only the low 24 bits are read, so alpha is ignored. White (255, 255, 255) gives Y =
        // ((220*255 + 128) >> 8) + 16 = 235 and U = V = 128.
        int R, G, B, Y, U, V;
        int index = 0;
        int yIndex = 0;
        // Chroma bytes start right after the full Y plane.
        int uvIndex = width * height;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff);

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // YUV byte order
                if (Y < 0) {
                    Y = 0;
                } else if (Y > 255) {
                    Y = 255;
                }
                yuv[yIndex++] = (byte) Y;

                // One V/U pair is written per 2 x 2 block, taken on even rows at an even running
                // pixel index; for even widths that is each block's top-left pixel.
                if (j % 2 == 0 && index % 2 == 0) {
                    if (V < 0) {
                        V = 0;
                    } else if (V > 255) {
                        V = 255;
                    }
                    yuv[uvIndex++] = (byte) V;

                    if (U < 0) {
                        U = 0;
                    } else if (U > 255) {
                        U = 255;
                    }

                    yuv[uvIndex++] = (byte) U;
                }
                index++;
            }
        }
    }

    // Logging is disabled.
    public final void log(String s) {
    }
}
