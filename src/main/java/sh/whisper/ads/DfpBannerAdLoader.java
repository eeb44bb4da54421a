/*
 * Loads banner ads into a PublisherAdView and reloads them on the main thread at the ad unit's
 * refresh interval. Each load records its start time. The listener set in the constructor measures
 * how long the load took, whether it succeeded or failed, tells the optional callback, logs
 * analytics and schedules the next load with that time taken off the interval. The refreshEnabled
 * flag decides whether that next load is posted: pause and cancelRefresh clear it and drop any
 * pending run, and resume sets it again. After destroy the view is gone and further loads do
 * nothing.
 */
package sh.whisper.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import android.webkit.ValueCallback;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.monet.bidder.AppMonet;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.data.FeatureFlags;
import sh.whisper.tracking.Analytics;
import sh.whisper.util.Logger2;

public class DfpBannerAdLoader {
    private static final String TAG = "DfpBannerAdLoader";

    private boolean refreshEnabled;
    private PublisherAdView adView;
    private PublisherAdRequest adRequest;
    private BannerLoadListener listener;
    private AdUnit adUnit;
    private Handler handler;
    private long requestStartTime;

    public interface BannerLoadListener {
        public void onLoadFinished(boolean successful);
    }

    public DfpBannerAdLoader(PublisherAdView publisherAdView, PublisherAdRequest adRequest, AdUnit
            adUnit, @Nullable BannerLoadListener listener) {
        this.adView = publisherAdView;
        this.adUnit = adUnit;
        this.listener = listener;

        // An ad unit id already set on the view is kept; the AdUnit's id is used only when the
        // view has none.
        if (this.adView.getAdUnitId() == null) {
            this.adView.setAdUnitId(this.adUnit.adUnitId);
        }
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                long deltaMillis = SystemClock.uptimeMillis() - requestStartTime;
                Logger2.info(TAG, "ad load failed code:" + errorCode + " duration: " + deltaMillis);
                if (DfpBannerAdLoader.this.listener != null) {
                    DfpBannerAdLoader.this.listener.onLoadFinished(false);
                }
                // A refresh is scheduled after a failure too, so a failing slot keeps retrying
                // once per interval while refresh is enabled.
                scheduleAdRefresh(deltaMillis);
                Analytics.logAdEvent("Ad Attempt Failed",
                        new BasicNameValuePair("extra", String.valueOf(errorCode)),
                        new BasicNameValuePair("cohort", DfpBannerAdLoader.this.adUnit.adUnitId),
                        new BasicNameValuePair("duration", String.valueOf(deltaMillis)));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                long deltaMillis = SystemClock.uptimeMillis() - requestStartTime;
                Logger2.info(TAG, "ad loaded - duration: " + deltaMillis);
                if (DfpBannerAdLoader.this.listener != null) {
                    DfpBannerAdLoader.this.listener.onLoadFinished(true);
                }
                scheduleAdRefresh(deltaMillis);
                Analytics.logAdEvent("Ad Attempt Succeeded",
                        new BasicNameValuePair("cohort", DfpBannerAdLoader.this.adUnit.adUnitId),
                        new BasicNameValuePair("duration", String.valueOf(deltaMillis)));
            }
        });
        this.adRequest = adRequest;
        // Bound to the main looper whatever thread builds the loader, so refresh loads always run
        // on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void startAdRefresh(boolean canRefreshAd) {
        // The flag is read only in scheduleAdRefresh, which runs when this load completes, so
        // setting it after the load starts still decides whether the first refresh happens.
        loadAd();
        refreshEnabled = canRefreshAd;
    }

    public void cancelRefresh() {
        refreshEnabled = false;
        // Removes only the pending refresh. A load already in flight still completes and notifies
        // the listener, but it schedules nothing because the flag is now false.
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Restores the flag and, unless a load is in flight, posts the next refresh; otherwise
     * refreshing resumes once that load completes.
     */
    public void resume(boolean canRefreshAd) {
        if (adView != null) {
            adView.resume();
        }
        refreshEnabled = canRefreshAd;
        handler.removeCallbacks(refreshRunnable);
        if (adView != null && !adView.isLoading()) {
            // A duration of 0 means the full interval, so with a 30 second interval the next load
            // comes 30000 ms from now.
            scheduleAdRefresh(0);
        }
    }

    public void pause() {
        cancelRefresh();
        if (adView != null) {
            adView.pause();
        }
    }

    public void destroy() {
        cancelRefresh();
        if (adView != null) {
            adView.destroy();
            // With the view set to null, later calls to loadAd and isLoading, and a late AppMonet
            // callback, all do nothing.
            adView = null;
        }
    }

    public boolean isLoading() {
        return adView != null ? adView.isLoading() : false;
    }

    private void loadAd() {
        Logger2.debug(TAG, "loading ad for " + adUnit.adUnitId);
        if (adView != null) {
            // Uptime is used for both ends of the measurement, so the duration does not count time
            // the device spends in deep sleep.
            requestStartTime = SystemClock.uptimeMillis();

            if (FeatureFlags.isAppMonetEnabled()) {
                Logger2.debug(TAG, "Calling appmonet");
                // AppMonet gets up to the unit's auction timeout to add bids and returns the
                // request through the callback. The view is checked again inside the callback
                // because destroy may run while bids are pending.
                AppMonet.addBids(adView, adRequest, adUnit.auctionTimeoutMillis, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        loadWithBids((PublisherAdRequest) value);
                    }

                    public void loadWithBids(PublisherAdRequest adRequest) {
                        Logger2.debug(TAG, "appmonet returned");
                        if (adView != null) {
                            adView.loadAd(adRequest);
                        }
                    }
                });
            } else {
                adView.loadAd(adRequest);
            }

            // Logged when the attempt starts, which with AppMonet is before the request is
            // actually sent.
            Analytics.logAdEvent("Ad Attempt Made", new BasicNameValuePair("cohort", adUnit.adUnitId));
        }
    }

    private void scheduleAdRefresh(long loadCompletionTimeMillis) {
        // An interval of 0 or -1, the JSON default, disables refreshing.
        if (refreshEnabled && adUnit.refreshIntervalSeconds > 0) {
            // the time the load took counts against the refresh interval
            int adRefreshDelay = adUnit.refreshIntervalSeconds * 1000;
            // Example: a 30 second interval and a load that took 1200 ms gives 28800 ms. A load
            // that took 35000 ms gives -5000, which the next line clamps to 0 so the reload posts
            // immediately.
            long refreshDelay = adRefreshDelay - loadCompletionTimeMillis;
            Logger2.debug(TAG, "scheduleAdRefresh with delay: " + refreshDelay);
            handler.postDelayed(refreshRunnable, refreshDelay >= 0 ? refreshDelay : 0);
        }
    }

    /**
     * The same instance is both posted and removed, so removeCallbacks in cancelRefresh and resume
     * can find it. It is initialized with the field, before the constructor body runs.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };
}
