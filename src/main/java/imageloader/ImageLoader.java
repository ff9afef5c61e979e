/*
 * A single shared instance holds an application context and a load callback. displayImage forwards
 * straight to the callback, so setCallback must be called before any image is shown.
 */
package imageloader;

import android.content.Context;
import android.widget.ImageView;

import callback.ImageLoadCallback;

/**
 * The process-wide image loader: set up once by the application with its context and the callback
 * that does the loading.
 */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private Context context;
    private ImageLoadCallback callback;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeping the application context rather than the one passed in avoids holding an activity
        // for the life of the process.
        this.context = context.getApplicationContext();
    }

    public void setCallback(ImageLoadCallback callback) {
        this.callback = callback;
    }

    /** Loads a still image (a path, Uri or drawable) into the view through the callback. */
    public void displayImage(Context context, ImageView view, Object path) {
        // The callback receives the context passed here, not the stored one.
        callback.load(context, view, path);
    }
}
