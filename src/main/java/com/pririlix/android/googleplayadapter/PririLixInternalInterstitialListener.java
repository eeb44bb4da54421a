/*
 * Relays AdMarvel interstitial events to the mediation interstitial listener. On receipt it writes
 * the ad and its SDK network into the adapter, where showInterstitial reads them. A failure is
 * translated to a mediation error code, with no retry. The AdMarvel activity reported at launch is
 * kept so that closing the interstitial can finish it before onAdClosed is sent.
 */
package com.pririlix.android.googleplayadapter;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class PririLixInternalInterstitialListener implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener{

    private final CustomEventInterstitialListener listener;
    /**
     * Set in onAdmarvelActivityLaunched, then finished and cleared in onCloseInterstitialAd.
     */
    private AdMarvelActivity activity;
    private final PririLixGooglePlayAdapter adapter;

    public PririLixInternalInterstitialListener(CustomEventInterstitialListener listener, PririLixGooglePlayAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds interstitialAds,AdMarvelAd interstitialAd) {
        // The adapter fields are written before onAdLoaded, so a showInterstitial call made from
        // that callback already finds the ad.
        if(adapter != null){
            adapter.adMarvelInterstitialAd = interstitialAd;
            adapter.adMarvelSdkAdNetwork = sdkAdNetwork ;
        }
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onRequestInterstitialAd(AdMarvelInterstitialAds interstitialAds) {
    }

    @Override
    public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds interstitialAds, int code, AdMarvelUtils.ErrorReason errorReason) {
        if(listener != null){
            switch (code) {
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
                    // 308 leaves the switch and is reported as 0 below.
                    break;
                default:
                    return;
            }
            listener.onAdFailedToLoad(0);
        }
    }

    @Override
    public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity, AdMarvelInterstitialAds interstitialAds) {
        this.activity = adMarvelActivity;
    }

    @Override
    public void onInterstitialDisplayed(AdMarvelInterstitialAds interstitialAds) {
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
        // The activity is finished and then the field is cleared, so a second close does not
        // finish it again.
        if (activity != null) {
            activity.finish();
            activity = null;
        }
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onClickInterstitialAd(String url, AdMarvelInterstitialAds interstitialAds) {
        if (listener != null) {
            listener.onAdClicked();
        }
    }
}
