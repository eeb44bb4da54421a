/*
 * Holds a single process-wide client that must be initialized before it hands out bids. initialize
 * reads the base URL, app id, API key and user id, fetches the ad units on an OkHttp thread, and
 * stores them on the main thread. requestBid, markBidWon and the bid bookkeeping all rely on that
 * state. Every network call goes through newRequest, so each one carries the app_id query
 * parameter and the ana-api-key header. Shared fields are guarded by the instance lock, and
 * listeners and callbacks are called outside it, on the main thread.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The ANA client: the app's ad units (apps/verify) and the bids for them (ana/bids/request/).
 * Bids are held per ad unit name until an ad server's custom event takes one (consumeBid), the
 * loader renders one directly (markBidWon, which reports it to ana/bids/invalidate/), or the
 * attempt ends (recordAdResult). Results reach callers on the main thread.
 */
class Ana {

    /**
     * Called on the main thread once the ad units are in; a listener added after that moment is
     * not called.
     */
    interface AnaListener {
        void onAdInitialized(Context context);
    }

    /**
     * Default-preferences key of the server's base URL, the same setting as the newer ads SDK's.
     */
    static final String PREF_BASE_URL = "ai.brireno.settings.ENVIRONMENT_URL";
    /**
     * Used when the preference is unset; initialize adds a trailing slash to either value if it
     * lacks one.
     */
    static final String DEFAULT_BASE_URL = "https://apps.adplatform.example/";

    private static final String TAG = "Ana";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Ana instance = new Ana();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Insertion-ordered, so listeners are called in the order they were first added; putting a new
     * listener under an existing id replaces it and keeps its place.
     */
    private final Map<String, AnaListener> listeners = new LinkedHashMap<>();
    /**
     * Bids are held by ad unit name, then by bid id; an inner map stays, possibly empty, until
     * releaseAdUnit removes it.
     */
    private final Map<String, Map<String, AnaBid>> heldBids = new HashMap<>();
    private Map<String, AdUnitInfo> adUnits;
    private boolean initialized;
    /**
     * initializing stops a second fetch while one is in flight; initialized is only ever set to
     * true, so it stays true once reached.
     */
    private boolean initializing;
    private HttpUrl baseUrl;
    private String appId;
    private String apiKey;
    private String uid;

    static Ana getInstance() {
        return instance;
    }

    synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Ad units by ad unit id; null until initialized.
     */
    synchronized Map<String, AdUnitInfo> getAdUnits() {
        return adUnits;
    }

    /**
     * Fetches the app's ad units once; the listeners hear of it on the main thread. A failed fetch
     * leaves Ana uninitialized, and the next initialize tries again.
     */
    synchronized void initialize(Context context, BrireNoConfiguration configuration) {
        // Both flags are checked under the lock, so concurrent calls start at most one fetch.
        if (initialized || initializing) {
            return;
        }
        initializing = true;

        final Context appContext = context.getApplicationContext();
        String url = PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_BASE_URL, DEFAULT_BASE_URL);
        baseUrl = HttpUrl.get(url.endsWith("/") ? url : url + "/");
        appId = appContext.getPackageName();
        // getIdentifier returns 0 when the app has no string resource named ana_api_key; the key
        // is then an empty string, and the header is still sent.
        int keyId = appContext.getResources().getIdentifier("ana_api_key", "string", appId);
        apiKey = keyId != 0 ? appContext.getString(keyId) : "";
        uid = configuration.getUserId();

