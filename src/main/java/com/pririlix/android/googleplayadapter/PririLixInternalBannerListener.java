/*
 * Forwards AdMarvel banner view events to the mediation banner listener and drives the adapter's
 * fallback chain. A load hands the view to the mediation listener, and clicks are reported on the
 * main thread. A failure either advances the adapter's bannerAdCount and requests again, or maps
 * the SDK error code to a mediation error code.
 */
package com.pririlix.android.googleplayadapter;

import android.os.Handler;
import android.os.Looper;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class PririLixInternalBannerListener implements AdMarvelView.AdMarvelViewListener {
    private final CustomEventBannerListener adListener;
    /**
     * Used on failure to check for the next key set and to start it.
     */
    private PririLixGooglePlayAdapter adapter=null;
    public PririLixInternalBannerListener(CustomEventBannerListener adListener,PririLixGooglePlayAdapter adapter) {
        this.adListener = adListener;
        this.adapter=adapter;
    }

    @Override
    public void onRequestAd(AdMarvelView adMarvelView) {
    }

    @Override
    public void onReceiveAd(AdMarvelView adMarvelView) {
        if (adListener != null) {
            adListener.onAdLoaded(adMarvelView);
        }
    }

    @Override
    public void onClose(AdMarvelView adMarvelView) {
    }

    @Override
    public void onExpand(AdMarvelView adMarvelView) {
    }

    @Override
    public void onClickAd(AdMarvelView adMarvelView, String url) {
        if (adListener != null) {
            // Posted to the main looper, so onAdClicked runs on the main thread whichever thread
            // the SDK calls from.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        public void run() {
                            adListener.onAdClicked();
                        }
                    });

        }
    }

    @Override
    public void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode,
                                    AdMarvelUtils.ErrorReason errorReason) {

        // Retrying comes before reporting: while canRetryForAd finds the next sid key, the index
        // is raised and a new request starts, and the mediation listener hears nothing of this
        // failure.
        if(adapter != null && adapter.canRetryForAd(adapter.bannerAdCount+1)){
            adapter.bannerAdCount = adapter.bannerAdCount +1 ;
            adapter.requestPendingForInternalAd();
        }
        else if (adListener != null) {
            // Codes 201–203 and 206–208 give 1, 204–205 give 3, 301–302 give 2, and 303–308 give
            // 0; any other code returns with no callback at all.
            switch (errorCode) {
                case 201:
                    adListener.onAdFailedToLoad(1);
                    return;
                case 202:
                    adListener.onAdFailedToLoad(1);
                    return;
                case 203:
                    adListener.onAdFailedToLoad(1);
                    return;
                case 204:
                    adListener.onAdFailedToLoad(3);
                    return;
                case 205:
                    adListener.onAdFailedToLoad(3);
                    return;
                case 206:
                    adListener.onAdFailedToLoad(1);
                    return;
                case 207:
                    adListener.onAdFailedToLoad(1);
                    return;
                case 208:
                    adListener.onAdFailedToLoad(1);
                    return;
                case 301:
                    adListener.onAdFailedToLoad(2);
                    return;
                case 302:
                    adListener.onAdFailedToLoad(2);
                    return;
                case 303:
                    adListener.onAdFailedToLoad(0);
                    return;
                case 304:
                    adListener.onAdFailedToLoad(0);
                    return;
                case 305:
                    adListener.onAdFailedToLoad(0);
                    return;
                case 306:
                    adListener.onAdFailedToLoad(0);
                    return;
                case 307:
                    adListener.onAdFailedToLoad(0);
                    return;
                case 308:
                    // 308 breaks out of the switch, so the call after it reports 0.
                    break;
                default:
                    return;
            }
            adListener.onAdFailedToLoad(0);
        }
    }
}
