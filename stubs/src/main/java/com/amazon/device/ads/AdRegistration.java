// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): header bidding for ads. No bid
// server is reachable: every bid request ends in onFailure with NO_FILL.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;
    private static String appKey;
    private static boolean useGeoLocation;
    private static boolean testing;
    private static boolean logging;
    private static MRAIDPolicy mraidPolicy;
    private static DTBAdNetworkInfo adNetworkInfo;

    private AdRegistration() {
    }

    public static synchronized AdRegistration getInstance(String key, Context context) {
        // The context is ignored here, unlike the library, which uses it to start the SDK.
        appKey = key;
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    /** True once getInstance has been given the app key. */
    public static synchronized boolean isInitialized() {
        return instance != null && appKey != null;
    }

    public static void useGeoLocation(boolean use) { useGeoLocation = use; }

    public static void setMRAIDPolicy(MRAIDPolicy policy) { mraidPolicy = policy; }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { adNetworkInfo = info; }

    public static void enableTesting(boolean enable) { testing = enable; }

    public static void enableLogging(boolean enable) { logging = enable; }
}
