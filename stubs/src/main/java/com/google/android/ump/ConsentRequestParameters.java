// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform, not served): the
// consent form service. It answers as in a region where no consent is required: a consent info update succeeds with
// status NOT_REQUIRED and ads may be requested; no consent form is needed and no privacy options form exists.
package com.google.android.ump;

public class ConsentRequestParameters {
    private final ConsentDebugSettings consentDebugSettings;
    private final boolean tagForUnderAgeOfConsent;

    private ConsentRequestParameters(Builder builder) {
        consentDebugSettings = builder.consentDebugSettings;
        tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
    }

    public static class Builder {
        private ConsentDebugSettings consentDebugSettings;
        private boolean tagForUnderAgeOfConsent;

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            consentDebugSettings = settings;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            tagForUnderAgeOfConsent = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
