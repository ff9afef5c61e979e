/*
 * Process-wide singleton, created when InstanceHolder is first loaded, that lazily builds one
 * FallbackVideoEditor and hands that same object out from getController and getDefaultController,
 * while newStorageManager builds a fresh AppStorageManager on every call.
 */
package app.video2;

import android.content.Context;

import androidx.annotation.NonNull;

import app.media2.AppStorageManager;
import app.media2.FallbackVideoEditor;
import app.media2.VideoEditor;

public class ServiceHolder {

    public FallbackVideoEditor editor;

    public static ServiceHolder getInstance() {
        return InstanceHolder.getInstance();
    }

    @NonNull
    public VideoEditor getController() {
        return ensureEditor();
    }

    // Creates the editor lazily on first use.
    public final FallbackVideoEditor ensureEditor() {
        // editor is public, so setting it to null makes the next call build a new one.
        if (editor == null) {
            editor = new FallbackVideoEditor();
        }
        return editor;
    }

    @NonNull
    public VideoEditor getDefaultController() {
        return ensureEditor();
    }

    public AppStorageManager newStorageManager(@NonNull Context context) {
        return new AppStorageManager(context);
    }

    public static final class InstanceHolder {
        public static final ServiceHolder INSTANCE = new ServiceHolder();

        public static ServiceHolder getInstance() {
            return INSTANCE;
        }
    }
}
