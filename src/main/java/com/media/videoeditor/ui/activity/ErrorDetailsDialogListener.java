/*
 * Opens a dialog with the crash details when its view is clicked, offering close, send and copy
 * buttons. The send and copy buttons are given this listener itself, so they read the activity,
 * details and email stored in its fields.
 */
package com.media.videoeditor.ui.activity;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.media.videoeditor.R;

public class ErrorDetailsDialogListener implements View.OnClickListener {
    public final CrashReportActivity activity;
    public final String details;
    public final String email;

    public ErrorDetailsDialogListener(CrashReportActivity activity, String details, String email) {
        this.activity = activity;
        this.details = details;
        this.email = email;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.crash_report_error_details)
                .setMessage(details)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.crash_report_send_log, new SendReportListener(this))
                .setNeutralButton(R.string.copy, new CopyDetailsListener(this))
                .show();

        // The message TextView can be looked up only after show() has built the dialog;
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getResources().getDimension(R.dimen.customactivityoncrash_error_activity_error_details_text_size));
        }
    }
}
