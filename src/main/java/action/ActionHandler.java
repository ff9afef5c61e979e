/*
 * Maps a home-page action name to its editor screen and starts that screen with the picked Uri.
 * mediaTypeOf tells the picker whether to list video or audio for an action. dispatch is then
 * called with the Uri the picker returned. Both methods compare against the same ACTION_
 * constants.
 */
package action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.media.videoeditor.audio.AudioConvertActivity;
import com.media.videoeditor.audio.AudioTrimActivity;
import com.media.videoeditor.features.RotateVideoActivity;
import com.media.videoeditor.features.VideoCompressActivity;
import com.media.videoeditor.features.VideoSpeedActivity;
import com.media.videoeditor.features.VideoToAudioActivity;
import com.media.videoeditor.features.VideoToGifActivity;
import com.media.videoeditor.features.crop.VideoCropActivity;
import com.media.videoeditor.features.trim.VideoTrimActivity;

import app.media3.AppLogger;
import app.video2.ExtraKeys;

/**
 * Opens the editor screen of a home-page action with the Uri that the picker returned.
 */
public final class ActionHandler {
    /**
     * Case labels need compile-time constants, so the values taken from ExtraKeys must themselves
     * be constant String expressions, or the switch in dispatch stops compiling.
     */
    public static final String ACTION_VIDEO_TRIM = ExtraKeys.ACTION_VIDEO_TRIM;
    public static final String ACTION_VIDEO_TO_GIF = "VideoToGif";
    public static final String ACTION_VIDEO_COMPRESS = "VideoCompress";
    public static final String ACTION_VIDEO_CROP = "VideoCrop";
    public static final String ACTION_VIDEO_ROTATE = "VideoRotate";
    public static final String ACTION_VIDEO_SPEED = "VideoSpeed";
    public static final String ACTION_VIDEO_TO_AUDIO = ExtraKeys.ACTION_VIDEO_TO_AUDIO;
    public static final String ACTION_AUDIO_TRIM = ExtraKeys.ACTION_AUDIO_TRIM;
    public static final String ACTION_AUDIO_CONVERT = "AudioConvert";

    /** Picker media types: 0 video, 4 audio. */
    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_AUDIO = 4;

    private ActionHandler() {
    }

    /**
     * Only the two audio actions pick audio; any other name, including null or an unknown action,
     * falls back to MEDIA_TYPE_VIDEO.
     */
    public static int mediaTypeOf(String action) {
        return ACTION_AUDIO_TRIM.equals(action) || ACTION_AUDIO_CONVERT.equals(action)
                ? MEDIA_TYPE_AUDIO : MEDIA_TYPE_VIDEO;
    }

    /**
     * A null action or Uri returns without opening anything or logging. Every plain screen gets
     * the Uri under the extra key "uri", so a new case must use that same key for its screen to
     * find it.
     */
    public static void dispatch(Activity activity, String action, Uri uri) {
        if (action == null || uri == null) {
            return;
        }
        switch (action) {
            case ACTION_VIDEO_COMPRESS:
                activity.startActivity(new Intent(activity, VideoCompressActivity.class).putExtra("uri", uri));
                break;
            case ACTION_VIDEO_ROTATE:
                activity.startActivity(new Intent(activity, RotateVideoActivity.class).putExtra("uri", uri));
                break;
            case ACTION_VIDEO_SPEED:
                activity.startActivity(new Intent(activity, VideoSpeedActivity.class).putExtra("uri", uri));
                break;
            case ACTION_VIDEO_TO_AUDIO:
                activity.startActivity(new Intent(activity, VideoToAudioActivity.class).putExtra("uri", uri));
                break;
            case ACTION_VIDEO_TRIM:
                activity.startActivity(new Intent(activity, VideoTrimActivity.class).putExtra("uri", uri));
                break;
            case ACTION_VIDEO_TO_GIF:
                activity.startActivity(new Intent(activity, VideoToGifActivity.class).putExtra("uri", uri));
                break;
            case ACTION_VIDEO_CROP:
                // Crop is the one action started through its screen's own static helper rather
                // than a bare Intent built here.
                VideoCropActivity.startCrop(activity, uri);
                break;
            case ACTION_AUDIO_TRIM:
                activity.startActivity(new Intent(activity, AudioTrimActivity.class).putExtra("uri", uri));
                break;
            case ACTION_AUDIO_CONVERT:
                activity.startActivity(new Intent(activity, AudioConvertActivity.class).putExtra("uri", uri));
                break;
            default:
                // An unmatched name opens no screen; the warning in the log is the only trace.
                AppLogger.warning("ActionHandler: no screen for action " + action);
                break;
        }
    }
}
