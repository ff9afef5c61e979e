/*
 * Edits one input video through an h_2 composer and publishes the result as a new MediaStore row
 * on Android O and later, or as a file path on earlier versions. Each edit follows the same
 * sequence: read VideoInfo, reset the output state, call createComposer to allocate the
 * destination and attach progressListener, apply the edit, call y(), then call finishOutput to
 * close the descriptor and return a Uri. outputUri, values, outputPath and outFileDescriptor carry
 * state across these steps, so edits on one instance must not overlap. A failure reported to
 * progressListener clears that state.
 */
package app.media2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.FillModeCustomItem;
import com.daasuu.mp4compose.Rotation;
import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.model.params.RotateVideo;

import app.videoinfo.VideoInfo;
import app.videoinfo.VideoInfoReader;

import app.media3.AppLogger;
import app.media3.MediaStoreHelper;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import progress.ProgressListener;

import h5.h_2;

import uripath.MediaScanUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Mp4VideoEditor {
    public final Context context;
    public final Uri inputUri;
    public final String displayName;
    public final ProgressListener callback;
    /**
     * Set by createComposer on O and later when the MediaStore insert succeeds; finishOutput
     * prefers it over outputPath.
     */
    public Uri outputUri;
    public ContentValues values;
    /**
     * Set only on the pre-O path; reset makes it empty, which finishOutput reads as no file.
     */
    public String outputPath;
    /**
     * Opened in "w" mode by createComposer; reset leaves it untouched, and only finishOutput
     * closes it.
     */
    public ParcelFileDescriptor outFileDescriptor;

    public final h_2.d_2 progressListener = new h_2.d_2() {
        @Override
        public void b(double progress) {
            if (callback != null) {
                // Scales the value by 100 and caps it at 99, so 0.5 becomes 50 and 1.0 becomes 99.
                // Within this listener, only d sends 100.
                callback.onProgress(Math.min((int) (progress * 100), 99));
            }
            AppLogger.info("onProgress = " + progress);
        }

        @Override
        public void d() {
            if (callback != null) {
                callback.onProgress(100);
            }
        }

        @Override
        public void onCanceled() {
            AppLogger.info("onCanceled");

        }

        @Override
        public void c(Exception exception) {
            // A failure is logged and drops the output, so finishOutput returns null; nothing is
            // passed to callback.
            AppLogger.error("onFailed() " + exception.getLocalizedMessage());
            reset();
        }

        @Override
        public void a(long timestampUs) {

        }
    };

    public Mp4VideoEditor(Context context, Uri inputUri, String displayName, ProgressListener callback) {
        this.context = context;
        this.inputUri = inputUri;
        this.displayName = displayName;
        this.callback = callback;
    }

    /**
     * Prefers the MediaStore URI, and on Q and later writes the stored values back to that row
     * first. Otherwise the file at outputPath is scanned and returned only if it exists; null
     * means no output was found. The output descriptor, if any, is closed first.
     */
    public final Uri finishOutput() {
        try {
            if (outFileDescriptor != null) outFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (outputUri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStoreHelper.update(context.getContentResolver(), outputUri, values);
            }
            return outputUri;
        }

        if (!TextUtils.isEmpty(outputPath)) {
            File file = new File(outputPath);
            if (file.exists()) {
                MediaScanUtils.scanFile(context, outputPath);
                return Uri.fromFile(file);
            }
        }

        return null;
    }

    public final h_2 createComposer(VideoInfo srcVideoInfo, int targetWidth, int targetHeight) {
        // Clearing first means a Uri or path left from an earlier edit cannot be returned by
        // finishOutput if this setup fails.
        reset();
        final String outputFileName = displayName;
        h_2 mp4Composer = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String relativePath = AppStorageManager.videoDirectory();
            String mimeType = srcVideoInfo.getMimeType();
            values = MediaStoreHelper.buildContentValues(relativePath, outputFileName, mimeType,
                    targetWidth, targetHeight, 0, srcVideoInfo.getDuration(), 0L);

            ContentResolver resolver = context.getContentResolver();
            // A null Uri from insert leaves the composer null, which callers treat as failure. If
            // opening the descriptor throws, outputUri stays set but the composer is still null.
            outputUri = resolver.insert(MediaStoreHelper.MEDIA_URI, values);
            if (outputUri != null) {
                try {
                    outFileDescriptor = resolver.openFileDescriptor(outputUri, "w");
                    if (outFileDescriptor != null) {
                        mp4Composer = new h_2(inputUri, outFileDescriptor.getFileDescriptor(), context)
                                .w(targetWidth, targetHeight)
                                .p(progressListener);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.error("VGVideoManager trimVideo: insert uri failed.");
            }
        } else {
            // Before O, the composer writes to a path from AppStorageManager.videoFilePath, and
            // finishOutput later scans that file if it exists.
            outputPath = AppStorageManager.videoFilePath(outputFileName);
            mp4Composer = new h_2(inputUri, outputPath, context)
                    .w(targetWidth, targetHeight)
                    .p(progressListener);
        }

        return mp4Composer;
    }

    public Uri crop(CropBundle cropBundle) {
        VideoInfo videoInfo = getVideoInfo();
        if (videoInfo == null) {
            return null;
        }

        videoInfo.release();
        int[] size = videoInfo.getSize();
        int srcWidth = size[0];
        int srcHeight = size[1];
        RectF cropRect = cropBundle.getCropRect();
        // Crop fractions are multiplied by the source size. For 1920x1080 with a rect of left 0,
        // top 0, width 0.5 and height 1, the target is 960x1080.
        float targetWidth = srcWidth * cropRect.width();
        float targetHeight = srcHeight * cropRect.height();
        // Continuing the example, the crop centre lands at (480, 540). The item below then gets a
        // scale of 1920/960 = 2 and shifts of (960 - 480) * 2 / 960 = 1 and (540 - 540) * 2 / 1080
        // = 0, that is, the crop centre's offset from the frame centre in units of half the crop
        // size.
        float translateX = srcWidth * cropRect.left + targetWidth/2;
        float translateY = srcHeight * cropRect.top + targetHeight/2;


        AppLogger.info("Crop before width: " + srcWidth + " height: " + srcHeight);
        AppLogger.info("Crop after width: " + targetWidth + " height: " + targetHeight);

        // Scale and shift the source so that the crop rectangle fills the output frame
        FillModeCustomItem item = new FillModeCustomItem(srcWidth / targetWidth, 0,
                (srcWidth/2f - translateX) * 2 / targetWidth, (srcHeight/2f - translateY) * 2 / targetHeight,
                srcWidth, srcHeight);


        // The encoder needs even dimensions
        int width = (int)targetWidth;
        int height = (int)targetHeight;
        // The cast truncates before the parity check, so 961.6 becomes 961 and then 960; each side
        // can lose just under two pixels.
        if (width % 2 != 0) {
            width --;
        }
        if (height % 2 != 0) {
            height --;
        }
        AppLogger.info("Output size width: " + width + " height: " + height);
        h_2 mp4Composer = createComposer(videoInfo, width, height);
        // createComposer returns null when the MediaStore insert or the descriptor open fails, and
        // no output state is then read.
        if (mp4Composer == null) {
            AppLogger.error("VGVideoManager cropVideo: create mp4composer failed.");
            return null;
        }

        // The outcome is read only through the shared fields: finishOutput returns null if
        // progressListener.c cleared them during the run.
        mp4Composer.i(FillMode.CUSTOM).h(item).y();

        return finishOutput();
    }

    public Uri flip(boolean horizontal) {
        VideoInfo videoInfo = getVideoInfo();
        if (videoInfo == null) {
            return null;
        }

        int width = videoInfo.getWidth();
        int height = videoInfo.getHeight();

        // reset runs here and again inside createComposer. flip sets only one mirror flag,
        // horizontal to k and vertical to l, the same pairing rotate uses.
        reset();
        h_2 mp4Composer = createComposer(videoInfo, width, height);
        if (mp4Composer == null) {
            return null;
        }
        if (horizontal) {
            mp4Composer.k(true);
        } else {
            mp4Composer.l(true);
        }

        mp4Composer.y();

        return finishOutput();
    }

    @Nullable
    public final VideoInfo getVideoInfo() {
        // Null for a missing context or input, or when VideoInfoReader.read yields null; every
        // edit method then returns null before touching output state.
        if (context == null || inputUri == null) {
            return null;
        }

        return VideoInfoReader.read(context, inputUri);
    }

    public final void reset() {
        outputUri = null;
        values = null;
        // outputPath becomes empty rather than null, which matches the TextUtils.isEmpty check in
        // finishOutput.
        outputPath = "";
    }

    public Uri rotate(RotateVideo videoParams) {
        VideoInfo videoInfo = getVideoInfo();
        if (videoInfo == null) {
            return null;
        }

        int width = videoInfo.getWidth();
        int height = videoInfo.getHeight();

        reset();
        h_2 mp4Composer = createComposer(videoInfo, width, height);
        if (mp4Composer == null) {
            return null;
        }

        int rotation = videoParams.rotation;
        // Angles that are multiples of 360, such as 0, 360 or -720, leave the composer's rotation
        // unset; values such as 90 or 450 pass through Rotation.fromInt.
        if (rotation % 360 != 0) {
            mp4Composer.t(Rotation.fromInt(rotation));
        }
        // Both mirror flags are always applied, false as well as true, so a params object with
        // both false still sets them explicitly.
        mp4Composer.l(videoParams.mirrorVertical);
        mp4Composer.k(videoParams.mirrorHorizontal);

        mp4Composer.y();

        return finishOutput();

    }

    public Uri changeSpeed(float speed) {
        VideoInfo videoInfo = getVideoInfo();
        if (videoInfo == null) {
            return null;
        }

        int width = videoInfo.getWidth();
        int height = videoInfo.getHeight();

        reset();
        h_2 mp4Composer = createComposer(videoInfo, width, height);
        if (mp4Composer == null) {
            return null;
        }

        // speed is passed through unchanged, and the output keeps the source width and height read
        // above.
        mp4Composer.z(speed);

        mp4Composer.y();

        return finishOutput();
    }
}
