/*
 * Encoder speed preset names, listed from ultrafast to veryslow, held as plain strings like the
 * preset argument that compressVideo takes.
 */
package app.media.editor;

public final class VideoPresets {
    public static final String presetUltrafast = "ultrafast";
    public static final String presetSuperfast = "superfast";
    public static final String presetVeryfast = "veryfast";
    public static final String presetFaster = "faster";
    public static final String presetFast = "fast";
    public static final String presetMedium = "medium";
    public static final String presetSlow = "slow";
    public static final String presetSlower = "slower";
    public static final String presetVeryslow = "veryslow";

}
