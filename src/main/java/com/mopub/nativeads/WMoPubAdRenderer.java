/*
 * Extends the MoPub ad renderer contract with a hook for detaching a rendered ad view.
 */
package com.mopub.nativeads;

import android.view.View;

public abstract class WMoPubAdRenderer<T extends BaseNativeAd> implements com.mopub.nativeads.MoPubAdRenderer<T>{
    public abstract void removeAdView(View view);
}
