// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads; no served version has this API):
// an ad network. Nothing is loaded: every ad request ends in onAdFailedToLoad with ERROR_CODE_NO_FILL (3).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** The banner view both the newer (admanager) and older (doubleclick) views extend. */
public abstract class BaseAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private AdSize[] adSizes = new AdSize[0];
    private boolean loading;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void setAdSizes(AdSize... adSizes) { this.adSizes = adSizes; }

    public boolean isLoading() { return loading; }

    public ResponseInfo getResponseInfo() { return null; }

    /** Starts a load that ends, on the main thread, in onAdFailedToLoad with no fill. */
    protected void startLoad() {
        if (destroyed) {
            return;
        }
        loading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(LoadAdError.noFill());
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        loading = false;
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
