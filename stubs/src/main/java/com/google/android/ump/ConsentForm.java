// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform, not served): the
// consent form service. It answers as in a region where no consent is required: a consent info update succeeds with
// status NOT_REQUIRED and ads may be requested; no consent form is needed and no privacy options form exists.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
