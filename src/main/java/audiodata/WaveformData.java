/*
 * Holds one waveform load's result in immutable fields: frame count, sample rate, samples per
 * frame, duration in milliseconds and a gain per frame.
 */
package audiodata;

/**
 * Result of the waveform load: frame count, sample rate, samples per frame, duration in ms and one
 * gain per frame.
 */
public class WaveformData {
    private final int frameCount;
    private final int sampleRate;
    private final int samplesPerFrame;
    private final long duration;
    /**
     * The array is kept as passed and getGains returns that same array, so a change made through
     * either reference is seen by every holder.
     */
    private final int[] gains;

    public WaveformData(int frameCount, int sampleRate, int samplesPerFrame, long duration, int[] gains) {
        this.frameCount = frameCount;
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
        this.duration = duration;
        this.gains = gains;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public long getDuration() {
        return duration;
    }

    public int[] getGains() {
        return gains;
    }
}
