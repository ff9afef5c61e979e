/*
 * Converts a slider position to a speed index and formats the matching speed as a label.
 */
package speed;

import androidx.annotation.NonNull;

import com.google.android.material.slider.LabelFormatter;

import java.util.Locale;

import app.video2.ParamKeys;

/**
 * Speed slider labels: slider position p (1..SPEED_VALUES.length) stands for SPEED_VALUES[p - 1].
 */
public class SpeedLabelFormatter implements LabelFormatter {
    /** The SPEED_VALUES index of a slider position; -1 off the scale. */
    public int getSpeedIndex(float value) {
        // The position is rounded, then shifted to zero-based; 2.4 gives index 1, and 0.4 gives 0
        // - 1 = -1.
        int index = Math.round(value) - 1;
        return index >= 0 && index < ParamKeys.SPEED_VALUES.length ? index : -1;
    }

    @NonNull
    @Override
    public String getFormattedValue(float value) {
        int index = getSpeedIndex(value);
        // An off-scale position shows an empty label. Otherwise the element's string form gets an
        // "x", for example "2x" for an element that prints as 2.
        return index < 0 ? "" : String.format(Locale.ENGLISH, "%sx", ParamKeys.SPEED_VALUES[index]);
    }
}
