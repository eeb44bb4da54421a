// Stand-in for the AdMarvel ads SDK (com.admarvel.android.ads, not served): an ad network. Nothing is loaded: every
// request is reported as failed with error 204 (no ad found).
package com.admarvel.android.ads.nativeads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.admarvel.android.ads.AdMarvelUtils;

import java.util.Map;

public class AdMarvelNativeAd {
    public interface AdMarvelNativeAdListener {
        void onRequestNativeAd(AdMarvelNativeAd nativeAd);

        void onReceiveNativeAd(AdMarvelNativeAd nativeAd);

        void onClickNativeAd(AdMarvelNativeAd nativeAd, String url);

        void onFailedToReceiveNativeAd(int errorCode, AdMarvelUtils.AdMArvelErrorReason errorReason,
                                       AdMarvelNativeAd nativeAd);
    }

    /**
     * In this stub these fields are stored but never read.
     */
    public static final class RequestParameters {
        private final Context context;
        private final String partnerId;
        private final String siteId;
        private final Map<String, Object> targetParams;

        private RequestParameters(Builder builder) {
            context = builder.context;
            partnerId = builder.partnerId;
            siteId = builder.siteId;
            targetParams = builder.targetParams;
        }

        public static final class Builder {
            private Context context;
            private String partnerId;
            private String siteId;
            private Map<String, Object> targetParams;

            public Builder context(Context context) {
                this.context = context;
                return this;
            }

            public Builder partnerId(String partnerId) {
                this.partnerId = partnerId;
                return this;
            }

            public Builder siteId(String siteId) {
                this.siteId = siteId;
                return this;
            }

            public Builder targetParams(Map<String, Object> targetParams) {
                this.targetParams = targetParams;
                return this;
            }

            public RequestParameters build() {
                return new RequestParameters(this);
            }
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdMarvelNativeAdListener listener;
    private boolean destroyed;

    public void setListener(AdMarvelNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the AdMarvel SDK, this stub ignores the parameters and loads nothing:
     * onRequestNativeAd fires at once, then onFailedToReceiveNativeAd with 204 and NO_AD_FOUND is
     * posted to the main looper, unless destroy runs first.
     */
    public void requestNativeAd(RequestParameters parameters) {
        if (listener != null) {
            listener.onRequestNativeAd(this);
        }
        mainHandler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onFailedToReceiveNativeAd(204, AdMarvelUtils.AdMArvelErrorReason.NO_AD_FOUND, this);
            }
        });
    }

    public void pause(Activity activity) {
    }

    public void resume(Activity activity) {
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
