/*
 * Builds and shows a non-cancelable AlertDialog that asks the user to accept a service agreement
 * and a privacy policy, and reports the choice through a callback. showDialog inflates the layout
 * and fills its text through setLinkedText, which turns the two bracketed document titles into
 * tappable links. It then wires both buttons to dismiss the dialog before notifying the callback.
 * The callback is read at tap time, so setCallback can come before or after showDialog; with no
 * callback, a tap only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.media.videoeditor.R;

import androidx.appcompat.app.AlertDialog;
import app.common.PolicyLinks;
import app.util.ResourceUtils;

import java.util.Locale;

public class PrivacyDialogHelper {

    public interface PrivacyCallback {
        void onAgree();

        void onCancel();
    }

    public Context context;
    public PrivacyCallback callback;

    /**
     * Both button fields stay null until showDialog runs, and each call replaces them with the
     * views of the new dialog.
     */
    public TextView cancelButton;
    public TextView agreeButton;

    public PrivacyDialogHelper(Context context) {
        this.context = context;
    }

    public void onDismiss() {

    }

    /**
     * 设置协议
     */
    public final void setLinkedText(TextView textView) {
        Context context = this.context;
        final int color = ResourceUtils.getColor(context, R.color.colorAccent);
        // The titles are wrapped in 《》 so that indexOf matches the exact bracketed occurrence
        // inside the content rather than a bare word.
        String agreement = String.format(Locale.CHINA, "《%s》", context.getString(R.string.cn_privacy_dialog_service_agreement));
        String privacyPolicy = String.format(Locale.CHINA, "《%s》", context.getString(R.string.cn_privacy_dialog_privacy_policy));
        // The content template takes the app name as its only format argument. The resulting text
        // must contain both bracketed titles.
        String content = String.format(Locale.getDefault(), context.getString(R.string.cn_privacy_dialog_content), context.getString(R.string.app_name));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);

        // indexOf finds only the first occurrence. If a title is absent it returns -1, and setSpan
        // would then receive a negative start and throw, so the string resources must stay
        // consistent with each other.
        int indexAgreement = content.indexOf(agreement);
        int indexPolicy = content.indexOf(privacyPolicy);

        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PolicyLinks.openServiceAgreement(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super keeps the default link styling; the colour is then replaced with the
                // accent colour and the underline is removed.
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
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan.onClick,
        // and the links would be inert.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setCallback(PrivacyCallback callback) {
        this.callback = callback;
    }

    public void showDialog() {
        // The layout is inflated with a null parent because AlertDialog.setView supplies the
        // container.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_cn_privacy, null, false);
        cancelButton = contentView.findViewById(R.id.cancel);
        agreeButton = contentView.findViewById(R.id.agree);
        TextView contentText = contentView.findViewById(com.androidx.R.id.content);
        setLinkedText(contentText);

        // Being non-cancelable blocks back-press and outside-touch dismissal, so the two buttons
        // are the only way to close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(contentView).create();
        dialog.show();

        // Dismiss is requested before the callback runs, so a callback that opens another screen
        // does so with this dialog already closing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });

    }

}
