/*
 * Fluent builder that collects up to four optional drawables and turns them into a
 * StateListDrawable keyed by the selected, pressed, enabled and disabled states. The setters only
 * store references, and build adds the states in a fixed order and skips any that are null.
 */
package app.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class StateListBuilder {
    public static final int[] SELECTED_STATE = new int[]{android.R.attr.state_selected};
    public static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};
    public static final int[] ENABLED_STATE = new int[]{android.R.attr.state_enabled};
    /**
     * A negative attribute id means the state must be absent, so this spec matches views that are
     * not enabled.
     */
    public static final int[] DISABLED_STATE = new int[]{-android.R.attr.state_enabled};

    public Drawable selected;
    public Drawable pressed;
    public Drawable enabled;
    public Drawable disabled;

    /**
     * StateListDrawable uses the first added entry whose spec matches, so selected wins over
     * pressed and pressed over enabled; for example, an enabled view being pressed shows the
     * pressed drawable.
     */
    public StateListDrawable build() {
        StateListDrawable stateList = new StateListDrawable();
        if (selected != null) stateList.addState(SELECTED_STATE, selected);
        if (pressed != null) stateList.addState(PRESSED_STATE, pressed);
        if (enabled != null) stateList.addState(ENABLED_STATE, enabled);
        if (disabled != null) stateList.addState(DISABLED_STATE, disabled);
        return stateList;
    }

    public StateListBuilder setSelected(Drawable drawable) {
        this.selected = drawable;
        return this;
    }

    public StateListBuilder setPressed(Drawable drawable) {
        this.pressed = drawable;
        return this;
    }

    public StateListBuilder setEnabled(Drawable drawable) {
        this.enabled = drawable;
        return this;
    }

    public StateListBuilder setDisabled(Drawable drawable) {
        this.disabled = drawable;
        return this;
    }
}
