package util;

/**
 * Closing helpers for streams and media handles.
 */
public final class IoUtils {
    private IoUtils() {
    }

    /** Closes a Closeable or AutoCloseable (e.g. MediaMetadataRetriever), ignoring failures and null. */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
