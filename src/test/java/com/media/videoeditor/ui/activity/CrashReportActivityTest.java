/*
 * Drives the crash screen used with CustomActivityOnCrash under Robolectric. crashScreen starts it
 * with the library's stack trace and config extras, and the trace contains "boom"; the tests then
 * click its buttons. The details dialog must show and copy the trace, send must start an intent
 * wrapping a mail that carries it, and restart must open the main screen and exit. Started without
 * those extras, the screen finishes at once.
 */
package com.media.videoeditor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.media.videoeditor.NoExit;
import com.media.videoeditor.R;
import com.media.videoeditor.features.main.MainNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

@RunWith(RobolectricTestRunner.class)
public class CrashReportActivityTest {

    /** The intent the crash library sends to the error screen. */
    private static CrashReportActivity crashScreen() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CrashReportActivity.class);
        intent.putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: boom");
        intent.putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig());
        return Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
    }

    @Test
    public void detailsDialogCopiesAndSendsTheError() {
        CrashReportActivity activity = crashScreen();
        activity.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).performClick();
        // getLatestDialog gives the last dialog shown, here the one the more-info button opened.
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) details.findViewById(android.R.id.message)).getText().toString().contains("boom"));

        details.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The clipboard is read only after the main looper runs its queued work, so a copy posted
        // to the looper is also seen.
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("boom"));

        activity.findViewById(R.id.customactivityoncrash_error_activity_send_button).performClick();
        // The started intent carries the mail in EXTRA_INTENT, the way a chooser wraps its target,
        // so the text and subject are read from that inner intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
        // The subject must begin with the app name followed by an opening parenthesis.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(R.string.app_name) + "("));
    }

    @Test
    public void withoutCrashExtrasTheScreenCloses() {
        CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartOpensMainScreenAndEndsTheProcess() {
        CrashReportActivity activity = crashScreen();
        Button restart = activity.findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        assertEquals(Integer.valueOf(10), NoExit.run(restart::performClick));
        assertTrue(activity.isFinishing());
        assertEquals(MainNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
