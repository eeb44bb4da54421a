// Stand-in for the SafeDK SDK monitor (com.safedk.android, AppLovin SafeDK; not served): it watches what the bundled
// SDKs load over the network and write to files. Nothing is inspected or reported: streams pass through unchanged.
package com.safedk.android.internal;

import android.webkit.WebView;

public final class SafeDKWebAppInterface {
    private SafeDKWebAppInterface() {
    }

    /** Would attach the monitor's JavaScript interface to the WebView of the given SDK; nothing to attach. */
    public static void a(String sdkPackage, WebView webView, String urlOrData) {
    }
}
