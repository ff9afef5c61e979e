/*
 * hooks for a selection screen: gating selection, preview, reset, clear, confirm.
 */
package app.select.callback;

public interface SelectionCallback {

    boolean canSelect();

    void onPreview();

    void onReset();

    void onClear();

    void onConfirm();

}
