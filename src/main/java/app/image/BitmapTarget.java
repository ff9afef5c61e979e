/*
 * Bitmap target that hands its drawable request builder to the ImageTarget superclass and returns
 * each loaded bitmap from transform unchanged.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * A target to load {@link Bitmap}.
 */
public class BitmapTarget extends ImageTarget<Bitmap> {
    public BitmapTarget(@NonNull RequestBuilder<Drawable> requestBuilder) {
        super(requestBuilder);
    }

    @NonNull
    @Override
    public Bitmap transform(@NonNull Bitmap resource) {
        return resource;
    }
}
