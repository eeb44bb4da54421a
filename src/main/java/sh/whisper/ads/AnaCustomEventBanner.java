/*
 * Lets a banner act as a mobile ads mediation custom event by handing the request and every
 * lifecycle callback to a delegate banner object.
 */
package sh.whisper.ads;

import ai.brireno.medialabads2.banners.internal.adserver.dfp.AnaCustomEventBannerDfp;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AnaCustomEventBanner implements CustomEventBanner {

    /**
     * Null until the first requestBannerAd, so lifecycle calls made before a request do nothing;
     * each request builds a new delegate, and later lifecycle calls reach only the newest one.
     */
    public AnaCustomEventBannerDfp dfpBanner;

    @Override
    public void onDestroy() {
        if (dfpBanner != null) {
            dfpBanner.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if (dfpBanner != null) {
            dfpBanner.onPause();
        }
    }

    @Override
    public void onResume() {
        if (dfpBanner != null) {
            dfpBanner.onResume();
        }
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String s, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        dfpBanner = new AnaCustomEventBannerDfp();
        dfpBanner.requestBannerAd(context, customEventBannerListener, s, adSize, mediationAdRequest, bundle);

    }
}
