// Stand-in for the AdMarvel ads SDK (com.admarvel.android.ads, not served): an ad network. Nothing is loaded: every
// request is reported as failed with error 204 (no ad found).
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdMarvelInterstitialAds {
    public interface AdMarvelInterstitialAdListener {
        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds ads, AdMarvelAd ad);

        void onRequestInterstitialAd(AdMarvelInterstitialAds ads);

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds ads,
                                             int errorCode, AdMarvelUtils.ErrorReason errorReason);

        void onAdmarvelActivityLaunched(AdMarvelActivity activity, AdMarvelInterstitialAds ads);

        void onInterstitialDisplayed(AdMarvelInterstitialAds ads);

        void onCloseInterstitialAd(AdMarvelInterstitialAds ads);

        void onClickInterstitialAd(String url, AdMarvelInterstitialAds ads);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdMarvelInterstitialAdListener listener;
    private boolean enableClickRedirect;

    public AdMarvelInterstitialAds(Context context, int textBackgroundColor, int textBorderColor, int textFontColor,
                                   int linkColor) {
    }

    public void setListener(AdMarvelInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setEnableClickRedirect(boolean enable) {
        enableClickRedirect = enable;
    }

    /**
     * This stub sends no network request and never receives an ad, unlike the AdMarvel SDK: it
     * calls onRequestInterstitialAd at once, then posts onFailedToReceiveInterstitialAd with error
     * 204 to the main looper, so failure always arrives later.
     */
    public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams, String partnerId,
                                         String siteId) {
        if (listener != null) {
            listener.onRequestInterstitialAd(this);
        }
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, this,
                        AdMarvelUtils.NO_AD_FOUND, AdMarvelUtils.getErrorReason(AdMarvelUtils.NO_AD_FOUND));
            }
        });
    }

    /** Nothing to show: no ad is ever received. */
    public void displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelAd ad) {
    }
}
