/*
 * Replays lifecycle callbacks in order, keyed on the number zzd.C0 returns. A value above 0
 * triggers onCreate with the bundle saved under bundleKey, and 2 through 5 add onStart, onResume,
 * onStop and onDestroy in that order.
 */
package app.lifecycle;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzd;

public final class FragmentLifecycleTask implements Runnable {
    public final zzd fragment;
    public final LifecycleCallback callback;
    public final String bundleKey;

    public FragmentLifecycleTask(zzd fragment, LifecycleCallback callback, String bundleKey) {
        this.fragment = fragment;
        this.callback = callback;
        this.bundleKey = bundleKey;
    }

    @Override
    public final void run() {
        if (zzd.C0(this.fragment) > 0) {
            // When zzd.D0 returns null, onCreate receives null instead of a bundle.
            Bundle bundle = zzd.D0(fragment) != null ? zzd.D0(fragment).getBundle(this.bundleKey) : null;
            callback.onCreate(bundle);
        }
        if (zzd.C0(this.fragment) >= 2) {
            this.callback.onStart();
        }
        if (zzd.C0(this.fragment) >= 3) {
            this.callback.onResume();
        }
        if (zzd.C0(this.fragment) >= 4) {
            this.callback.onStop();
        }
        if (zzd.C0(this.fragment) >= 5) {
            this.callback.onDestroy();
        }
    }
}
