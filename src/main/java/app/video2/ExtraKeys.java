/*
 * Shared string keys for Intent extras and action names, plus the fixed quality and bitrate tables
 * offered with them.
 */
package app.video2;

public class ExtraKeys {
    public static final String VIDEO_PATH_EXTRA = "Video_Path";
    public static final String AUDIO_PATH_EXTRA = "Audio_Path";

    public static final String INTENT_ACTION_EXTRA = "Intent_Action";
    public static final String INTENT_END_EXTRA = "Intent_End";
    public static final String INTENT_START_EXTRA = "Intent_Start";
    public static final String INTENT_NAME_EXTRA = "Intent_Name";
    public static final String FORMAT_EXTRA = "Format";
    public static final String QUALITY_EXTRA = "Quality";
    public static final String BITRATE_EXTRA = "Bitrate";

    public static final String DURATION_EXTRA = "Duration";

    /**
     * Underscore-style action keys; their values differ from the camel-case ACTION_* names below,
     * so a sender and its receiver must use the same set.
     */
    public static final String ACTION_VIDEO_TO_AUDIO_KEY = "Video_to_Audio";
    public static final String ACTION_VIDEO_TRIM_KEY = "Video_Trim";
    public static final String ACTION_AUDIO_TRIM_KEY = "Audio_Trim";
    
    /**
     * Ten descending "low-high" ranges with index 0 the highest; TYPE_NONE and TYPE_LAST equal its
     * first and last index.
     */
    public static final String[] QUALITY_RANGES = {
        "220-260", "190-250", "170-210", "150-195", "140-185", 
        "120-150", "100-130", "80-120", "70-105", "45-85"
    };
    /**
     * Sixteen ascending values; passed as the int bitrate to the CBR branch of FfmpegCommands' mp3
     * builders, 128 becomes "-ab 128k".
     */
    public static final int[] BITRATE_VALUES = {
        8, 16, 24, 32, 40, 48, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320
    };
    
    public static final String FORMAT_MP3 = "mp3";
    public static final String FORMAT_AAC = "aac";

    public static final String ACTION_VIDEO_TO_MP3 = "VideoToMp3";
    public static final String ACTION_VIDEO_TO_AUDIO = "VideoToAudio";
    public static final String ACTION_VIDEO_TRIM = "VideoTrim";
    public static final String ACTION_AUDIO_TRIM = "AudioTrim";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_LAST = 9;
}
