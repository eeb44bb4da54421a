// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads; no served version has this API):
// an ad network. Nothing is loaded: every ad request ends in onAdFailedToLoad with ERROR_CODE_NO_FILL (3).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.BaseAdView;

public final class PublisherAdView extends BaseAdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * The request is not read here, while the SDK sends its targeting, extras and location with
     * the ad request.
     */
    public void loadAd(PublisherAdRequest request) {
        startLoad();
    }
}
