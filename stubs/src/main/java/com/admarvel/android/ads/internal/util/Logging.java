// Stand-in for the AdMarvel ads SDK (com.admarvel.android.ads, not served): an ad network. Nothing is loaded: every
// request is reported as failed with error 204 (no ad found).
package com.admarvel.android.ads.internal.util;

import android.util.Log;

public final class Logging {
    private Logging() {
    }

    public static void log(String message) {
        Log.d("AdMarvel", message);
    }
}
