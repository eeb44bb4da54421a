/*
 * Adapts MoPub's BaseAd banner lifecycle to an AnaCustomEventBannerMoPub delegate. load creates a
 * new delegate and hands it MoPub's load listener. show, onInvalidate and getAdNetworkId forward
 * to the delegate only when it exists, while getAdView forwards without a check.
 */
package com.mopub.mobileads;

import ai.brireno.medialabads2.banners.internal.adserver.mopub.AnaCustomEventBannerMoPub;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.LifecycleListener;

public class AnaCustomEventBanner extends BaseAd {
    /**
     * Null until load runs; each load call replaces it with a new instance.
     */
    public AnaCustomEventBannerMoPub moPubBanner;


    @NonNull
    @Override
    public String getAdNetworkId() {
        // Before load, this returns an empty string instead of reaching the delegate.
        if(moPubBanner!=null)
            return moPubBanner.getAdNetworkId();
        return "";
    }

    @Override
    public boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull AdData adData) throws Exception {
        // Returns false and initializes nothing.
        return false;
    }

    @Override
    public void load(@NonNull Context context, @NonNull AdData adData) throws Exception {
        // A fresh delegate is created on every load, and any earlier one is not invalidated here.
        moPubBanner = new AnaCustomEventBannerMoPub();
        moPubBanner.load(context, adData, mLoadListener);
    }

    @Nullable
    @Override
    public View getAdView() {
        // Requires load to have run first, because moPubBanner is used here without a null check.
        return moPubBanner.getAdView();
    }

    @Override
    public void show() {
        // Passes MoPub's interaction listener, so the delegate reports shows and clicks through
        // it.
        if(moPubBanner!=null)
            moPubBanner.show(mInteractionListener);
    }

    @Nullable
    @Override
    public LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    public void onInvalidate() {
        // Forwards to the delegate and leaves the field set afterwards.
        if(moPubBanner!=null)
            moPubBanner.onInvalidate();
    }
}