        // The call runs on OkHttp's threads, and every outcome ends the initializing state through
        // initFailed or initSucceeded.
        Request request = newRequest(baseUrl.newBuilder("apps/verify").addQueryParameter("uid", uid)).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                initFailed(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    // A non-2xx code or a missing body counts as a failure, with the code as the
                    // reason.
                    if (!response.isSuccessful() || body == null) {
                        initFailed("code " + response.code());
                        return;
                    }
                    final Map<String, AdUnitInfo> units = new HashMap<>();
                    // A body that is not a JSON object throws here and ends in initFailed below.
                    JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
                    // A response without an ad_units object still succeeds, with no ad units.
                    if (json.has("ad_units") && json.get("ad_units").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("ad_units").entrySet()) {
                            AdUnitInfo info = gson.fromJson(entry.getValue(), AdUnitInfo.class);
                            info.setAdUnitName(entry.getKey());
                            // Units are keyed by their id field, so two entries with the same id
                            // keep only the last one read. For example, {"ad_units": {"home":
                            // {"id": "42"}}} maps "42" to a unit named "home".
                            units.put(info.getId(), info);
                        }
                    }
                    // The units are handed to the main thread so that the listeners run there;
                    // initialized becomes true only when this runnable runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initSucceeded(appContext, units);
                        }
                    });
                } catch (RuntimeException | IOException e) {
                    // Catches both IOException from reading the body and the runtime exceptions
                    // that parsing throws.
                    initFailed(e.toString());
                }
            }
        });
    }

    /**
     * The state is set and the listeners are copied in one locked step. The copy is then called
     * without the lock, so a listener may add or remove listeners.
     */
    private void initSucceeded(Context context, Map<String, AdUnitInfo> units) {
        Map<String, AnaListener> toNotify;
        synchronized (this) {
            adUnits = units;
            initialized = true;
            initializing = false;
            toNotify = new LinkedHashMap<>(listeners);
        }
        Logger.debug(TAG, "Initialized with " + units.size() + " ad units");
        for (AnaListener listener : toNotify.values()) {
            listener.onAdInitialized(context);
        }
    }

    /**
     * Runs on the OkHttp thread. Clearing initializing is all that a later initialize call needs
     * to try again.
     */
    private void initFailed(String reason) {
        synchronized (this) {
            initializing = false;
        }
        Logger.error(TAG, "Initialization failed: " + reason);
        Analytics.getInstance().track("ANA Init Failed", new Pair<>("extra", reason));
    }

    /**
     * Keyed by ad unit id, so a second listener for the same id replaces the first.
     */
    synchronized void addListener(String adUnitId, AnaListener listener) {
        listeners.put(adUnitId, listener);
    }

    synchronized void removeListener(String adUnitId) {
        listeners.remove(adUnitId);
    }

    /**
     * Asks the server for a bid for the ad unit; the callback gets it, or null when there is none
     * or the request fails.
     */
    void requestBid(Context context, final String adUnitName, Location location, final ValueCallback<AnaBid> callback) {
        JsonObject body = new JsonObject();
        // The initialized check and the reads of adUnits and uid happen under one lock. Before
        // initialization the callback gets null, still posted to the main thread.
        synchronized (this) {
            if (!initialized) {
                deliver(callback, null);
                return;
            }
            // The server gets the ad unit id, not the name; adUnitIdForName falls back to the name
            // itself when no unit has it.
            body.addProperty("ad_unit", adUnitIdForName(adUnitName));
            body.addProperty("uid", uid);
        }
        if (location != null) {
            body.addProperty("lat", location.getLatitude());
            body.addProperty("lon", location.getLongitude());
            body.addProperty("accuracy", location.getAccuracy());
        }
        if (TestParams.get() != null) {
            body.add("test_params", TestParams.get());
        }

        // uid goes out both as a query parameter and in the body.
        Request request = newRequest(baseUrl.newBuilder("ana/bids/request/").addQueryParameter("uid", uid))
                .post(RequestBody.create(body.toString(), JSON)).build();
        // Exactly one of these two methods runs, and each ends in a single deliver, so the
        // callback is called once per request.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(TAG, adUnitName + " Bid request failed: " + e);
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AnaBid bid = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
                        // A missing or non-array bids field gives no bid, and only the first
                        // element of the array is used.
                        JsonArray bids = json.has("bids") && json.get("bids").isJsonArray() ? json.getAsJsonArray("bids") : null;
                        if (bids != null && bids.size() > 0) {
                            bid = gson.fromJson(bids.get(0), AnaBid.class);
                            // The bid is held before it is delivered, so it is already in heldBids
                            // when the callback receives it.
                            holdBid(adUnitName, bid);
                        }
                    } else {
                        Logger.error(TAG, adUnitName + " Bid request failed: code " + response.code());
                    }
                } catch (RuntimeException | IOException e) {
                    Logger.error(TAG, adUnitName + " Bid response unreadable: " + e);
                }
                deliver(callback, bid);
            }
        });
    }

    /**
     * Returns null when the unit has no held bids or no bid with that id.
     */
    synchronized AnaBid getBid(String adUnitName, String bidId) {
        Map<String, AnaBid> bids = heldBids.get(adUnitName);
        return bids != null ? bids.get(bidId) : null;
    }

    /**
     * The ad server's custom event took the bid: it is no longer held.
     */
    synchronized void consumeBid(String adUnitName, String bidId) {
        // Removing an unknown or already consumed id does nothing, so a second call has no further
        // effect.
        Map<String, AnaBid> bids = heldBids.get(adUnitName);
        if (bids != null) {
            bids.remove(bidId);
        }
    }

    /**
     * The bid is rendered without the ad server: it is no longer held, and the server is told so
     * that it does not hand the bid out again.
     */
    void markBidWon(String adUnitName, String bidId) {
        // getBid and consumeBid each take the lock on their own; the bid is read first because
        // consumeBid drops it.
        AnaBid bid = getBid(adUnitName, bidId);
        consumeBid(adUnitName, bidId);
        // A bid that is no longer held, or an Ana that was never initialized, sends nothing; the
        // bid is removed either way.
        if (bid == null || baseUrl == null) {
            return;
        }
        JsonArray bids = new JsonArray();
        // The held bid goes back to the server through serialize, inside a one-element bids array.
        bids.add(JsonParser.parseString(bid.serialize()));
        JsonObject body = new JsonObject();
        body.add("bids", bids);
        // Here the ad unit goes in the query string, as its id.
        Request request = newRequest(baseUrl.newBuilder("ana/bids/invalidate/")
                .addQueryParameter("uid", uid).addQueryParameter("ad_unit", adUnitIdForName(adUnitName)))
                .post(RequestBody.create(body.toString(), JSON)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(TAG, "markBidWon failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.debug(TAG, "markBidWon - code: " + response.code());
                // Closing the response releases the connection; the body is never read.
                response.close();
            }
        });
    }

    /**
     * An ad attempt of the unit ended: its bid, if nothing took it, is dropped.
     */
    void recordAdResult(String adUnitName, String bidId) {
        Logger.debug(TAG, adUnitName + " recordAdResult - bid: " + bidId);
        // A null bid id means the attempt had no bid, so nothing is held for it.
        if (bidId != null) {
            consumeBid(adUnitName, bidId);
        }
    }

    /**
     * Drops every held bid of the unit together with its inner map.
     */
    synchronized void releaseAdUnit(String adUnitName) {
        heldBids.remove(adUnitName);
    }

    /**
     * A bid whose id is already held for the unit replaces the earlier one.
     */
    private synchronized void holdBid(String adUnitName, AnaBid bid) {
        Map<String, AnaBid> bids = heldBids.get(adUnitName);
        if (bids == null) {
            bids = new HashMap<>();
            heldBids.put(adUnitName, bids);
        }
        bids.put(bid.getBidId(), bid);
    }

    /**
     * A linear search over the units by name. With a unit of id "42" named "home", "home" gives
     * "42"; the name "other", or any name before initialization, comes back unchanged.
     */
    private String adUnitIdForName(String adUnitName) {
        if (adUnits != null) {
            for (AdUnitInfo info : adUnits.values()) {
                if (adUnitName != null && adUnitName.equals(info.getAdUnitName())) {
                    return info.getId();
                }
            }
        }
        return adUnitName;
    }

    /**
     * Every Ana request passes through here, which adds app_id (the package name) to the query and
     * the API key as a header.
     */
    private Request.Builder newRequest(HttpUrl.Builder url) {
        return new Request.Builder()
                .url(url.addQueryParameter("app_id", appId).build())
                .header("ana-api-key", apiKey);
    }

    /**
     * Posts to the main looper, so callbacks never run on an OkHttp thread, even when the result
     * is known at once, as in requestBid before initialization.
     */
    private void deliver(final ValueCallback<AnaBid> callback, final AnaBid bid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReceiveValue(bid);
            }
        });
    }
}
