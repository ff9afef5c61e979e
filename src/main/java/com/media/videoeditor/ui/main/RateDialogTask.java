/*
 * Runnable that shows a PrivacyPolicyDialog on the given MainNewActivity, and does nothing if the
 * activity is already finishing.
 */
package com.media.videoeditor.ui.main;

import app.dialog.PrivacyPolicyDialog;
import app.video2.AppServiceFlags;

public class RateDialogTask implements Runnable {

    private final MainNewActivity activity;

    public RateDialogTask(MainNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A run that comes after finish() shows nothing.
        if (activity.isFinishing()) return;

        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity);
        dialog.setCallback(new PrivacyPolicyDialog.PrivacyCallback() {
            @Override
            public void onAgree() {
                // Agree turns the app service on; cancel finishes the activity.
                AppServiceFlags.enableAppService(activity);
            }

            @Override
            public void onCancel() {
                activity.finish();
            }
        });
        dialog.show();
    }
}
