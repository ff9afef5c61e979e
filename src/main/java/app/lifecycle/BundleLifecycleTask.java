/*
 * Replays lifecycle callbacks in order onto a LifecycleCallback, driven by the number zzb.a
 * returns. A value above 0 calls onCreate, and values of 2, 3, 4 and 5 add onStart, onResume,
 * onStop and onDestroy in turn.
 */
package app.lifecycle;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzb;

public final class BundleLifecycleTask implements Runnable {
    public final zzb fragment;
    public final LifecycleCallback callback;
    public final String bundleKey;

    public BundleLifecycleTask(zzb fragment, LifecycleCallback callback, String bundleKey) {
        this.fragment = fragment;
        this.callback = callback;
        this.bundleKey = bundleKey;
    }

    @Override
    public final void run() {
        if (zzb.a(fragment) > 0) {
            // The saved bundle is read under bundleKey; when zzb.b gives null, onCreate receives
            // null.
            Bundle bundle = zzb.b(fragment) != null ? zzb.b(fragment).getBundle(this.bundleKey) : null;
            callback.onCreate(bundle);
        }

        if (zzb.a(fragment) >= 2) {
            callback.onStart();
        }

        if (zzb.a(fragment) >= 3) {
            callback.onResume();
        }

        if (zzb.a(fragment) >= 4) {
            callback.onStop();
        }

        if (zzb.a(fragment) >= 5) {
            callback.onDestroy();
        }
    }
}
