/*
 * Robolectric host stand-in (test class path only) for the device's audio visualizer limits:
 * Robolectric's ShadowVisualizer leaves the static capture size range and capture rate to the
 * native library, which the host lacks. Named as a shadow in src/test/resources/robolectric.properties.
 */
package host.media;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class HostVisualizer extends ShadowVisualizer {

    /** The usual device range of capture sizes, in samples. */
    @Implementation
    protected static int[] getCaptureSizeRange() {
        // The values are fixed here, whereas the platform's Visualizer reads them from the native
        // effect library.
        return new int[]{128, 1024};
    }

    /** The usual device maximum capture rate, in millihertz. */
    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
