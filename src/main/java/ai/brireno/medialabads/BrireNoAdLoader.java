/*
 * Base for ad loaders that choose, for one ad unit, between a mediation ad and a direct ANA bid.
 * The constructor copies the unit settings out of BrireNoConfiguration into fields. Each load
 * attempt then stores its bid, location and listener through startAttempt. When timeoutRunnable
 * runs, it marks the attempt timed out and, if a bid is held, renders that bid directly through
 * createAnaAdController and the listener. createLayoutParams and buildEventPairs supply the sizing
 * and analytics properties that subclasses share.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ai.brireno.medialabads.BrireNoAdView.AdSize;
import ai.brireno.medialabads.BrireNoConfiguration.AdServer;
import ai.brireno.medialabads2.data.UserGender;

abstract class BrireNoAdLoader {

    /**
     * Outcome callbacks: a ready ANA controller, a mediation view, or a failure carrying an error
     * code.
     */
    public interface AdLoaderListener {
        void onAnaAdLoaded(AnaAdController controller);
        void onMediationAdLoaded(View adView, JSONObject jsonData);
        void onAdFailedToLoad(int errorCode, JSONObject jsonData);
    }

    /**
     * Used by buildEventPairs. Fields annotated AnaBid.Excluded are dropped only when writing
     * JSON, so they never reach the analytics payload. Reading is unaffected.
     */
    Gson gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return (f.getAnnotation(AnaBid.Excluded.class) != null);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    BrireNoConfiguration configuration;
    AdServer adServer;
    String adUnitName;
    String adUnitId;
    UserGender userGender;
    int userAge;
    Location location;
    AdSize adSize;
    Context context;
    AnaBid anaBid;
    AdLoaderListener listener;

    /**
     * Comes from the configuration, which starts it at -1 and replaces it only when
     * loadAdUnitFromAna finds the unit.
     */
    long timeoutMs;
    /**
     * Bound to the main looper, so anything posted here, such as timeoutRunnable, runs on the UI
     * thread, and so does its listener callback.
     */
    Handler handler;
    /**
     * Per-attempt flags. startAttempt clears timedOut and loaded and sets mediationStarted for
     * each new load.
     */
    boolean timedOut;

    boolean mediationStarted;
    boolean loaded;

    /**
     * Sets timedOut first, then tracks the event with the current attempt's properties. Only if a
     * bid was supplied does it build an ANA controller and hand it to the listener; with no bid,
     * the listener gets no callback from here.
     */
    Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.error(BrireNoAdLoader.class.getSimpleName(), adUnitId + " Mediation ad request timed out");
            timedOut = true;
            Analytics.getInstance().track("Mediation Ad Attempt Timed Out", buildEventPairs());

            if (anaBid != null) {
                Logger.debug(BrireNoAdLoader.class.getSimpleName(), adUnitId + " Direct rendering ANA ad due to mediation timeout");
                AnaAdController adController = createAnaAdController(anaBid);
                listener.onAnaAdLoaded(adController);
            }
        }
    };

    BrireNoAdLoader(Context context, BrireNoConfiguration configuration) {
        // init() runs before any field below is assigned. A subclass's init() therefore sees
        // context, configuration and the unit settings still null or zero, and the subclass's own
        // field initializers have not run yet either.
        init();
        this.context = context;
        this.configuration = configuration;
        this.adUnitName = configuration.getAdUnitName();
        this.adUnitId = configuration.getAdUnitId();
        this.adSize = configuration.getAdSize();
        this.userAge = configuration.getUserAge();
        this.userGender = configuration.getUserGender();
        this.timeoutMs = configuration.getTimeoutMs();

        handler = new Handler(Looper.getMainLooper());
    }

    abstract void init();
    abstract void load(AnaBid anaBid, Location location, AdLoaderListener listener);
    abstract void destroy();

    /** Resets the attempt state that load() starts from, in every subclass. */
    void startAttempt(AnaBid anaBid, Location location, AdLoaderListener listener) {
        // Stored per attempt so that timeoutRunnable and buildEventPairs use the current bid
        // rather than one from an earlier load.
        this.anaBid = anaBid;
        this.location = location;
        this.listener = listener;
        timedOut = false;
        loaded = false;
        mediationStarted = true;
    }

    FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // Starts from MATCH_PARENT in both directions and narrows to the fixed sizes from
        // resources for the two known ad sizes. getDimensionPixelSize resolves each dimension to
        // whole pixels for the device.
        switch (this.adSize) {
            case BANNER:
                params.width = context.getResources().getDimensionPixelSize(R.dimen.banner_width);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.banner_height);
                break;
            case MEDIUM_RECTANGLE:
                params.width = context.getResources().getDimensionPixelSize(R.dimen.medium_rect_width);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.medium_rect_height);
                break;
        }

        params.gravity = Gravity.CENTER;
        return params;
    }
    AnaAdController createAnaAdController(AnaBid anaBid) {
        Logger.debug(BrireNoAdLoader.class.getSimpleName(), adUnitId + " getAnaAdController");
        // The win is recorded in analytics and in Ana before the controller is constructed.
        Analytics.getInstance().track("ANA Bid Won",
                new Pair<>("cohort", adUnitName),
                new Pair<>("object_type", "ANA"),
                new Pair<>("object_id", anaBid.getBidId()),
                new Pair<>("placement_id", anaBid != null ? anaBid.getPlacementId() : "null"),
                new Pair<>("domain", anaBid != null ? anaBid.getDomain() : "null"));

        Ana.getInstance().markBidWon(adUnitName, anaBid.getBidId());
        return new AnaAdController(context,
                createLayoutParams().width,
                createLayoutParams().height,
                adUnitName,
                anaBid,
                null,
                false,
                new AdRequestHelper(context));
    }

    /**
     * Order of properties: cohort, object_type, extra_json, then any caller pairs in the order
     * given. extra_json holds the custom targeting entries plus the held bid under ana_bid. For
     * example, targeting {k=v} with no bid gives {"k":"v"}.
     */
    Pair[] buildEventPairs(Pair... pairs) {
        List<Pair> eventPairs = new ArrayList<>();
        eventPairs.add(new Pair<>("cohort", adUnitName));
        eventPairs.add(new Pair<>("object_type", adServer));

        JsonObject extraJson = new JsonObject();
        Map<String, String> customData = configuration.getCustomTargeting();
        if (customData != null) {
            for (String key : customData.keySet()) {
                // A targeting key named ana_bid is replaced by the bid below, because
                // JsonObject.add overwrites an existing member.
                extraJson.addProperty(key, customData.get(key));
            }
        }
        if (anaBid != null) {
            extraJson.add("ana_bid", gson.toJsonTree(anaBid));
        }
        eventPairs.add(new Pair<>("extra_json", extraJson.toString()));

        // A call with no extra pairs passes an empty array, not null. Null arrives only when a
        // caller passes it explicitly.
        if (pairs != null) {
            eventPairs.addAll(Arrays.asList(pairs));
        }

        return eventPairs.toArray(new Pair[eventPairs.size()]);
    }
}
