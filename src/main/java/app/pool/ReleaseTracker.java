/*
 * Records whether a pooled object has been released, so code can fail fast when it is used after
 * release. create returns the debug form only when DEBUG is true. That form keeps a
 * RuntimeException created at release time and uses it as the cause of the later
 * IllegalStateException, so the trace points at the release. The plain form keeps only a volatile
 * flag.
 */
package app.pool;

import androidx.annotation.NonNull;

public abstract class ReleaseTracker {
    public static final boolean DEBUG = false;

    /**
     * The private constructor limits subclasses to the two nested here.
     */
    private ReleaseTracker() {
    }

    @NonNull
    public static ReleaseTracker create() {
        if (DEBUG) {
            return new DebugTracker();
        } else {
            return new SimpleTracker();
        }
    }

    public abstract void setReleased(boolean isReleased);

    public abstract void throwIfReleased();

    public static class DebugTracker extends ReleaseTracker {
        public volatile RuntimeException releaseStackExceptionIfReleased;

        @Override
        public void setReleased(boolean isReleased) {
            if (isReleased) {
                releaseStackExceptionIfReleased = new RuntimeException("Released");
            } else {
                releaseStackExceptionIfReleased = null;
            }
        }

        @Override
        public void throwIfReleased() {
            if (releaseStackExceptionIfReleased != null) {
                throw new IllegalStateException("Already released", releaseStackExceptionIfReleased);
            }
        }
    }

    public static class SimpleTracker extends ReleaseTracker {
        public volatile boolean isReleased;

        @Override
        public void setReleased(boolean isReleased) {
            this.isReleased = isReleased;
        }

        @Override
        public void throwIfReleased() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
