// Stand-in for the AdMarvel ads SDK (com.admarvel.android.ads, not served): an ad network. Nothing is loaded: every
// request is reported as failed with error 204 (no ad found).
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

/** A banner view. */
public class AdMarvelView extends FrameLayout {
    public interface AdMarvelViewListener {
        void onRequestAd(AdMarvelView adMarvelView);

        void onReceiveAd(AdMarvelView adMarvelView);

        void onClose(AdMarvelView adMarvelView);

        void onExpand(AdMarvelView adMarvelView);

        void onClickAd(AdMarvelView adMarvelView, String url);

        void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, AdMarvelUtils.ErrorReason errorReason);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdMarvelViewListener listener;
    private boolean enableClickRedirect;
    private boolean destroyed;

    public AdMarvelView(Context context, int height) {
        super(context);
    }

    public void setListener(AdMarvelViewListener listener) {
        this.listener = listener;
    }

    public void setEnableClickRedirect(boolean enable) {
        enableClickRedirect = enable;
    }

    /**
     * Unlike the AdMarvel SDK, this stub fetches no banner: onRequestAd fires at once, and
     * onFailedToReceiveAd with 204 is posted to the main looper, where it is dropped if destroy
     * runs first.
     */
    public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId) {
        if (listener != null) {
            listener.onRequestAd(this);
        }
        mainHandler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onFailedToReceiveAd(this, AdMarvelUtils.NO_AD_FOUND,
                        AdMarvelUtils.getErrorReason(AdMarvelUtils.NO_AD_FOUND));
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
