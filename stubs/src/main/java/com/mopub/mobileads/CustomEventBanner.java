// Stand-in for com.mopub.mobileads.CustomEventBanner, the older MoPub banner adapter API that the served MoPub SDK
// (5.13/5.17) no longer has: an ad network adapter base. Only the members the app's adapter implements and calls.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {
    protected abstract void loadBanner(Context context, CustomEventBannerListener listener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();

        void onBannerImpression();

        void onBannerExpanded();

        void onBannerCollapsed();

        void onLeaveApplication();
    }
}
