package app.exif2;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates {@link ExifInterface} for stream from safely packaged static method.
 */
public final class ExifInterfaceStreamFactory {
    /**
     * Construction reads the stream, but this method never closes it; the caller does.
     */
    public static ExifInterface createFromStream(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }
}
