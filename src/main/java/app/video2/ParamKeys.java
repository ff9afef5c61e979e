/*
 * Shared key strings for passing editing parameters, request and action codes, input and output
 * placeholder tokens, and the selectable playback speeds.
 */
package app.video2;

public class ParamKeys {
    public static final String FPS_KEY = "fps";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";

    public static final String START_TIME_KEY = "start_time";
    public static final String END_TIME_KEY = "end_time";

    public static final String VIDEO_PATH_KEY = "video_path";
    public static final String DST_PATH_KEY = "dst_path";

    public static final String ACTION_KEY = "action";
    public static final String URL_KEY = "url";
    public static final String PATH_KEY = "path";
    public static final String STORAGE_KEY = "storage";
    public static final String URI_KEY = "uri";
    public static final String PARAMS_KEY = "params";

    /**
     * The 8001 and 8002 request codes lie apart from the 100 and 101 action codes, so one value
     * never means both.
     */
    public static final int REQUEST_CODE_PICK = 8001;
    public static final int REQUEST_CODE_SAVE = 8002;
    
    public static final int ACTION_CODE_FIRST = 100;
    public static final int ACTION_CODE_SECOND = 101;
    
    public static final String PRESET_KEY = "preset";
    public static final String CRF_KEY = "crf";
    public static final String FORMAT_KEY = "format";

    public static final String BITRATE_KEY = "bitrate";
    public static final String VIDEO_BITRATE_KEY = "video_bitrate";
    public static final String AUDIO_BITRATE_KEY = "audio_bitrate";
    public static final String QUALITY_KEY = "quality";
    public static final String FILENAME_KEY = "filename";


    public static final String INPUT_PLACEHOLDER = "{in}";
    public static final String OUTPUT_PLACEHOLDER = "{out}";

    public static final String PALETTE_KEY = "palette";

    public static final String SPEED_KEY = "speed";
    /**
     * Seven ascending speeds from 0.5 to 2.0 with 1.0 at index 2; through
     * FfmpegCommands.buildSpeedCommand, 0.5 gives setpts=2*PTS and atempo=0.5, and 1.75 gives
     * setpts=0.57*PTS.
     */
    public static final float[] SPEED_VALUES = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f};

    public static final String TITLE_KEY = "title";
    public static final String ROTATE_KEY = "rotate";
    public static final String SPEED_UP_KEY = "is_speed_up";
    public static final String FLIP_HORIZONTAL_KEY = "is_flip_horizontal";
}
