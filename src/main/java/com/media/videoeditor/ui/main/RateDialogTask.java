package com.media.videoeditor.ui.main;

import modules.editor.core.dialog.RateDialog;
import modules.editor.core.flow.AppFlowHelper;

public class RateDialogTask implements Runnable {

    private final MainNewActivity activity;

    public RateDialogTask(MainNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Checked when run, so no dialog is shown for an activity that is already finishing.
        if (activity.isFinishing()) return;

        RateDialog dialog = new RateDialog(activity);
        dialog.setListener(new RateDialog.RateDialogListener() {
            @Override
            public void onRate() {
                // Rate continues the app flow; cancel finishes the activity.
                AppFlowHelper.openNext(activity);
            }

            @Override
            public void onCancel() {
                activity.finish();
            }
        });
        dialog.show();
    }
}
