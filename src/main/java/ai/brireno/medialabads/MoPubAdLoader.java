/*
 * Follows the same attempt flow as DfpAdLoader, but for MoPub. load starts the attempt, builds the
 * keywords and local extras, makes a fresh view with autorefresh off, arms the optional timeout
 * and calls loadAd. MoPubKeywordHelper builds the keywords in two steps and turns the view's
 * keywords back into JSON for the listener, on both success and failure. Fields such as adUnitId,
 * adUnitName, userAge, userGender, handler, timeoutRunnable, timedOut and loaded come from
 * BrireNoAdLoader.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ai.brireno.medialabads.BrireNoConfiguration.AdServer;

/**
 * Loads the ad unit (by its name) from MoPub in a new MoPubView per attempt. The keywords carry
 * the ad unit id, the custom targeting and the ANA bid (MoPubKeywordHelper); the bid's ids and the
 * ad size in pixels reach AnaCustomEventBannerMoPub through the local extras. With a bid and a
 * positive timeout, a late MoPub answer is dropped once the bid has been rendered directly.
 */
class MoPubAdLoader extends BrireNoAdLoader {

    /**
     * One helper is reused across all attempts of this loader.
     */
    private final MoPubKeywordHelper keywordHelper = new MoPubKeywordHelper();
    /**
     * Holds only the latest attempt's view, and destroy sets it to null, so answers from any other
     * view are dropped.
     */
    private MoPubView adView;

    MoPubAdLoader(Context context, BrireNoConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    void init() {
        adServer = AdServer.MOPUB;
    }

    @Override
    void load(AnaBid anaBid, Location location, AdLoaderListener listener) {
        startAttempt(anaBid, location, listener);

        FrameLayout.LayoutParams params = createLayoutParams();
        // The keywords carry adUnitId, while setAdUnitId below gets adUnitName.
        String keywords = keywordHelper.buildBaseKeywords(adUnitId, configuration.getCustomTargeting());
        // The bid's keywords are appended to the base keywords.
        keywords = keywordHelper.appendAnaBidKeywords(keywords, anaBid);

        Map<String, Object> localExtras = new HashMap<>();
        if (anaBid != null) {
            // "ad_unit_id" holds the ad unit name, the key under which Ana holds the bid.
            localExtras.put("ad_unit_id", adUnitName);
            localExtras.put("bid_id", anaBid.getBidId());
            // The pixel width and height this view is laid out with.
            localExtras.put("width_px", params.width);
            localExtras.put("height_px", params.height);
        }

        final MoPubView view = new MoPubView(context);
        adView = view;
        view.setAdUnitId(adUnitName);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.TRANSPARENT);
        // With autorefresh off, the view makes one request per attempt, and each new attempt comes
        // through load.
        view.setAutorefreshEnabled(false);
        view.setKeywords(keywords);
        // Age and gender go into user-data keywords, kept apart from the other keywords.
        view.setUserDataKeywords(keywordHelper.buildUserDataKeywords(new UserData(userAge, userGender)));
        view.setLocalExtras(localExtras);
        if (location != null) {
            view.setLocation(location);
        }
        view.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                handler.removeCallbacks(timeoutRunnable);
                // banner != adView drops answers from an earlier attempt's view, and all answers
                // after destroy.
                if (timedOut || banner != adView) {
                    Logger.debug(MoPubAdLoader.class.getSimpleName(), adUnitId + " Dropping late MoPub ad");
                    banner.destroy();
                    return;
                }
                // Setting loaded keeps destroy from destroying a banner handed to the listener.
                loaded = true;
                MoPubAdLoader.this.listener.onMediationAdLoaded(banner, keywordHelper.keywordsToJson(banner.getKeywords()));
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                handler.removeCallbacks(timeoutRunnable);
                // The keywords are read before the banner is destroyed, because they go to the
                // listener.
                JSONObject keywordsJson = keywordHelper.keywordsToJson(banner.getKeywords());
                banner.destroy();
                if (timedOut || banner != adView) {
                    return;
                }
                // A null error code is reported as -1, and any other code as its ordinal.
                MoPubAdLoader.this.listener.onAdFailedToLoad(errorCode != null ? errorCode.ordinal() : -1, keywordsJson);
            }

            // This loader does not report clicks, expansions or collapses.
            @Override
            public void onBannerClicked(MoPubView banner) {
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        });

        // Without a bid, or with a timeout of 0 or less, no timer runs and the loader waits for
        // MoPub's own answer.
        if (anaBid != null && timeoutMs > 0) {
            handler.postDelayed(timeoutRunnable, timeoutMs);
        }
        view.loadAd();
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
}
