/*
 * Runs the ad loading cycle for one ad unit, with refreshes posted to the main thread. Each
 * attempt in loadAd picks the most accurate last-known location and asks Ana for a bid
 * asynchronously. When the bid arrives, it is handed to the loader chosen from the configured ad
 * server. The loader reports back through loaderListener, which swaps the displayed view, informs
 * the AdControllerListener and calls completeAdRequest. That method records the result, sends
 * analytics and schedules the next attempt through refreshRunnable. The loading flag keeps
 * attempts from overlapping, bid lives for one attempt only, and destroyed makes late bid
 * callbacks be ignored.
 */
package ai.brireno.medialabads;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Controls the requesting, loading and generating of ad views.
 */
class BrireNoAdController {

    private static final String TAG = "BrireNoAdController";

    public interface AdControllerListener {
        /**
         * Each ad loading attempt will either result in a subsequent ad being loaded (either
         * from the real ad server or ANA via the mediation pathway), or it will result in failure.
         *
         * @param success   Whether or not an ad view is available for display.
         * @param adView    The loaded view in the case of a successful load attempt, else null.
         */
        void onAdLoadFinished(boolean success, View adView);
    }

    /**
     * Bound to the main looper, so refreshRunnable always runs loadAd on the main thread.
     */
    private Handler handler;
    private AdControllerListener listener;
    private Context context;
    private Location location;
    private BrireNoConfiguration configuration;
    private BrireNoConfiguration.AdServer adServer;
    private String adUnitId;
    private boolean refreshEnabled;
    private long refreshIntervalSeconds;
    private BrireNoAdLoader loader;
    private View adView;
    /**
     * Set only when the current view arrived through onAnaAdLoaded; pause, resume and destroy then
     * go through it rather than straight to the AnaAdView.
     */
    private AnaAdController anaAdController;
    /**
     * The bid of the attempt in progress; it is cleared at the start and the end of each attempt
     * so that reports never mix bids from different attempts.
     */
    private AnaBid bid;
    private boolean destroyed;
    /**
     * True from the start of loadAd until the end of completeAdRequest; a second loadAd during
     * that span fails at once.
     */
    private boolean loading;
    /**
     * Uptime in ms at which the current attempt began; it is the base for both the reported
     * duration and the refresh delay.
     */
    private long requestStartTime;
    /**
     * Serializes the bid into the attempt report, leaving out any field annotated with
     * SkipSerialization.
     */
    private Gson gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(AnaBid.SkipSerialization.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    /**
     * Checks the configuration and the listener but not the context. The refresh interval is read
     * once here, so later configuration changes do not affect it.
     */
    BrireNoAdController(Context context, BrireNoConfiguration configuration, AdControllerListener adControllerListener) {
        if (configuration == null || adControllerListener == null) {
            throw new IllegalArgumentException("All arguments must be non-null");
        }

        if (configuration.getAdServer() == null || configuration.getAdUnitName() == null) {
            throw new IllegalArgumentException("Configuration is not completed");
        }

        this.context = context;
        this.configuration = configuration;
        this.adServer = configuration.getAdServer();
        this.adUnitId = configuration.getAdUnitName();
        this.refreshIntervalSeconds = configuration.getRefreshIntervalSeconds();
        this.listener = adControllerListener;
        this.handler = new Handler(Looper.getMainLooper());

        switch (configuration.getAdServer()) {
            case DFP:
                loader = new DfpAdLoader(context, configuration);
                break;

            case MOPUB:
                loader = new MoPubAdLoader(context, configuration);
                break;
        }
    }

    boolean isLoading() {
        return loading;
    }

    /**
     * Loads the first ad right away; later loads happen only because completeAdRequest schedules
     * them while refreshEnabled is true.
     */
    void startRefreshTimer(boolean enableRefresh) {
        Logger.debug(TAG, adUnitId + " startRefreshTimer");

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the main thread.");
        }

        loadAd();
        // Assigned after loadAd returns; it is read only in scheduleAdRefresh, when an attempt
        // completes or on resume.
        refreshEnabled = enableRefresh;
    }

    void resume(boolean enableRefresh) {
        Logger.debug(TAG, adUnitId + " resume");

        resumeAd();

        this.refreshEnabled = enableRefresh;

        if (refreshEnabled) {
            // A zero duration schedules the full interval, for example 30 s gives a 30000 ms
            // delay, and it replaces any refresh already pending.
            scheduleAdRefresh(0);
        }
    }

    void pause() {
        Logger.debug(TAG, adUnitId + " pause");

        // cancelAdRefresh also clears refreshEnabled, so an attempt finishing while paused
        // schedules nothing until resume enables refresh again.
        cancelAdRefresh();
        pauseAd();
    }

