/*
 * Holds a mutable bitmap that crop() replaces in place with the result of BitmapUtils.crop,
 * returning the holder so calls can be chained; a null bitmap or rectangle leaves it unchanged.
 */
package app.video;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.Nullable;
import app.media5.BitmapUtils;

public class BitmapHolder {
    public Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public BitmapHolder crop(@Nullable RectF rectF) {
        if (null != bitmap && null != rectF) {
            bitmap = BitmapUtils.crop(bitmap, rectF);
        }

        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
