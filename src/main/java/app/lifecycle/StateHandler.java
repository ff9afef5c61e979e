/*
 * Dispatches messages on the given Looper. A what of 1 runs the LockedAction in obj against
 * stateManager, and 2 rethrows the RuntimeException in obj on the looper thread. Any other id is
 * only logged.
 */
package app.lifecycle;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.api.internal.zabi;
import com.google.android.gms.internal.base.zaq;

public final class StateHandler extends zaq {
    public final zabi stateManager;

    public StateHandler(zabi stateManager, Looper looper) {
        super(looper);
        this.stateManager = stateManager;
    }

    @Override
    public final void handleMessage(Message message) {
        int id = message.what;
        if (id == 1) {
            // The cast throws ClassCastException if obj is not a LockedAction.
            LockedAction action = (LockedAction) message.obj;

            action.runLocked(stateManager);
        } else {
            if (id == 2) {
                throw (RuntimeException) message.obj;
            }
            Log.w("GACStateManager", "Unknown message id: " + id);
        }
    }
}
