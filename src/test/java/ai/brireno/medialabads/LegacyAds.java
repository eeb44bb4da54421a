/*
 * Test helper that points the older ads SDK and EventTracker at local stub servers and records
 * every tracked event as a string. It also waits on the Robolectric main looper until a condition
 * holds. start() sets up the servers, preferences and listener before Ana is initialized, and
 * returns only once Ana reports that it is ready.
 */
package ai.brireno.medialabads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import sh.whisper.eventtracker.EventTracker;
import stubs.servers.ads.AdsServer;
import stubs.servers.analytics.AnalyticsServer;
import stubs.servers.auth.AuthServer;

/**
 * Shared by the tests of the older ads SDK: the ads server stand-in that Ana reaches through its
 * base URL preference, the events tracked through EventTracker, and waiting on the main looper.
 */
final class LegacyAds {

    /** Event names and properties, in the order tracked. */
    static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A single listener instance lets start() remove it before adding it again, so running start()
     * several times never records an event twice.
     */
    private static final EventTracker.EventListener recorder = new EventTracker.EventListener() {
        @Override
        public void onEvent(String event, JSONObject properties) {
            events.add(event + " " + properties);
        }
    };

    /**
     * These are static and created only on the first start(), so every later test in the same JVM
     * reuses the same stub servers.
     */
    private static AuthServer auth;
    private static AnalyticsServer uploads;

    private LegacyAds() {
    }

    /** Points Ana at the stand-in, records the events, and initializes Ana with "feed-unit". */
    static AdsServer start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AdsServer server = AdsServer.shared();
        if (auth == null) {
            // The stub auth server is built from two string resources joined together.
            auth = AuthServer.shared(app.getString(sh.whisper.R.string.brireno_c1) + app.getString(sh.whisper.R.string.brireno_c2));
            uploads = AnalyticsServer.start(0);
        }
        // EventTracker starts an auth session and uploads its events: both go to their stand-ins.
        java.lang.reflect.Field uploadUrl = Class.forName("sh.whisper.eventtracker.EventUploader").getField("BASE_URL");
        uploadUrl.setAccessible(true);
        uploadUrl.set(null, uploads.baseUrl() + "/");
        // commit() writes synchronously, so the URLs are already stored when Ana and EventTracker
        // read them during init.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Ana.PREF_BASE_URL, server.baseUrl())
                .putString("ai.brireno.medialabauth.base_url", auth.baseUrl() + "/").commit();
        EventTracker.getInstance().init(app);
        EventTracker.getInstance().removeEventListener(recorder);
        EventTracker.getInstance().addEventListener(recorder);
        // Events left over from earlier tests, or from init, are cleared before Ana starts, so
        // Ana's own initialization events are still recorded.
        events.clear();
        Ana.getInstance().initialize(app, new BrireNoConfiguration.Builder("feed-unit", BrireNoAdView.AdSize.BANNER).build(app));
        await(() -> Ana.getInstance().isInitialized());
        return server;
    }

    static boolean tracked(String prefix) {
        // A synchronized list still needs its lock held for iteration, or a concurrent add could
        // throw during the loop.
        synchronized (events) {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // This waits at most 250 rounds of about 20 ms, roughly five seconds, running any posted
        // main-thread work on each round.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs any callbacks posted on the final round before the assertion checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
