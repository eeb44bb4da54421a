/*
 * Fires tracking pixel URLs for an ANA bid as background HTTP GET requests and records each
 * outcome as an analytics event. enqueuePixels packs the URLs, the serialized bid and the ad unit
 * id into an intent and queues it. onHandleWork unpacks them, parses the bid back and calls
 * firePixels. Requests go out asynchronously on one static OkHttpClient. The work method therefore
 * returns before any response arrives, and results are reported from OkHttp's callback threads.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.eventtracker.EventTracker;

public class PixelService extends JobIntentService {

    /**
     * Shared by every run of this service in the process and built once by getHttpClient, so the
     * User-Agent it reads stays fixed for the process lifetime.
     */
    private static OkHttpClient httpClient;

    /**
     * The bid must be non-null here, since it is serialized to a string for the intent.
     * onHandleWork restores it with AnaBid.parse.
     */
    static void enqueuePixels(Context context, String[] urls, String adUnitId, AnaBid bid) {

        Intent intent = new Intent(context, PixelService.class);
        intent.setAction("ai.brireno.medialabads.action.PIXEL");
        intent.putExtra("ai.brireno.medialabads.extra.URLS", urls);
        intent.putExtra("ai.brireno.medialabads.extra.BID", bid.serialize());
        intent.putExtra("ai.brireno.medialabads.extra.AD_UNIT_ID", adUnitId);

        for (String url : urls) {
            Logger.info("PixelConnectionService", "PixelConnection - trying: " + url);
        }

        // JobIntentService requires one fixed job id for all work enqueued to the same service
        // class.
        JobIntentService.enqueueWork(context, PixelService.class, 1300, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Intents with any other action are ignored.
        if ("ai.brireno.medialabads.action.PIXEL".equals(intent.getAction())) {
            String[] urls = intent.getStringArrayExtra("ai.brireno.medialabads.extra.URLS");
            AnaBid bid = AnaBid.parse(intent.getStringExtra("ai.brireno.medialabads.extra.BID"));
            String adUnitId = intent.getStringExtra("ai.brireno.medialabads.extra.AD_UNIT_ID");
            firePixels(urls, adUnitId, bid);
        }
    }

    private void firePixels(String[] urls, final String adUnitId, final AnaBid anaBid) {

        OkHttpClient client = getHttpClient();

        for (String url : urls) {

            // Empty or null entries are logged and skipped without an analytics event, and the
            // remaining URLs still fire.
            if (TextUtils.isEmpty(url)) {
                Logger.error("PixelConnectionService", "fireTrackingPixels - empty url");
                continue;
            }

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // enqueue returns at once, and each pixel gets its own callback. With several URLs,
            // outcomes can be reported in any order.
            client.newCall(request).enqueue(new Callback() {

                @Override public void onFailure(Call call, IOException ex) {
                    // A transport failure has no status code, so -1 is reported as the extra
                    // value.
                    trackEvent("ANA Pixel Failure", adUnitId, anaBid, String.valueOf(-1));
                    Logger.error("PixelConnectionService", "PixelConnection - ex: " + ex.getMessage());
                }

                @Override public void onResponse(Call call, Response response) throws IOException {
                    try {
                        int code = response.code();
                        // Only a 2xx final status counts as success. Any other code is reported as
                        // a failure carrying that code.
                        if (code >= HttpURLConnection.HTTP_OK && code < 300) {
                            trackEvent("ANA Pixel Success", adUnitId, anaBid, String.valueOf(code));
                            Logger.debug("PixelConnectionService", "PixelConnection Success - url: " + call.request().url().toString() +
                                    " code: " + code);
                        } else {
                            trackEvent("ANA Pixel Failure", adUnitId, anaBid, String.valueOf(code));
                        }
                        Logger.debug("PixelConnectionService", "PixelConnection - url: " + call.request().url().toString() +
                                " code: " + code);
                    } finally {
                        // The body is closed in every case, even when tracking throws, so OkHttp
                        // can reuse or release the connection.
                        ResponseBody body = response.body();
                        if (body != null) {
                            body.close();
                        }
                    }
                }
            });
        }
    }

    private OkHttpClient getHttpClient() {
        if (httpClient == null) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // User-Agent stored in default shared preferences. When it is absent no interceptor is
            // added, and OkHttp sends its own User-Agent.
            final String userAgent = prefs.getString("ai.brireno.medialabads.user_agent", null);

            Logger.debug("PixelConnectionService", "Creating new OkHttpClient with UA: " + userAgent);
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS);

            if (userAgent != null) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header() replaces any existing User-Agent on every request sent through
                        // this client.
                        Request request = chain.request().newBuilder()
                                .header("User-Agent", userAgent)
                                .build();
                        return chain.proceed(request);
                    }
                });
            }

            httpClient = builder.build();
        }
        return httpClient;
    }

    /**
     * Always adds object_type ANA. Cohort, the bid's id, placement and domain, and debug (as
     * extra) are added only when present. extra_json comes from the optional pairs, skipping null
     * pairs. firePixels passes no pairs, so pixel events carry no extra_json.
     */
    @SafeVarargs
    private final void trackEvent(String event, String adUnitId, AnaBid anaBid, String debug, Pair<String, String>... properties) {

        JSONObject extra = null;
        if (properties != null && properties.length > 0) {
            extra = new JSONObject();
            try {
                for (Pair<String, String> pair : properties) {
                    if (pair == null) {
                        continue;
                    }
                    extra.put(pair.first, pair.second);
                }
            } catch (JSONException ex) {
                Logger.error("PixelConnectionService", ex.toString());
            }
        }

        List<Pair> pairs = new ArrayList<>();
        pairs.add(new Pair<>("object_type", "ANA"));

        if (adUnitId != null) {
            pairs.add(new Pair<>("cohort", adUnitId));
        }
        if (anaBid != null) {
            pairs.add(new Pair<>("object_id", anaBid.getBidId()));
            pairs.add(new Pair<>("placement_id", anaBid.getPlacementId()));
            pairs.add(new Pair<>("domain", anaBid.getDomain()));
        }
        if (debug != null) {
            pairs.add(new Pair<>("extra", debug));
        }
        if (extra != null) {
            pairs.add(new Pair<>("extra_json", extra.toString()));
        }

        Pair[] props = pairs.toArray(new Pair[pairs.size()]);
        EventTracker.getInstance().trackEventWeaverOnly(event, props);
    }
}
