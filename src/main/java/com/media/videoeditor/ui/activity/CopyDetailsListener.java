/*
 * Dialog button handler that copies the crash details held by an ErrorDetailsDialogListener to the
 * clipboard through that listener's CrashReportActivity.
 */
package com.media.videoeditor.ui.activity;

import android.content.DialogInterface;

public class CopyDetailsListener implements DialogInterface.OnClickListener {
    public final ErrorDetailsDialogListener listener;

    public CopyDetailsListener(ErrorDetailsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.copyToClipboard(listener.details);
    }
}
