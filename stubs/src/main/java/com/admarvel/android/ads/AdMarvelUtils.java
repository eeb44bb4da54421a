// Stand-in for the AdMarvel ads SDK (com.admarvel.android.ads, not served): an ad network. Nothing is loaded: every
// request is reported as failed with error 204 (no ad found).
package com.admarvel.android.ads;

import android.app.Activity;

import java.util.Map;

public final class AdMarvelUtils {
    public enum SDKAdNetwork { ADMARVEL, GOOGLEPLAY, RHYTHM, MILLENNIAL, AMAZON, FACEBOOK }

    /** Why a banner or interstitial request failed, by error code. */
    public enum ErrorReason {
        SITE_ID_OR_PARTNER_ID_NOT_PRESENT(201), NO_AD_FOUND(204), NETWORK_CONNECTIVITY_ERROR(303),
        INTERNAL_ERROR(307);

        private final int code;

        ErrorReason(int code) {
            this.code = code;
        }
    }

    /** Why a native request failed. */
    public enum AdMArvelErrorReason { SITE_ID_OR_PARTNER_ID_NOT_PRESENT, NO_AD_FOUND, NETWORK_CONNECTIVITY_ERROR, INTERNAL_ERROR }

    static final int NO_AD_FOUND = 204;

    private static boolean initialized;

    private AdMarvelUtils() {
    }

    public static void initialize(Activity activity, Map<SDKAdNetwork, String> mediationSettings) {
        initialized = true;
    }

    public static ErrorReason getErrorReason(int code) {
        for (ErrorReason reason : ErrorReason.values()) {
            if (reason.code == code) {
                return reason;
            }
        }
        return ErrorReason.INTERNAL_ERROR;
    }
}
