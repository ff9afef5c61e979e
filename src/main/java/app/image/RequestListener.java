package app.image;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Listener for an image request.
 */
public interface RequestListener<R> {
    /**
     * Target that receives the loaded drawable.
     */
    interface ViewAdapter {
        void setDrawable(Drawable drawable);

        @Nullable
        Drawable getCurrentDrawable();

        View getView();
    }

    /**
     * Receives the loaded resource together with the target meant to display it; the caller
     * decides what the boolean result means.
     */
    boolean onResourceReady(R resource, ViewAdapter target);
}
