// Stand-in for the SafeDK SDK monitor (com.safedk.android, AppLovin SafeDK; not served): it watches what the bundled
// SDKs load over the network and write to files. Nothing is inspected or reported: streams pass through unchanged.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "SafeDK";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }
}
