/*
 * Singleton holding the app's UiActions implementation: setActions must run before getActions,
 * which throws a RuntimeException while none is set; a later setActions replaces the earlier one.
 */
package app.video2;

import androidx.annotation.NonNull;

public class UiActionManager {
    public UiActions actions;

    public static UiActionManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public UiActions getActions() {
        if (actions == null) {
            throw new RuntimeException("Please call UiActionManager.init() first!");
        }
        return actions;
    }

    public void setActions(@NonNull UiActions actions) {
        this.actions = actions;
    }

    public static class InstanceHolder {

        public static final UiActionManager INSTANCE = new UiActionManager();

        public static UiActionManager getInstance() {
            return INSTANCE;
        }

    }
}
