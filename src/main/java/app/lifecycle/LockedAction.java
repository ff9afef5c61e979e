/*
 * Runs an action under the lock zabi.b provides, and only while zabi.a returns the very
 * stateManager this action was built with.
 */
package app.lifecycle;

import com.google.android.gms.common.api.internal.zabf;
import com.google.android.gms.common.api.internal.zabi;

public abstract class LockedAction {
    public final zabf stateManager;

    public LockedAction(zabf stateManager) {
        this.stateManager = stateManager;
    }
    public abstract void execute();

    public final void runLocked(zabi manager) {
        zabi.b(manager).lock();
        try {
            if (zabi.a(manager) == stateManager) {
                execute();
            }
        } finally {
            // Unlocking in finally releases the lock even when execute throws.
            zabi.b(manager).unlock();
        }
    }
}
