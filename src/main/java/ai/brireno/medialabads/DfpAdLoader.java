/*
 * One load call sets up a whole attempt in order: startAttempt, then the request with its
 * targeting, then a fresh view whose listener reports to the attempt's listener, and last the
 * optional timeout and loadAd. Fields such as adUnitName, adUnitId, adSize, handler,
 * timeoutRunnable, timedOut and loaded come from BrireNoAdLoader. Every targeting pair is also
 * copied into a JSON object, which goes to the listener with either the loaded ad or the failure.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ai.brireno.medialabads.BrireNoConfiguration.AdServer;

/**
 * Loads the ad unit (by its name) from DFP in a new PublisherAdView per attempt. The custom
 * targeting and the ANA bid's targeting go with the request, and the bid's ids reach
 * AnaCustomEventBannerDfp through its extras bundle ("ad_unit_id", "bid_id"). With a bid and a
 * positive timeout, a late DFP answer is dropped once the bid has been rendered directly.
 */
class DfpAdLoader extends BrireNoAdLoader {

    /**
     * Holds only the latest attempt's view. An answer from any other view is dropped, and destroy
     * sets this to null so that every later answer is dropped too.
     */
    private PublisherAdView adView;

    DfpAdLoader(Context context, BrireNoConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    void init() {
        adServer = AdServer.DFP;
    }

    @Override
    void load(AnaBid anaBid, Location location, AdLoaderListener listener) {
        startAttempt(anaBid, location, listener);

        // Final so the listener can pass it with the result; each key sent to DFP is mirrored
        // here.
        final JSONObject targeting = new JSONObject();
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        Map<String, String> customTargeting = configuration.getCustomTargeting();
        if (customTargeting != null) {
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                // Custom targeting goes in first, so in the JSON copy a bid key with the same name
                // replaces it.
                addTargeting(builder, targeting, entry.getKey(), entry.getValue());
            }
        }
        if (anaBid != null) {
            Bundle extras = new Bundle();
            // "ad_unit_id" holds the ad unit name, the same key under which Ana holds the bid.
            extras.putString("ad_unit_id", adUnitName);
            extras.putString("bid_id", anaBid.getBidId());
            builder.addCustomEventExtrasBundle(AnaCustomEventBannerDfp.class, extras);
            addTargeting(builder, targeting, "w_ana_bid_id", anaBid.getBidId());
            JsonObject bidTargeting = anaBid.getTargeting();
            for (String key : bidTargeting.keySet()) {
                // Each bid targeting value is read with getAsString, so the values are expected to
                // be JSON primitives.
                addTargeting(builder, targeting, key, bidTargeting.get(key).getAsString());
            }
        }
        if (location != null) {
            builder.setLocation(location);
        }

        final PublisherAdView view = new PublisherAdView(context);
        adView = view;
        view.setAdUnitId(adUnitName);
        // Every size other than MEDIUM_RECTANGLE requests a BANNER.
        view.setAdSizes(adSize == BrireNoAdView.AdSize.MEDIUM_RECTANGLE ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
        view.setLayoutParams(createLayoutParams());
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The timer is cancelled on any answer, so the timeout can only fire while DFP has
                // not yet answered.
                handler.removeCallbacks(timeoutRunnable);
                if (timedOut || view != adView) {
                    Logger.debug(DfpAdLoader.class.getSimpleName(), adUnitId + " Dropping late DFP ad");
                    view.destroy();
                    return;
                }
                // Setting loaded keeps destroy from destroying a view that now belongs to the
                // listener.
                loaded = true;
                DfpAdLoader.this.listener.onMediationAdLoaded(view, targeting);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                handler.removeCallbacks(timeoutRunnable);
                // A view that failed is always destroyed, before the code decides whether to
                // report the failure.
                view.destroy();
                if (timedOut || view != adView) {
                    return;
                }
                Logger.debug(DfpAdLoader.class.getSimpleName(), adUnitId + " DFP ad failed: " + errorCode);
                DfpAdLoader.this.listener.onAdFailedToLoad(errorCode, targeting);
            }
        });

        // Without a bid, or with a timeout of 0 or less, no timer runs and the loader waits for
        // DFP's own answer.
        if (anaBid != null && timeoutMs > 0) {
            handler.postDelayed(timeoutRunnable, timeoutMs);
        }
        view.loadAd(builder.build());
    }

    @Override
    void destroy() {
        handler.removeCallbacks(timeoutRunnable);
        // A loaded view is left alone because it was handed to the listener.
        if (adView != null && !loaded) {
            adView.destroy();
        }
        adView = null;
    }

    /**
     * Adds the pair to the request and to the JSON copy. If the JSONObject rejects the pair, the
     * error is only logged, and the request still carries it.
     */
    private static void addTargeting(PublisherAdRequest.Builder builder, JSONObject targeting, String key, String value) {
        builder.addCustomTargeting(key, value);
        try {
            targeting.put(key, value);
        } catch (JSONException e) {
            Logger.error(DfpAdLoader.class.getSimpleName(), "addTargeting ex: " + e);
        }
    }
}
