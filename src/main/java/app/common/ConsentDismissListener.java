/*
 * Handles the end of the consent form flow: a form error, if any, is logged through GdprHelper,
 * and then the callback is told whether ads may be requested. The result is read from
 * ConsentInformation rather than from the error, so a failed form still reports whatever
 * canRequestAds returns.
 */
package app.common;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import androidx.annotation.Nullable;

public class ConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {

    private final GdprHelper gdprHelper;
    private final GdprHelper.ConsentResultCallback callback;
    private final ConsentInformation consentInformation;

    public ConsentDismissListener(GdprHelper gdprHelper, GdprHelper.ConsentResultCallback callback, ConsentInformation consentInformation) {
        this.gdprHelper = gdprHelper;
        this.callback = callback;
        this.consentInformation = consentInformation;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError formError) {
        if (formError != null) {
            // Consent gathering failed.
            gdprHelper.logFormError(formError);
        }

        callback.onConsentResult(consentInformation.canRequestAds());
    }
}
