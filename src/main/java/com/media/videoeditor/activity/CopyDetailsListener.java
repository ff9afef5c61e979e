/*
 * Copy button handler for the crash details dialog: it copies the details text held by the
 * ErrorDetailsListener that built the dialog, through that listener's activity.
 */
package com.media.videoeditor.activity;

import android.content.DialogInterface;

public class CopyDetailsListener implements DialogInterface.OnClickListener {

  private final ErrorDetailsListener errorDetailsListener;

  public CopyDetailsListener(ErrorDetailsListener errorDetailsListener) {
    this.errorDetailsListener = errorDetailsListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    errorDetailsListener.activity.copyErrorDetails(errorDetailsListener.errorDetails);
  }

}