    void destroy() {
        // Set first so that a bid arriving afterwards is dropped in loadAd's callback instead of
        // reaching the destroyed loader.
        destroyed = true;
        Logger.debug(TAG, adUnitId + " destroy");

        cancelAdRefresh();
        destroyAd();

        if (adUnitId != null) {
            Ana.getInstance().releaseAdUnit(adUnitId);
        }

        loader.destroy();
        // With the listener cleared, later loader callbacks skip notifying the publisher, because
        // every call to it is null-checked.
        listener = null;
    }

    private void loadAd() {
        Logger.debug(TAG, adUnitId + " loadAd inner");

        // An overlapping request is answered with a failure, while the attempt already running
        // continues untouched.
        if (loading) {
            String errorMsg = adUnitId + " Ad load already in progress";
            Logger.error(TAG, errorMsg);
            if (listener != null) {
                listener.onAdLoadFinished(false, null);
            }
            return;
        }

        loading = true;
        // Taken before the bid request, so the measured duration includes the wait for the bid.
        requestStartTime = SystemClock.uptimeMillis();

        // Reset the bid for this attempt.
        bid = null;

        // Location lookup is skipped only when both permissions are missing; in that case the
        // location field keeps whatever value an earlier attempt stored.
        if (ContextCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.error(TAG, "Location permission not granted");
        } else {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                Location bestResult = null;
                List<String> providers = locationManager.getProviders(true);

                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location == null) {
                        continue;
                    }
                    // A lower accuracy value means a tighter radius, so the most precise fix among
                    // the enabled providers wins; if no provider has a fix, null is stored.
                    if (bestResult == null || location.getAccuracy() < bestResult.getAccuracy()) {
                        bestResult = location;
                    }
                }

