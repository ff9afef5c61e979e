/*
 * Declares one method for anything that can supply a bitmap on request.
 */
package app.video;

import android.graphics.Bitmap;

public interface BitmapSource {
    Bitmap getBitmap();
}
