// Stand-in for the Vungle ads SDK (com.vungle:vungle-ads, not served): an ad network. Nothing can be initialized:
// init reports onError, and there is no bidding token.
package com.vungle.ads;

public final class VunglePrivacySettings {
    private VunglePrivacySettings() {
    }

    /** No CCPA choice was ever recorded. */
    public static String getCCPAStatus() {
        // A fixed value here; the library returns the recorded choice.
        return "unknown";
    }

    /** No GDPR choice was ever recorded. */
    public static String getGDPRStatus() {
        return "unknown";
    }
}
