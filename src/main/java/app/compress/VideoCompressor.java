/*
 * Turns a size and bitrate into an ffmpeg H.264 transcode command and runs it through
 * FfmpegVideoEditor with the caller's listener. Each dimension has its low bit cleared, so 721
 * becomes 720. The bitrate is divided by 1000 with a floor of 1, so 1,500,000 becomes 1500 and 500
 * becomes 1.
 */
package app.compress;

import android.content.Context;
import android.net.Uri;

import app.media2.FfmpegVideoEditor;
import app.video2.FfmpegCommands;
import progress.ProgressListener;

/**
 * Compresses a video to a frame size and a video bitrate in bits per second: an H.264 transcode
 * (FfmpegCommands.buildTranscodeCommand) that keeps the audio, written like the other ffmpeg jobs.
 */
public class VideoCompressor {
    /** Null for a missing source or a size or bitrate that is not positive, or when the job fails. */
    public Uri compress(Context context, Uri uri, String outputName, int width, int height, int bitrate, ProgressListener listener) {
        if (uri == null || width <= 0 || height <= 0 || bitrate <= 0) {
            return null;
        }
        // H.264 needs even frame sizes.
        String[] command = FfmpegCommands.buildTranscodeCommand("{in}", "{out}", "medium", width & ~1, height & ~1, Math.max(1, bitrate / 1000));
        // The literal "{in}" and "{out}" strings in the command are the only reference to the
        // source and output; the Uri and outputName are handed over separately.
        return new FfmpegVideoEditor().runFfmpegCommand(context, command, uri, outputName, false, listener);
    }
}
