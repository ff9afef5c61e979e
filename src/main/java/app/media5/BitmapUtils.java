/*
 * Copies a bitmap, and crops a bitmap by a rectangle given as fractions of its size. Both methods
 * return the input unchanged when the bitmap, or the crop rectangle, is null.
 */
package app.media5;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class BitmapUtils {

    public static Bitmap copy(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        }
        return bitmap;
    }

    public static Bitmap crop(Bitmap bitmap, RectF crop) {
        if (bitmap != null && crop != null) {
            // The full rectangle 0,0,1,1 skips cropping and returns the same bitmap object. For
            // example, left 0.25 on a 400-pixel width gives x = 100.
            if (crop.left != 0.0F || crop.right != 1.0F || crop.top != 0.0F || crop.bottom != 1.0F) {
                int widthBefore = bitmap.getWidth();
                int heightBefore = bitmap.getHeight();
                int x = (int) (crop.left * widthBefore);
                int y = (int) (crop.top * heightBefore);
                bitmap = Bitmap.createBitmap(bitmap, x, y,
                        (int) (crop.width() * widthBefore),
                        (int) (crop.height() * heightBefore));
            }
        }
        return bitmap;
    }
}
