// Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.medialabai (not served): ad
// viewability measurement. Sessions keep their state (views, obstructions, started/finished) but measure and send
// nothing.
package com.iab.omid.library.medialabai.adsession;

import android.webkit.WebView;

public final class AdSessionContext {
    private final Partner partner;
    private final WebView webView;

    private AdSessionContext(Partner partner, WebView webView) {
        this.partner = partner;
        this.webView = webView;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl,
                                                              String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        // contentUrl and customReferenceData are dropped; the library keeps both in the context.
        return new AdSessionContext(partner, webView);
    }
}
