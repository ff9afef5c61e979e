/*
 * Maps numeric feature event ids to the string event names used for analytics counting, falling
 * back to the unknown name for any id without a case. sendCountEvent takes a context and an event
 * id and logs when the context is null.
 */
package app.common;

import android.content.Context;

import app.media3.AppLogger;

/**
 * umeng 统计事件 id 对应的名称.
 */
public class UmengAnalytics {

    public static final String TAG = "UmengUtils";

    /** 视频裁剪 */
    public static final String EVENT_VIDEO_TRIM = "video_trim";

    /** 视频转GIF */
    public static final String EVENT_VIDEO_TO_GIF = "video_to_gif";

    /** 视频压缩 */
    public static final String EVENT_VIDEO_COMPRESS = "video_compress";

    /** 视频合并 */
    public static final String EVENT_VIDEO_MERGE = "video_merge";

    /** 截取帧 */
    public static final String EVENT_VIDEO_GRAB_FRAME = "video_grab_frame";

    /** 视频转换音频 */
    public static final String EVENT_VIDEO_TO_MUSIC = "video_to_music";

    /** 视频静音 */
    public static final String EVENT_VIDEO_MUTE = "video_mute";

    /** 视频变速 */
    public static final String EVENT_VIDEO_CHANGE_SPEED = "video_change_speed";

    /** 视频旋转 */
    public static final String EVENT_VIDEO_ROTATE = "video_rotate";

    /** 视频特效 */
    public static final String EVENT_VIDEO_EFFECT = "video_effect";

    /** 音频剪切 */
    public static final String EVENT_AUDIO_TRIM = "audio_trim";

    /** 音频格式转换 */
    public static final String EVENT_AUDIO_FORMAT_CONVERT = "audio_format_convert";

    /** 未知  */
    public static final String EVENT_UNKNOWN = "unknown";

    /**
     * Ids in the 1xx range name video features, and ids in the 3xx range name audio features plus
     * video-to-music. For example, 302 yields video_to_music, while 104 has no case and yields
     * unknown.
     */
    public static String getEventName(int eventId) {
        final String name;
        // Case order does not matter: 105 and 106 come after 108 but still match by value.
        switch (eventId) {
            case 100:
                name = EVENT_VIDEO_TRIM;
                break;
            case 101:
                name = EVENT_VIDEO_COMPRESS;
                break;
            case 102:
                name = EVENT_VIDEO_GRAB_FRAME;
                break;
            case 103:
                name = EVENT_VIDEO_MUTE;
                break;
            case 107:
                name = EVENT_VIDEO_TO_GIF;
                break;
            case 108:
                name = EVENT_VIDEO_MERGE;
                break;
            case 105:
                name = EVENT_VIDEO_ROTATE;
                break;
            case 106:
                name = EVENT_VIDEO_CHANGE_SPEED;
                break;
            case 109:
                name = EVENT_VIDEO_EFFECT;
                break;
            case 302:
                name = EVENT_VIDEO_TO_MUSIC;
                break;
            case 300:
                name = EVENT_AUDIO_TRIM;
                break;
            case 301:
                name = EVENT_AUDIO_FORMAT_CONVERT;
                break;
            // Negative and out-of-range ids also land here, so callers always receive a non-null
            // name.
            default:
                name = EVENT_UNKNOWN;
        }
        return name;
    }

    public static void sendCountEvent(Context context, int eventId) {
        if (context == null) {
            AppLogger.log(TAG + " sendCountEvent() context is null.");
        }
    }
}
