/*
 * Trim screen lifecycle: set up, toggle playback, then release resources.
 */
package app.trim;

public interface VideoTrimmer {

    void setUp();

    void togglePlayback();

    void release();
}
