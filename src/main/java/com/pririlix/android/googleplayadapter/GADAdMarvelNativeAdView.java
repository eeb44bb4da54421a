/*
 * FrameLayout subclass that adds only a reference to a native ad object; layout and drawing are
 * left to FrameLayout.
 */
package com.pririlix.android.googleplayadapter;

import android.content.Context;
import android.widget.FrameLayout;

import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;

/**
 * The view handed to the AdMob banner listener for an AdMarvel native ad: it holds the native ad
 * it shows, so the ad lives as long as the view.
 */
public class GADAdMarvelNativeAdView extends FrameLayout {
    private AdMarvelNativeAd adMarvelNativeAd;

    public GADAdMarvelNativeAdView(Context context) {
        super(context);
    }

    /**
     * Setting a new ad replaces the previous reference, and null clears it.
     */
    public void setAdMarvelNativeAd(AdMarvelNativeAd adMarvelNativeAd) {
        this.adMarvelNativeAd = adMarvelNativeAd;
    }
}
