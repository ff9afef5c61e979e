/* Stand-in for Google UMP consent (not served): consent is not required, so no form shows and ads may be requested. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
