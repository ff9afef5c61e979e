/*
 * A Dialog subclass that shows the same agreement-and-privacy prompt: the user must either agree
 * or exit, and the choice goes to the PrivacyCallback declared inside this class. onCreate sets
 * the layout, looks up the three views, builds the linked text and attaches both button listeners.
 * showWithCallback stores the callback and then shows, and the first show triggers onCreate.
 * Because the constructor makes the dialog non-cancelable, back press and outside touches do not
 * close it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.media.videoeditor.R;

import androidx.annotation.NonNull;

import app.common.PolicyLinks;
import app.util.ResourceUtils;

import java.util.Locale;

public class PrivacyPolicyDialog extends Dialog {
    /**
     * These view fields stay null until onCreate runs during the first show().
     */
    public TextView contentView;
    public TextView exitButton;
    public TextView agreeButton;
    public PrivacyCallback callback;

    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context);
        setCancelable(false);
    }

    /**
     * Takes the context from getContext(), so it does not depend on the dialog being shown. The
     * content must contain both titles wrapped in 《》; a missing title makes indexOf return -1 and
     * gives setSpan a negative start.
     */
    public final void setLinkedText(TextView textView) {
        Context context = getContext();
        final int color = ResourceUtils.getColor(context, R.color.colorAccent);
        String agreement = String.format(Locale.CHINA, "《%s》", context.getString(R.string.cn_privacy_dialog_service_agreement));
        String privacyPolicy = String.format(Locale.CHINA, "《%s》", context.getString(R.string.cn_privacy_dialog_privacy_policy));
        String content = String.format(Locale.getDefault(), context.getString(R.string.cn_privacy_dialog_content), context.getString(R.string.app_name));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);

        int indexAgreement = content.indexOf(agreement);
        int indexPolicy = content.indexOf(privacyPolicy);
        // Each span draws in the accent colour with no underline and opens its own document from
        // the dialog's context.
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PolicyLinks.openServiceAgreement(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, indexAgreement, indexAgreement + agreement.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PolicyLinks.openPrivacyPolicy(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, indexPolicy, indexPolicy + privacyPolicy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(stringBuilder);
        // LinkMovementMethod is required for taps on the spans to reach their onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setCallback(PrivacyCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback is stored before show(), so it is already in place by the time either button
     * can be pressed.
     */
    public void showWithCallback(PrivacyCallback callback) {
        setCallback(callback);
        show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy2);

        exitButton = findViewById(R.id.tv_exit);
        agreeButton = findViewById(R.id.tv_agree);
        contentView = findViewById(R.id.tv_content);

        setLinkedText(contentView);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first and the callback second, for both buttons. A null callback
                // only closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * This interface has the same shape as PrivacyDialogHelper.PrivacyCallback but is a separate
     * type; an implementation of one cannot be passed where the other is expected.
     */
    public interface PrivacyCallback {
        void onAgree();

        void onCancel();
    }
}
