/*
 * Builds an audio or video output file for a source Uri through OutputFiles. It returns the file
 * only when isValid reports true, and null otherwise.
 */
package app.media.editor;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

public final class OutputFileFactory {

    @Nullable
    public static PaletteOutputFile createOutputFile(Context context, Uri fileUri, String outputFileName, boolean audio) {
        PaletteOutputFile out;
        if (audio) {
            out = OutputFiles.createAudioFile(context, fileUri, outputFileName);
        } else {
            out = OutputFiles.createVideoFile(context, fileUri, outputFileName);
        }
        return out.isValid() ? out : null;
    }

}
