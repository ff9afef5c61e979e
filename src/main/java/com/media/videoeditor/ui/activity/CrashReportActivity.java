/*
 * Shows the crash screen that CustomActivityOnCrash opens after an uncaught exception, set up from
 * the config carried in its intent. The restart button restarts the app when the config allows
 * restart and names a restart activity; otherwise it closes the app. When error details are
 * allowed, the more-info button opens the dialog built by ErrorDetailsDialogListener and the send
 * button emails the details through AppFeedback. The dialog's button listeners call back into
 * copyToClipboard and sendErrorReport here.
 */
package com.media.videoeditor.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.media.videoeditor.R;

import util.AppFeedback;

import androidx.annotation.Nullable;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

public class CrashReportActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_report);
        final Button restartButton = findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        // Without a config there is nothing to restart or show, so the screen closes before any
        // buttons are wired.
        if (config == null) {
            finish();
            return;
        }
        // Restart needs both the flag and a target activity; if either is missing, the button
        // falls back to closing the app.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomActivityOnCrash.restartApplication(CrashReportActivity.this, config);
                }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomActivityOnCrash.closeApplication(CrashReportActivity.this, config);
                }
            });
        }
        final Button moreInfoButton = findViewById(R.id.customactivityoncrash_error_activity_more_info_button);
        final Button sendReport = findViewById(R.id.customactivityoncrash_error_activity_send_button);
        // The support address and the full details text are read once here and then shared by the
        // send button and the details dialog.
        if (config.isShowErrorDetails()) {
            final String email = getString(R.string.support_email);
            final String details = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
            moreInfoButton.setOnClickListener(new ErrorDetailsDialogListener(this, details, email));
            sendReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendErrorReport(email, details);
                }
            });
        } else {
            // Only the more-info button is hidden in this branch; the send button gets no click
            // listener here.
            moreInfoButton.setVisibility(View.GONE);
        }
        // Boxed Integer because the config may hold no drawable; in that case the image from the
        // layout stays as it is.
        final Integer resImage = config.getErrorDrawable();
        final ImageView imageView = findViewById(R.id.customactivityoncrash_error_activity_image);
        if (resImage != null) {
            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resImage, getTheme()));
        }
    }

    public void copyToClipboard(String details) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null; then nothing is copied and no toast is shown.
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(
                    getString(R.string.customactivityoncrash_error_activity_error_details_clipboard_label),
                    details
            );
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, R.string.message_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendErrorReport(String email, String details) {
        String versionName = AppFeedback.getVersionName(this);
        long versionCode = AppFeedback.getVersionCode(this);
        String appName = getString(R.string.app_name);
        String detailsTitle = getString(R.string.crash_report_error_details);
        // Subject is the app name, then version name and code, then the details title; for example
        // Editor, 1.2, 12 and Details give "Editor(1.2_12) Details", with the number written in
        // the default locale's digits.
        String subject = String.format(Locale.getDefault(), "%s(%s_%d) %s", appName, versionName, versionCode, detailsTitle);
        AppFeedback.sendEmail(this, email, subject, details);
    }
}
