/*
 * Dialog button handler that emails the crash details and support address held by an
 * ErrorDetailsDialogListener through its CrashReportActivity.
 */
package com.media.videoeditor.ui.activity;

import android.content.DialogInterface;

public class SendReportListener implements DialogInterface.OnClickListener {
    public final ErrorDetailsDialogListener listener;

    public SendReportListener(ErrorDetailsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.sendErrorReport(listener.email, listener.details);
    }
}
