/*
 * Opens a dialog that shows the crash details text, with buttons to close it, send the log or copy
 * the text. SendLogListener and CopyDetailsListener read back the three public fields when their
 * buttons are pressed, so the dialog actions run on this activity with this text and address.
 */
package com.media.videoeditor.activity;

import androidx.appcompat.app.AlertDialog;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.media.videoeditor.R;

public class ErrorDetailsListener implements View.OnClickListener {

  public final CrashReportActivity activity;
  public final String errorDetails;
  public final String supportEmail;

  public ErrorDetailsListener(CrashReportActivity activity, String errorDetails, String supportEmail) {
    this.activity = activity;
    this.errorDetails = errorDetails;
    this.supportEmail = supportEmail;
  }

  @Override
  public void onClick(View v) {
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.crash_report_error_details)
        .setMessage(errorDetails)
        .setNegativeButton(R.string.close, null)
        .setPositiveButton(R.string.crash_report_send_log, new SendLogListener(this))
        .setNeutralButton(R.string.copy, new CopyDetailsListener(this))
        .show();
    // The message view exists only after show() has built the dialog, so its size is set
    // afterwards; getDimension already returns pixels, hence the pixel unit.
    TextView textView = dialog.findViewById(android.R.id.message);
    if (textView != null) {
      final float size = activity.getResources().getDimension(R.dimen.customactivityoncrash_error_activity_error_details_text_size);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
  }

}
