// Stand-in for the AppMonet header-bidding SDK (com.monet.bidder, not served): ad bids. No auction runs; the request
// is handed back without bids, as the real SDK does when no bid arrives in time.
package com.monet.bidder;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AppMonet {
    private AppMonet() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void addBids(PublisherAdView adView, final PublisherAdRequest adRequest, int timeoutMillis,
                               final ValueCallback callback) {
        // Hands the request back at once and ignores timeoutMillis, where the library may wait up
        // to that long for bids.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReceiveValue(adRequest);
            }
        });
    }
}
