/*
 * Relays AdMarvel native ad results to the mediation banner listener. A received native ad is
 * wrapped in a GADAdMarvelNativeAdView built on the request's context and passed on as the loaded
 * banner view. Failures are handled as in the banner listener: retry with the adapter's next key
 * set while one exists, otherwise map the error code.
 */
package com.pririlix.android.googleplayadapter;

import android.content.Context;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.ref.WeakReference;

public class PririLixInternalNativeAdListener implements AdMarvelNativeAd.AdMarvelNativeAdListener {
    private final CustomEventBannerListener listener;
    private PririLixGooglePlayAdapter adapter=null;
    /**
     * Weak, so this listener does not keep the context alive; once the context has been collected,
     * a received ad is dropped without any callback.
     */
    private WeakReference<Context> contextReference=null;

    public PririLixInternalNativeAdListener(CustomEventBannerListener listener, PririLixGooglePlayAdapter adapter, Context context) {
        this.listener = listener;
        this.adapter=adapter;
        contextReference=new WeakReference<Context>(context);
    }

    @Override
    public void onRequestNativeAd(AdMarvelNativeAd nativeAd) {
    }

    @Override
    public void onReceiveNativeAd(AdMarvelNativeAd nativeAd) {
        if(contextReference != null && contextReference.get() != null && listener != null) {
            GADAdMarvelNativeAdView adMarvelNativeAdView = new GADAdMarvelNativeAdView(contextReference.get());
            adMarvelNativeAdView.setAdMarvelNativeAd(nativeAd);
            listener.onAdLoaded(adMarvelNativeAdView);
        }
    }

    /**
     * Clicks are not forwarded to the mediation listener here.
     */
    @Override
    public void onClickNativeAd(AdMarvelNativeAd nativeAd, String url) {
    }

    @Override
    public void onFailedToReceiveNativeAd(int errorCode, AdMarvelUtils.AdMArvelErrorReason errorReason, AdMarvelNativeAd nativeAd) {

        // As in the banner listener, a further sid key means the index is raised and
        // requestPendingForInternalAd runs again; depending on its type key, the next key set may
        // request a banner instead of a native ad.
        if(adapter != null && adapter.canRetryForAd(adapter.bannerAdCount+1)){
            adapter.bannerAdCount = adapter.bannerAdCount +1 ;
            adapter.requestPendingForInternalAd();
        }
        else if(listener != null){
            // Same mapping as the other listeners: 1 for 201–203 and 206–208, 3 for 204–205, 2 for
            // 301–302, 0 for 303–308, and nothing for any other code.
            switch (errorCode) {
                case 201:
                    listener.onAdFailedToLoad(1);
                    return;
                case 202:
                    listener.onAdFailedToLoad(1);
                    return;
                case 203:
                    listener.onAdFailedToLoad(1);
                    return;
                case 204:
                    listener.onAdFailedToLoad(3);
                    return;
                case 205:
                    listener.onAdFailedToLoad(3);
                    return;
                case 206:
                    listener.onAdFailedToLoad(1);
                    return;
                case 207:
                    listener.onAdFailedToLoad(1);
                    return;
                case 208:
                    listener.onAdFailedToLoad(1);
                    return;
                case 301:
                    listener.onAdFailedToLoad(2);
                    return;
                case 302:
                    listener.onAdFailedToLoad(2);
                    return;
                case 303:
                    listener.onAdFailedToLoad(0);
                    return;
                case 304:
                    listener.onAdFailedToLoad(0);
                    return;
                case 305:
                    listener.onAdFailedToLoad(0);
                    return;
                case 306:
                    listener.onAdFailedToLoad(0);
                    return;
                case 307:
                    listener.onAdFailedToLoad(0);
                    return;
                case 308:
                    break;
                default:
                    return;
            }
            listener.onAdFailedToLoad(0);
        }
    }
}
