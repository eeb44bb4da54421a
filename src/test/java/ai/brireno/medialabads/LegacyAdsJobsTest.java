/*
 * Drives the older ads SDK's jobs under Robolectric against the ads server that LegacyAds.start()
 * returns: a configured banner load through DFP, the DFP and MoPub custom events rendering a held
 * bid, the creative WebView's click rule, a truncated bid answer, and PixelService firing pixels.
 * Results arrive on other threads, so each test gathers callbacks into lists, atomics or the
 * listener classes at the end, then polls with LegacyAds.await, while tracked() checks that a
 * named analytics event was recorded. requestBid is the shared step that fetches a live bid whose
 * id the custom-event tests pass on in their extras. Two tests answer on their own loopback
 * HttpServer on a free port instead.
 */
package ai.brireno.medialabads;

import static ai.brireno.medialabads.LegacyAds.await;
import static ai.brireno.medialabads.LegacyAds.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;

import stubs.servers.ads.AdsServer;

/**
 * The jobs of the older ads SDK against the ads server stand-in: a banner set up with
 * BrireNoConfiguration, the DFP and MoPub custom events serving a held ANA bid, and PixelService.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyAdsJobsTest {

    /**
     * Robolectric's application context, passed to every SDK call below.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private AdsServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so server.requests() is read from the server returned here.
        server = LegacyAds.start();
    }

    /** Example: the banner takes its ad unit from Ana, gets a bid, and asks DFP (no fill from the stand-in). */
    @Test
    public void bannerLoadsWithABidThroughDfp() throws Exception {
        List<Boolean> results = new ArrayList<>();
        // The builder is given "feed-unit" and BANNER, but the asserts below show that build()
        // takes the unit name, size and refresh interval from Ana's config for that unit.
        BrireNoConfiguration configuration = new BrireNoConfiguration.Builder("feed-unit", BrireNoAdView.AdSize.BANNER)
                .setBannerAdListener(results::add)
                .setCustomTargeting(new HashMap<>(Map.of("section", "home")))
                .build(app);
        BrireNoAdView adView = new BrireNoAdView(app);
        adView.initialize(configuration);
        adView.loadAd(false);
        // The listener adds one Boolean per finished load; the load runs off the test thread, so
        // the test polls until the first one arrives.
        await(() -> !results.isEmpty());

        assertEquals("feed", configuration.getAdUnitName());
        assertEquals(BrireNoAdView.AdSize.MEDIUM_RECTANGLE, configuration.getAdSize());
        assertEquals(30, configuration.getRefreshIntervalSeconds());
        // The bid request path must have been hit, proving a bid was fetched before DFP was asked.
        assertTrue(server.requests().contains("/ana/bids/request/"));
        // false although a bid came back: DFP gave no fill, so the banner reports failure.
        assertFalse(results.get(0));
        // Tracked events are recorded asynchronously, so they are awaited rather than asserted at
        // once.
        await(() -> tracked("ANA No Ad Loaded After Bid"));
        await(() -> tracked("Ad Attempt Failed"));
        // After the failed attempt the view must have left its loading state.
        assertFalse(adView.isLoading());
        adView.destroy();
    }

    @Test
    public void dfpCustomEventServesAHeldBidOnce() throws Exception {
        AnaBid bid = requestBid();
        Bundle extras = new Bundle();
        extras.putString("ad_unit_id", "feed");
        // The custom event finds the held bid by the ad unit name and bid id carried in these
        // extras.
        extras.putString("bid_id", bid.getBidId());

        DfpListener first = new DfpListener();
        // The view is asserted right after the call with no await, so the event must call
        // onAdLoaded before returning.
        new AnaCustomEventBannerDfp().requestBannerAd(app, first, null, AdSize.BANNER, null, extras);
        assertTrue(first.view instanceof AnaAdView);
        // Serving the bid takes it out of Ana's held bids, so the same id now finds nothing.
        assertNull(Ana.getInstance().getBid("feed", bid.getBidId()));

        DfpListener second = new DfpListener();
        new AnaCustomEventBannerDfp().requestBannerAd(app, second, null, AdSize.BANNER, null, extras);
        assertNull(second.view);
        // A second request for the already-served bid gets no view and error code 0, and an error
        // event is tracked.
        assertEquals(Integer.valueOf(0), second.error);
        await(() -> tracked("ANA Custom Event Error"));

        DfpListener noExtras = new DfpListener();
        // Null extras also end in error code 0 rather than an exception.
        new AnaCustomEventBannerDfp().requestBannerAd(app, noExtras, null, AdSize.BANNER, null, null);
        assertEquals(Integer.valueOf(0), noExtras.error);
    }

    @Test
    public void moPubCustomEventServesABidSizedByItsExtrasAndCountsOneImpression() throws Exception {
        AnaBid bid = requestBid();
        Map<String, Object> extras = new HashMap<>();
        extras.put("ad_unit_id", "feed");
        extras.put("bid_id", bid.getBidId());
        // Width and height are given in pixels and become the banner's layout params, 320 by 50.
        extras.put("width_px", 320);
        extras.put("height_px", 50);

        MoPubListener listener = new MoPubListener();
        new AnaCustomEventBannerMoPub().loadBanner(app, listener, extras, new HashMap<String, String>());
        assertNotNull(listener.view);
        assertEquals(320, listener.view.getLayoutParams().width);
        assertEquals(50, listener.view.getLayoutParams().height);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner is attached, detached by swapping in a plain View, then attached again; the
        // count stays at 1, so reattaching must not report a second impression.
        activity.setContentView(listener.view);
        activity.setContentView(new View(activity));
        activity.setContentView(listener.view);
        assertEquals(1, listener.impressions);

        // A missing size extra is an exception, reported to MoPub as an internal error.
        extras.remove("width_px");
        MoPubListener failing = new MoPubListener();
        new AnaCustomEventBannerMoPub().loadBanner(app, failing, extras, new HashMap<String, String>());
        assertEquals(MoPubErrorCode.INTERNAL_ERROR, failing.error);
        // The exception event is tracked off the test thread, hence the await.
        await(() -> tracked("ANA Custom Event Exception"));
    }

    /** A creative that navigates by itself opens nothing; a link the user taps opens the browser. */
    @Test
    public void creativeOpensTheBrowserOnlyForATap() throws Exception {
        // A controller for a 320 by 50 banner of "feed" showing a freshly fetched bid; its WebView
        // is the first child of its view.
        AnaAdController controller = new AnaAdController(app, 320, 50, "feed", requestBid(), null, false, new AdRequestHelper(app));
        WebView webView = (WebView) controller.getView().getChildAt(0);
        // The shadow exposes the WebViewClient the controller installed on that WebView.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A navigation without a gesture returns false, so the WebView loads it itself, and no
        // activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, navigation("https://example.com/auto", false)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A tapped link returns true and starts an activity whose data is the tapped URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, navigation("https://example.com/land", true)));
        assertEquals("https://example.com/land", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        controller.destroy();
    }

    /** A bid answer cut off mid-body still reaches the caller, as no bid. */
    @Test
    public void bidAnswerCutOffReachesTheCallerAsNoBid() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cut.createContext("/", exchange -> {
            // The headers promise 100 bytes but only the 9-byte start of a JSON object is written
            // before closing, so the client reads a cut-off body.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("{\"bids\":[".getBytes());
            exchange.close();
        });
        cut.start();
        // Ana is reached through getInstance(), so its private baseUrl is swapped by reflection to
        // point at this server; the finally block restores it so later tests reach the usual
        // server.
        Field baseUrl = Ana.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        Object own = baseUrl.get(Ana.getInstance());
        baseUrl.set(Ana.getInstance(), HttpUrl.get("http://localhost:" + cut.getAddress().getPort() + "/"));
        try {
            AtomicBoolean answered = new AtomicBoolean();
            // answered becomes true only if the callback gets null; any bid sets it false and the
            // await below never completes.
            Ana.getInstance().requestBid(app, "feed", null, bid -> answered.set(bid == null));
            await(answered::get);
        } finally {
            baseUrl.set(Ana.getInstance(), own);
            cut.stop(0);
        }
    }

    /**
     * Builds a main-frame GET request; hasGesture is the given flag and isRedirect its inverse, so
     * a navigation without a tap looks like a redirect.
     */
    private static WebResourceRequest navigation(String url, boolean gesture) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return !gesture; }
            @Override public boolean hasGesture() { return gesture; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void pixelServiceFiresEachUrlWithTheStoredUserAgent() throws Exception {
        // commit() writes synchronously, so the agent is in place before PixelService reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AdRequestHelper.PREF_USER_AGENT, "legacy-test-agent").commit();
        AtomicReference<String> agent = new AtomicReference<>();
        HttpServer pixels = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only /seen has a handler, so /missing gets the HttpServer's default 404.
        pixels.createContext("/seen", exchange -> {
            agent.set(exchange.getRequestHeaders().getFirst("User-Agent"));
            // A length of -1 sends 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        pixels.start();
        try {
            String base = "http://localhost:" + pixels.getAddress().getPort();
            AnaBid bid = AnaBid.parse("{\"bid_id\":\"b1\",\"placement_id\":\"p1\"}");
            Intent intent = new Intent("ai.brireno.medialabads.action.PIXEL")
                    .putExtra("ai.brireno.medialabads.extra.URLS", new String[]{base + "/seen", "", base + "/missing"})
                    .putExtra("ai.brireno.medialabads.extra.BID", bid.serialize())
                    .putExtra("ai.brireno.medialabads.extra.AD_UNIT_ID", "feed");
            // Calls the service's work method directly with the intent rather than enqueuing it.
            Robolectric.setupService(PixelService.class).onHandleWork(intent);

            await(() -> tracked("ANA Pixel Success") && tracked("ANA Pixel Failure"));
            assertEquals("legacy-test-agent", agent.get());
            // The success event must carry the 204 status as extra and the bid id b1 as object_id;
            // the failure event carries 404.
            assertTrue(LegacyAds.events.stream().anyMatch(e -> e.startsWith("ANA Pixel Success") && e.contains("\"extra\":\"204\"") && e.contains("\"object_id\":\"b1\"")));
            assertTrue(LegacyAds.events.stream().anyMatch(e -> e.startsWith("ANA Pixel Failure") && e.contains("\"extra\":\"404\"")));
        } finally {
            pixels.stop(0);
        }
    }

    /**
     * Asks Ana for a bid for "feed", polls until the callback has handed one over, and checks that
     * the server saw the bid request.
     */
    private AnaBid requestBid() throws Exception {
        AtomicReference<AnaBid> bid = new AtomicReference<>();
        Ana.getInstance().requestBid(app, "feed", null, bid::set);
        await(() -> bid.get() != null);
        assertTrue(server.requests().contains("/ana/bids/request/"));
        return bid.get();
    }

    /**
     * Keeps the loaded view and the failure code; error is an Integer so null means no failure was
     * reported.
     */
    private static final class DfpListener implements CustomEventBannerListener {
        View view;
        Integer error;

        @Override public void onAdLoaded(View view) { this.view = view; }
        @Override public void onAdFailedToLoad(int errorCode) { error = errorCode; }
        @Override public void onAdOpened() { }
        @Override public void onAdClicked() { }
        @Override public void onAdClosed() { }
        @Override public void onAdLeftApplication() { }
    }

    /**
     * Counts impressions so a test can tell one impression from a repeated one after reattaching.
     */
    private static final class MoPubListener implements com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener {
        View view;
        MoPubErrorCode error;
        int impressions;

        @Override public void onBannerLoaded(View bannerView) { view = bannerView; }
        @Override public void onBannerFailed(MoPubErrorCode errorCode) { error = errorCode; }
        @Override public void onBannerClicked() { }
        @Override public void onBannerImpression() { impressions++; }
        @Override public void onBannerExpanded() { }
        @Override public void onBannerCollapsed() { }
        @Override public void onLeaveApplication() { }
    }
}