                this.location = bestResult;
            }
        }

        Ana.getInstance().requestBid(context, adUnitId, location, new ValueCallback<AnaBid>() {
            @Override
            public void onReceiveValue(AnaBid value) {
                // The bid is kept for completeAdRequest and reportAttempt, and the same location
                // that was sent with the bid request is passed to the ad server loader.
                if (!destroyed) {
                    bid = value;
                    loader.load(bid, location, loaderListener);
                } else {
                    Analytics.getInstance().track("ANA Bid Late",
                            new Pair<>("cohort", adUnitId));
                }
            }
        });

        // Tracked right after the bid request is sent, without waiting for its answer.
        Analytics.getInstance().track("Ad Attempt Made", new Pair<>("cohort", adUnitId));
    }

    /**
     * An AnaAdView is resumed through its controller when one exists; server views are handled
     * according to the ad server type.
     */
    private void resumeAd() {
        if (adView != null) {
            if (adView instanceof AnaAdView) {
                if (anaAdController != null) {
                    Logger.debug(TAG, adUnitId + " Resuming AnaAdView");
                    anaAdController.resume();
                } else {
                    Log.d(TAG, adUnitId + " resumeAd - mAnaAdController was null");
                    ((AnaAdView) adView).resume();
                }
            } else {
                // An ad view provided by the publisher's ad server must be resumed.
                switch (adServer) {
                    case DFP:
                        if (adView instanceof PublisherAdView) {
                            Logger.debug(TAG, adUnitId + " Resuming PublisherAdView");
                            ((PublisherAdView) adView).resume();
                        } else {
                            Log.d(TAG, adUnitId + " resumeAd - found unexpected ad type");
                        }
                        break;

                    case MOPUB:
                        Logger.debug(TAG, adUnitId + " Resuming MoPubView");
                        // No action is taken to resume a MoPub view.
                        break;
                }
            }
        }
    }

    private void pauseAd() {
        if (adView != null) {
            if (adView instanceof AnaAdView) {
                if (anaAdController != null) {
                    Logger.debug(TAG, adUnitId + " Pausing AnaAdView");
                    anaAdController.pause();
                } else {
                    Log.d(TAG, adUnitId + " pauseAd - mAnaAdController was null");
                    ((AnaAdView) adView).pause();
                }
            } else {
                // An ad view provided by the publisher's ad server must be paused.
                switch (adServer) {
                    case DFP:
                        if (adView instanceof PublisherAdView) {
                            Logger.debug(TAG, adUnitId + " Pausing PublisherAdView");
                            ((PublisherAdView) adView).pause();
                        } else {
                            Log.d(TAG, adUnitId + " pauseAd - found unexpected ad type");
                        }
                        break;

                    case MOPUB:
                        Logger.debug(TAG, adUnitId + " Pausing MoPubView");
                        // Pausing MoPub is a noop.
                        break;
                }
            }
        }
    }

    /**
     * Releases the current view according to its kind and then always clears adView;
     * anaAdController is cleared only on the controller path.
     */
    private void destroyAd() {
        if (adView != null) {
            if (adView instanceof AnaAdView) {
                if (anaAdController != null) {
                    Logger.debug(TAG, adUnitId + " Destroying AnaAdView");
                    anaAdController.destroy();
                    anaAdController = null;
                } else {
                    Log.d(TAG, adUnitId + " destroyAd - mAnaAdController was null");
                    ((AnaAdView) adView).destroy();
                }
            } else {
                switch (adServer) {
                    case DFP:
                        if (adView instanceof PublisherAdView) {
                            Logger.debug(TAG, adUnitId + " Destroying PublisherAdView");
                            ((PublisherAdView) adView).destroy();
                        } else {
                            Log.d(TAG, adUnitId + " destroyAd - found unexpected ad type");
                        }
                        break;

                    case MOPUB:
                        if (adView instanceof MoPubView) {
                            Logger.debug(TAG, adUnitId + " Destroying MoPubView");
                            ((MoPubView) adView).destroy();
                        }
                        break;
                }
            }
            adView = null;
        }
    }

    /**
     * Detaches the displayed view before a new one is assigned. A ViewGroup-hosted AnaAdView is
     * destroyed, a DFP PublisherAdView is only paused, and a MoPub view is only removed from its
     * container.
     */
    private void removeOldAd() {
        Logger.debug(TAG, adUnitId + " removeOldAd");

        if (adView != null) {
            // If the ad view is attached to a container, remove it from there, free its
            // resources and drop the references to it.
            ViewParent parent = adView.getParent();
            // A view with no ViewGroup parent is destroyed at once, as the caller replaces it next.
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) parent;

                container.removeView(adView);

                if (adView instanceof AnaAdView) {
                    // Check if we are working with a mediation ANA ad view or standalone.
                    if (anaAdController != null) {
                        anaAdController.destroy();
                        anaAdController = null;
                    } else {
                        ((AnaAdView) adView).destroy();
                    }
                } else {
                    switch (adServer) {
                        case DFP:
                            if (adView instanceof PublisherAdView) {
                                ((PublisherAdView) adView).pause();
                            }
                            break;
                    }
                }
                adView = null;
            } else {
                destroyAd();
            }
        }
    }

    /**
     * Do a bit of housekeeping to take note of the success or failure of an ad loading attempt.
     *
     * @param success           Whether any view has been provided to display.
     * @param extraInfo         Extra information returned by the ad server, if any.
     * @param errorCode         Error code in case of failure.
     */
    private void completeAdRequest(boolean success, JSONObject extraInfo, int errorCode) {
        Logger.debug(TAG, adUnitId + " completeAdRequest");

        String bidId = (bid == null) ? null : bid.getId();

        // bidId is null when no bid was received, in which case the result is recorded without
        // one.
        Ana.getInstance().recordAdResult(adUnitId, bidId);

        long duration = SystemClock.uptimeMillis() - requestStartTime;

        // Example: an attempt starting at uptime 1000 ms and completing at 3500 ms has a duration
        // of 2500 ms; with a 30 s interval, the next load runs in 27500 ms.
        scheduleAdRefresh(duration);

        // Only failures that follow a received bid are tracked as lost bids.
        if (!success && bid != null) {
            long noAdDuration = SystemClock.uptimeMillis() - requestStartTime;
            Analytics.getInstance().track("ANA No Ad Loaded After Bid",
                    new Pair<>("cohort", adUnitId),
                    new Pair<>("object_type", "ANA"),
                    new Pair<>("object_id", bid.getId()),
                    new Pair<>("placement_id", bid.getPlacementId()),
                    new Pair<>("domain", bid.getDomain()),
                    new Pair<>("extra", String.valueOf(errorCode)),
                    new Pair<>("duration", String.valueOf(noAdDuration)),
                    new Pair<>("extra_json", extraInfo != null ? extraInfo.toString() : null)
            );

            String message = adUnitId + " No ad loaded after " + "ANA" + " bid sent - ad unit id: "
                    + adUnitId + " bid: " + bid.getId() + " code: " + errorCode;
            Logger.error(TAG, message);
        }

        // Runs before bid is cleared so that the report can include the serialized bid; a non-null
        // extraInfo marks the result as coming from the ad server.
        reportAttempt(success, extraInfo != null, duration, errorCode);

        bid = null;
        // Cleared last, so the next loadAd is accepted only after all of the bookkeeping above has
        // finished.
        loading = false;
    }

    /**
     * Calculate delay for next ad refresh. This takes into consideration the time already taken
     * for the attempt that just finished, subtracted from the desired refresh interval; this is
     * to attempt to ensure the actual time between ad loads is, as much as possible, always the
     * exact same.
     *
     * @param loadAttemptDuration   Length of time (ms) that the attempt took before completing.
     */
    private void scheduleAdRefresh(long loadAttemptDuration) {
        if (!refreshEnabled || refreshIntervalSeconds <= 0) {
            return;
        }

        // With a 30 s interval, an attempt of 2500 ms gives a delay of 27500 ms, while one of
        // 35000 ms gives -5000, which is clamped below to 0 for an immediate reload.
        long delay = refreshIntervalSeconds * 1000 - loadAttemptDuration;
        Logger.debug(TAG, adUnitId + " scheduleAdRefresh with delay: " + delay);

        if (delay < 0) {
            delay = 0;
        }

        // Removing any pending callback first keeps at most one refresh queued.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, delay);
    }

    private void cancelAdRefresh() {
        refreshEnabled = false;
        handler.removeCallbacks(refreshRunnable);
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    private BrireNoAdLoader.AdLoaderListener loaderListener = new BrireNoAdLoader.AdLoaderListener() {
        @Override
        public void onMediationAdLoaded(View adView, JSONObject extraInfo) {
            Logger.debug(TAG, adUnitId + " onMediationAdLoaded");

            // A null view, or the view already on display, is reported as success with a null
            // view, so the caller keeps whatever view it has attached.
            if (adView != null && !adView.equals(BrireNoAdController.this.adView)) {
                removeOldAd();

                BrireNoAdController.this.adView = adView;

                // The new server view is resumed right after it replaces the old one.
                resumeAd();

                if (listener != null) {
                    listener.onAdLoadFinished(true, adView);
                }
            } else {
                if (listener != null) {
                    listener.onAdLoadFinished(true, null);
                }
            }

            completeAdRequest(true, extraInfo, 0);
        }

        @Override
        public void onAnaAdLoaded(AnaAdController anaAdController) {
            Logger.debug(TAG, adUnitId + " onAnaAdLoaded");

            // Ana views follow the same swap but are not resumed here, and their controller is
            // kept for later pause, resume and destroy calls.
            if (anaAdController != null && !anaAdController.getView().equals(BrireNoAdController.this.adView)) {
                removeOldAd();

                BrireNoAdController.this.anaAdController = anaAdController;
                adView = anaAdController.getView();

                if (listener != null) {
                    listener.onAdLoadFinished(true, adView);
                }
            } else {
                if (listener != null) {
                    listener.onAdLoadFinished(true, null);
                }
            }

            completeAdRequest(true, null, 0);
        }

        @Override
        public void onAdFailedToLoad(int errorCode, JSONObject extraInfo) {
            Logger.debug(TAG, adUnitId + " onAdFailedToLoad");

            // On failure the view on display is left in place; only the attempt is closed.
            if (listener != null) {
                listener.onAdLoadFinished(false, null);
            }

            completeAdRequest(false, extraInfo, errorCode);
        }
    };

    /**
     * Publish a report after a mediated ad attempt via an ad server is concluded
     *
     * @param success       Whether ad view was loaded or not
     * @param loadDuration  Duration of the successful or unsuccessful ad request
     * @param errorCode     Error code in case opf failure
     */
    private void reportAttempt(boolean success, boolean extraJsonGiven, long loadDuration, int errorCode) {
        // The extra entry carries the error code, and it is added only on failure.
        List<Pair<String,?>> args = new ArrayList<>();
        if (!success) args.add(new Pair<>("extra", String.valueOf(errorCode)));
        args.add(new Pair<>("cohort", adUnitId));
        args.add(new Pair<>("duration", String.valueOf(loadDuration)));
        // object_type is the ad server enum when extra info came back, and "ANA" otherwise.
        if (extraJsonGiven) {
            args.add(new Pair<>("object_type", adServer));
        }
        else {
            args.add(new Pair<>("object_type", "ANA"));
        }

        JsonObject extraJson = new JsonObject();
        // The configuration's custom targeting and the serialized bid are sent together in
        // extra_json.
        Map<String, String> customTargeting = configuration.getCustomTargeting();
        if (customTargeting != null) {
            for (String key : customTargeting.keySet()) {
                extraJson.addProperty(key, customTargeting.get(key));
            }
        }
        if (bid != null) {
            extraJson.add("ana_bid", gson.toJsonTree(bid));
        }
        args.add(new Pair<>("extra_json", extraJson));

        String event = (success)
                ? "Ad Attempt Succeeded"
                : "Ad Attempt Failed";

        Analytics.getInstance().track(event, args.toArray(new Pair[args.size()]));
    }
}
