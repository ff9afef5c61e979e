/*
 * Shows the crash screen set up by the crash library, reading the crash config and the error
 * details from the launching intent. Its buttons restart or close the app, open a details dialog
 * through ErrorDetailsListener, or email the report. The dialog's own buttons call back into
 * copyErrorDetails and sendErrorReport, so those two methods must stay public. The intent must
 * carry a crash config, or the screen closes at once.
 */
package com.media.videoeditor.activity;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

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

import java.util.Locale;

public class CrashReportActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_report);

        Button button = findViewById(R.id.customactivityoncrash_error_activity_restart_button);

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        // Without a config the restart, close and details actions have nothing to act on, so the
        // screen ends before any button is wired.
        if (config == null) {
            finish();
            return;
        }

        // The one button restarts only when the config both allows a restart and names an activity
        // to restart into; otherwise the same button closes the app.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.restartApplication(CrashReportActivity.this, config);
                }
            });
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.closeApplication(CrashReportActivity.this, config);
                }
            });
        }

        Button moreInfoButton = findViewById(R.id.customactivityoncrash_error_activity_more_info_button);
        Button sendButton = findViewById(R.id.customactivityoncrash_error_activity_send_button);
        // The details dialog and the send button read the same details text and support address,
        // built once here from the intent.
        if (config.isShowErrorDetails()) {
            final String emailAddress = getString(R.string.support_email);
            final String errorDetails = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
            moreInfoButton.setOnClickListener(new ErrorDetailsListener(this, errorDetails, emailAddress));

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendErrorReport(emailAddress, errorDetails);
                }
            });

        } else {
            // Without detail display the details button is removed from the layout and takes no
            // space.
            moreInfoButton.setVisibility(View.GONE);
        }

        //Show the error image from the config, if one is set
        Integer imageDrawable = config.getErrorDrawable();
        ImageView imageView = findViewById(R.id.customactivityoncrash_error_activity_image);
        if (imageDrawable != null) {
            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imageDrawable, getTheme()));
        }

    }

    public void copyErrorDetails(String errorDetails) {
        // When the clipboard service is unavailable nothing is copied and no toast is shown.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(getString(R.string.customactivityoncrash_error_activity_error_details_clipboard_label), errorDetails);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(this, R.string.message_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendErrorReport(String emailAddress, String errorDetails) {
        // The subject joins the app name, the version name and code, and the report title; with
        // version 1.2 and code 12 it reads as the app name, then (1.2_12), then the title. The
        // default locale decides how the code's digits are written.
        final String subject = String.format(Locale.getDefault(), "%s(%s_%d) %s",
                getString(R.string.app_name),
                AppFeedback.getVersionName(this),
                AppFeedback.getVersionCode(this),
                getString(R.string.crash_report_error_details));
        AppFeedback.sendEmail(this, emailAddress, subject, errorDetails);
    }

}
