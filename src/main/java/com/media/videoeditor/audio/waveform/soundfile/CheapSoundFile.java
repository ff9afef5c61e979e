/*
 * Builds a per-frame loudness list for a WAV or MP3 source by parsing its bytes in one forward
 * pass over a content stream. The static factory picks the parser from the path's extension, wraps
 * the stream in a buffer and runs readWav or readMp3. Both parsers pull every byte through read(),
 * which counts the position, reports progress and sets the stopped flag that their loops check.
 * Each parsed frame's gain goes into the growing frameGains array through addFrame, while the
 * parsers also fill sampleRate and samplesPerFrame for the getters to return after the factory
 * finishes.
 */
package com.media.videoeditor.audio.waveform.soundfile;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Reads the frames of a WAV or MP3 file straight from its bytes, without decoding through the
 * platform and without writing any file. WAV frames are 1024 PCM samples and their gain is the
 * peak sample; MP3 frames are the stream's own frames and their gain is the largest global gain of
 * their granules that hold coded samples. The kind is chosen from the extension of the output
 * path, which carries the source's display name. Other kinds, and streams without frames, give
 * null.
 */
public class CheapSoundFile {

    /** Reports the fraction of the input read so far; returning false stops the reading. */
    public interface ProgressListener {
        boolean onProgress(float fractionComplete);
    }

    /**
     * One WAV frame spans 1024 sample instants across all channels, so one waveform column covers
     * that many instants.
     */
    public static final int WAV_SAMPLES_PER_FRAME = 1024;

    /**
     * Layer III bitrates in kbit/s, indexed by the header's 4-bit bitrate field, for MPEG-1 and
     * for MPEG-2/2.5; index 0 and index 15 are rejected before any lookup, so the 15-entry arrays
     * are never overrun.
     */
    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * MPEG-1 sample rates by the 2-bit rate index; MPEG-2 halves them and MPEG-2.5 quarters them.
     */
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    private int numFrames;
    private int sampleRate;
    private int samplesPerFrame;
    /**
     * Starts with 64 slots and doubles in addFrame; only the first numFrames entries are
     * meaningful.
     */
    private int[] frameGains = new int[64];

    private InputStream in;
    /**
     * Bytes consumed so far, used only for progress reports.
     */
    private long position;
    private long fileSize;
    private ProgressListener listener;
    /**
     * Set from the listener's answer in read(); the WAV sample loop and the MP3 frame loop stop at
     * their next check and keep the frames already found.
     */
    private boolean stopped;

    /**
     * Returns null for an unsupported extension, for a null stream from the resolver, or when
     * parsing found no frame. fileSize is used only for progress, and a value of zero or less
     * turns reports off.
     */
    public static CheapSoundFile extractWithoutSavingToFile(Context context, Uri uri, String outputPath, long fileSize,
                                                            ProgressListener listener) throws IOException {
        // Locale.US keeps the lower-casing of the extension independent of the device language.
        String name = outputPath == null ? "" : outputPath.toLowerCase(Locale.US);
        boolean wav = name.endsWith(".wav");
        if (!wav && !name.endsWith(".mp3")) {
            return null;
        }
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            return null;
        }
        CheapSoundFile file = new CheapSoundFile();
        // The large buffer matters because every byte is then fetched with a single-byte read().
        file.in = new BufferedInputStream(stream, 64 * 1024);
        file.fileSize = fileSize;
        file.listener = listener;
        try {
            if (wav) {
                file.readWav();
            } else {
                file.readMp3();
            }
        } finally {
            // Runs whether parsing returns or throws, so the resolver's stream is always closed.
            stream.close();
        }
        return file.numFrames > 0 ? file : null;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int[] getFrameGains() {
        // A trimmed copy, so the caller never sees the spare capacity and cannot change the
        // internal array.
        return Arrays.copyOf(frameGains, numFrames);
    }

