// Stand-in for the AdMarvel ads SDK (com.admarvel.android.ads, not served): an ad network. Nothing is loaded: every
// request is reported as failed with error 204 (no ad found).
package com.admarvel.android.ads;

public final class AdSize {
    /** A banner height that follows the ad's own height. */
    public static final int HEIGHT_AUTO = -2;

    private AdSize() {
    }
}
