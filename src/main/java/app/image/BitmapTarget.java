package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import f.n0_2;

/**
 * A target to load {@link Bitmap}.
 */
public class BitmapTarget extends ImageTarget<Bitmap> {
    /**
     * The request builder produces Drawables, while this target yields Bitmaps.
     */
    public BitmapTarget(@n0_2 RequestBuilder<Drawable> requestBuilder) {
        super(requestBuilder);
    }

    @n0_2
    @Override
    public Bitmap transform(@n0_2 Bitmap resource) {
        return resource;
    }
}
