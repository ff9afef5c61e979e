/*
 * Runs the User Messaging Platform consent flow and reports a single boolean to a
 * ConsentResultCallback. requestConsent first refreshes the consent information. On success it
 * hands off to showConsentForm, whose dismiss listener delivers the result. On failure it logs the
 * error and reports canRequestAds directly. Both branches read canRequestAds from the same
 * ConsentInformation instance.
 */
package app.common;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.media3.AppLogger;

import androidx.annotation.NonNull;

public final class GdprHelper {
    public static final boolean DEBUG = false;

    public interface ConsentResultCallback {
        void onConsentResult(boolean canRequestAds);
    }

    public GdprHelper() {
    }

    public void requestConsent(@NonNull Activity activity, @NonNull ConsentResultCallback callback) {
        final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            // The consent information state was updated. You are now ready to check if a form is available.
            showConsentForm(activity, callback, consentInformation);
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                // Handle the error.
                logFormError(formError);
                callback.onConsentResult(consentInformation.canRequestAds());
            }
        });
    }

    /**
     * Load and show consent form when required.
     */
    public final void showConsentForm(Activity activity, ConsentResultCallback callback, ConsentInformation consentInformation) {
        // The SDK shows the form only when the refreshed information says one is required;
        // otherwise it calls the dismiss listener directly, so the callback still fires.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentDismissListener(this, callback, consentInformation));
    }

    public final void logFormError(@NonNull FormError formError) {
        // Formats the error as "code: message" for the debug log.
        final String errorText = String.format("%s: %s", formError.getErrorCode(), formError.getMessage());
        AppLogger.debug("AdmobGDPRHelper: " + errorText);
    }
}
