package app.exif2;

import android.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Creates {@link ExifInterface} for file descriptor from safely packaged static method.
 */
public final class ExifInterfaceDescriptorFactory {
    /**
     * The FileDescriptor constructor exists from API 24; the descriptor stays open and owned by
     * the caller.
     */
    public static ExifInterface createFromDescriptor(FileDescriptor descriptor) throws IOException {
        return new ExifInterface(descriptor);
    }
}
