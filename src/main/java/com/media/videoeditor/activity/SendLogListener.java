/*
 * Send log button handler for the crash details dialog: it emails the details text to the support
 * address, both read from the ErrorDetailsListener, through that listener's activity's
 * sendErrorReport.
 */
package com.media.videoeditor.activity;

import android.content.DialogInterface;

public class SendLogListener implements DialogInterface.OnClickListener {

  private final ErrorDetailsListener errorDetailsListener;

  public SendLogListener(ErrorDetailsListener errorDetailsListener) {
    this.errorDetailsListener = errorDetailsListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    errorDetailsListener.activity.sendErrorReport(errorDetailsListener.supportEmail, errorDetailsListener.errorDetails);
  }

}