    private void addFrame(int gain) {
        // Doubling keeps appends cheap on average: 64, 128, 256 and so on.
        if (numFrames == frameGains.length) {
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameGains[numFrames++] = gain;
    }

    /**
     * Every parser reads through here. It throws EOFException at the end so the parsers can stop
     * on it, and it calls the listener once every 65536 bytes, whenever the low 16 bits of
     * position are zero.
     */
    private int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        position++;
        if ((position & 0xFFFF) == 0 && listener != null && fileSize > 0) {
            // Capped at 1 because more bytes than fileSize may be read.
            stopped = !listener.onProgress(Math.min(1f, position / (float) fileSize));
        }
        return b;
    }

    private void readFully(byte[] buffer, int length) throws IOException {
        for (int i = 0; i < length; i++) {
            buffer[i] = (byte) read();
        }
    }

    private void skip(long count) throws IOException {
        for (long i = 0; i < count; i++) {
            read();
        }
    }

    /**
     * Assembles up to four bytes, least significant first. With 4 bytes the top byte reaches the
     * sign bit, so callers mask with 0xFFFFFFFFL when they need the unsigned value.
     */
    private int readLittleEndian(int bytes) throws IOException {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= read() << (8 * i);
        }
        return value;
    }

    private String readTag() throws IOException {
        byte[] tag = new byte[4];
        readFully(tag, 4);
        return new String(tag, "US-ASCII");
    }

    /** RIFF/WAVE with integer PCM of 8 to 32 bits: the peak of each 1024-sample frame. */
    private void readWav() throws IOException {
        if (!"RIFF".equals(readTag())) {
            return;
        }
        // The RIFF size is not used; chunks are walked until the data chunk or the end of the
        // stream.
        skip(4);
        if (!"WAVE".equals(readTag())) {
            return;
        }
        int channels = 0;
        int bytesPerSample = 0;
        // Walks chunks in file order. A fmt chunk must come before data, because a data chunk met
        // while channels is still 0 is skipped like any other chunk.
        while (true) {
            String tag;
            long size;
            try {
                tag = readTag();
                // Chunk sizes are unsigned 32-bit values, hence the mask into a long.
                size = readLittleEndian(4) & 0xFFFFFFFFL;
            } catch (EOFException e) {
                return;
            }
            if ("fmt ".equals(tag)) {
                int format = readLittleEndian(2);
                channels = readLittleEndian(2);
                sampleRate = readLittleEndian(4);
                // Skips the byte rate (4 bytes) and the block align (2 bytes) to reach bits per
                // sample.
                skip(6);
                // Bits are rounded down to whole bytes, so 16 gives 2 and 24 gives 3.
                bytesPerSample = readLittleEndian(2) / 8;
                // Skips any extra fmt bytes, plus the pad byte that follows an odd-sized chunk.
                skip(size - 16 + (size & 1));
                // 1 is integer PCM; 0xFFFE (extensible) is accepted for the same sample layout.
                if ((format != 1 && format != 0xFFFE) || channels <= 0 || bytesPerSample <= 0 || bytesPerSample > 4) {
                    return;
                }
            } else if ("data".equals(tag) && channels > 0) {
                samplesPerFrame = WAV_SAMPLES_PER_FRAME;
                // Frames count sample instants across all channels. A 4,096,000-byte data chunk of
                // 16-bit stereo holds 1,024,000 instants, which gives 1000 frames.
                readWavSamples(size / ((long) bytesPerSample * channels), channels, bytesPerSample);
                return;
            } else {
                // Unknown chunks are skipped together with their pad byte, which keeps the reader
                // on the next chunk header.
                skip(size + (size & 1));
            }
        }
    }

    /**
     * Each frame's gain is the largest absolute 16-bit-scaled sample over all channels of its 1024
     * instants. A trailing partial frame still gets a gain.
     */
    private void readWavSamples(long sampleCount, int channels, int bytesPerSample) throws IOException {
        int peak = 0;
        int inFrame = 0;
        for (long i = 0; i < sampleCount && !stopped; i++) {
            for (int c = 0; c < channels; c++) {
                int value;
                try {
                    value = readLittleEndian(bytesPerSample);
                } catch (EOFException e) {
                    // A truncated data chunk ends the outer loop after this instant; the channels
                    // already read still count toward the current frame.
                    sampleCount = i;
                    break;
                }
                // Scale every width to 16 bits; 8-bit WAV samples are unsigned.
                if (bytesPerSample == 1) {
                    // Examples: 0 becomes -32768 and 255 becomes 32512.
                    value = (value - 128) << 8;
                } else {
                    // Moving the sample's top bit into bit 31 and arithmetic-shifting right by 16
                    // sign-extends the sample and keeps its top 16 bits. A 24-bit 0x800000 becomes
                    // -32768, and a 32-bit sample keeps its high half.
                    value = (value << (32 - 8 * bytesPerSample)) >> 16;
                }
                // Math.abs(-32768) is 32768 in an int, so peaks range from 0 to 32768.
                peak = Math.max(peak, Math.abs(value));
            }
            if (++inFrame == WAV_SAMPLES_PER_FRAME) {
                addFrame(peak);
                peak = 0;
                inFrame = 0;
            }
        }
        if (inFrame > 0) {
            addFrame(peak);
        }
    }

    /** MPEG audio layer III: skips an ID3v2 tag and the Xing/Info frame, then one gain per frame. */
    private void readMp3() throws IOException {
        // Holds the longest frame these tables allow, which is 144 × 320000 / 32000 + 1 = 1441
        // bytes, or 72 × 160000 / 8000 + 1 = 1441 bytes.
        byte[] frame = new byte[2048];
        // header is a window over the latest bytes, and headerBytes counts how many of its four
        // bytes are filled.
        int header = 0;
        int headerBytes = 0;
        try {
            byte[] id3 = new byte[10];
            readFully(id3, 3);
            if (id3[0] == 'I' && id3[1] == 'D' && id3[2] == '3') {
                readFully(id3, 7);
                // ID3v2 sizes are syncsafe, with 7 bits per byte, and exclude the 10-byte header
                // already read. After the second readFully, id3[2] is the flags byte, and its 0x10
                // flag adds a 10-byte footer.
                int size = (id3[3] & 0x7F) << 21 | (id3[4] & 0x7F) << 14 | (id3[5] & 0x7F) << 7 | (id3[6] & 0x7F);
                skip(size + ((id3[2] & 0x10) != 0 ? 10 : 0));
            } else {
                // With no tag, the three bytes already read become the start of the first frame
                // header.
                header = (id3[0] & 0xFF) << 16 | (id3[1] & 0xFF) << 8 | (id3[2] & 0xFF);
                headerBytes = 3;
            }
            boolean first = true;
            while (!stopped) {
                while (headerBytes < 4) {
                    // Shifting left pushes the oldest byte out of the int once four bytes are
                    // held, so the window slides through the stream.
                    header = header << 8 | read();
                    headerBytes++;
                }
                int length = mp3FrameLength(header);
                if (length <= 4) {
                    // Not a frame header here: slide on by one byte.
                    headerBytes = 3;
                    continue;
                }
                // length includes the 4 header bytes, which are not stored, so frame[0] is the
                // first byte after the header.
                readFully(frame, length - 4);
                int gain = mp3FrameGain(header, frame);
                // Only the first accepted frame is tested for a Xing/Info tag; later frames are
                // kept even if the text appears in them.
                if (!(first && isInfoFrame(frame))) {
                    addFrame(gain);
                }
                first = false;
                // The next header is expected right after this frame; the byte-by-byte search
                // happens only when a header fails to parse.
                headerBytes = 0;
            }
        } catch (EOFException e) {
            // The end of the stream ends the last frame.
        }
    }

    /** Frame length in bytes for a layer III header, or 0 when the header is not one. */
    public final int mp3FrameLength(int header) {
        // Requires the 11 sync bits and layer bits 01, which mean layer III.
        if ((header >>> 21) != 0x7FF || ((header >> 17) & 3) != 1) {
            return 0;
        }
        int version = (header >> 19) & 3;
        int bitrateIndex = (header >> 12) & 15;
        int rateIndex = (header >> 10) & 3;
        // Version 1 and rate index 3 are reserved, bitrate 0 is free format and bitrate 15 is
        // invalid.
        if (version == 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        // Version 3 is MPEG-1, 2 is MPEG-2 at half rate and 0 is MPEG-2.5 at quarter rate, so rate
        // index 0 gives 44100, 22050 or 11025.
        int rate = MPEG1_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
        // Once frames were found, a header with another rate is a false sync.
        if (numFrames > 0 && sampleRate != rate) {
            return 0;
        }
        // Side effect: the first valid header fixes sampleRate and samplesPerFrame, and later
        // headers must match that rate.
        sampleRate = rate;
        samplesPerFrame = mpeg1 ? 1152 : 576;
        // Frame size plus the padding bit: 128 kbit/s MPEG-1 at 44100 Hz gives 144 × 128000 /
        // 44100 = 417 bytes, or 418 when padded.
        return (mpeg1 ? 144 : 72) * bitrate / rate + ((header >> 9) & 1);
    }

    /**
     * The largest global_gain of the frame's granules and channels that carry coded samples, from
     * the frame's side information.
     */
    public final int mp3FrameGain(int header, byte[] frame) {
        boolean mpeg1 = ((header >> 19) & 3) == 3;
        boolean mono = ((header >> 6) & 3) == 3;
        int channels = mono ? 1 : 2;
        // A protection bit of 0 means a 16-bit CRC comes before the side information; frame
        // already excludes the header.
        int bit = ((header >> 16) & 1) == 0 ? 16 : 0;
        // Skips main_data_begin (9 or 8 bits), the private bits and, for MPEG-1, 4 scfsi bits per
        // channel. For MPEG-1 stereo without CRC, granule data starts at bit 9 + 3 + 8 = 20.
        bit += mpeg1 ? 9 + (mono ? 5 : 3) + 4 * channels : 8 + (mono ? 1 : 2);
        int granules = mpeg1 ? 2 : 1;
        // Each granule-channel block is 59 bits in MPEG-1 and 63 in MPEG-2, where
        // scalefac_compress takes 9 bits instead of 4.
        int granuleBits = mpeg1 ? 59 : 63;
        int gain = 0;
        for (int g = 0; g < granules; g++) {
            for (int c = 0; c < channels; c++) {
                // A granule without coded bits (part2_3_length 0) holds only silence, whatever
                // its global gain says.
                if (readBits(frame, bit, 12) > 0) {
                    // global_gain follows part2_3_length (12 bits) and big_values (9 bits), so it
                    // starts 21 bits into the block.
                    gain = Math.max(gain, readBits(frame, bit + 21, 8));
                }
                bit += granuleBits;
            }
        }
        return gain;
    }

    /** The Xing/Info tag frame that encoders put first: it describes the stream and holds no audio. */
    private static boolean isInfoFrame(byte[] frame) {
        // Tests every 4-byte window that ends within the first 40 bytes of the frame body.
        for (int i = 0; i + 4 <= 40 && i + 4 <= frame.length; i++) {
            String tag = new String(frame, i, 4, java.nio.charset.StandardCharsets.US_ASCII);
            if ("Xing".equals(tag) || "Info".equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private static int readBits(byte[] data, int start, int count) {
        int value = 0;
        for (int i = start; i < start + count; i++) {
            // Reads most significant bit first: bit index i is bit 7 - i % 8 of byte i / 8,
            // matching the order of the side-information bitstream.
            value = value << 1 | ((data[i >> 3] >> (7 - (i & 7))) & 1);
        }
        return value;
    }
}
