// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): crash reporting. Nothing is
// sent anywhere; the exception is written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
