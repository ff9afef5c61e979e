/*
 * The image loader's back end: one method for a still image and one for an animated GIF, each
 * loading a source into an ImageView.
 */
package callback;

import android.content.Context;
import android.widget.ImageView;

/**
 * Does the image loads that ImageLoader hands on: a still image or an animated GIF into a view.
 */
public interface ImageLoadCallback {
    void loadGif(Context context, ImageView iv, Object path);

    void load(Context context, ImageView iv, Object path);
}
