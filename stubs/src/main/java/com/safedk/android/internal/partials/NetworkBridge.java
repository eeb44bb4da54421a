// Stand-in for the SafeDK SDK monitor (com.safedk.android, AppLovin SafeDK; not served): it watches what the bundled
// SDKs load over the network and write to files. Nothing is inspected or reported: streams pass through unchanged.
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.f_2;
import com.safedk.android.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.Collections;

public final class NetworkBridge {
    /** The followed response stream of each open connection. */
    public static final Map<HttpURLConnection, f_2> a = Collections.synchronizedMap(new WeakHashMap<>());

    private NetworkBridge() {
    }

    public static void logWebviewLoadURLRequest(String sdkPackage, WebView webView, String url) {
        Logger.d("SafeDKNetwork", sdkPackage + " loads " + url);
    }
}
