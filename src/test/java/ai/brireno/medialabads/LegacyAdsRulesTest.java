/*
 * Robolectric tests of the legacy ad SDK's rules: configuration builder checks, size and server
 * name lookups, keyword building, the DFP loader's timeout path and the controller's load guard.
 * setUp starts the ads server through LegacyAds.start before every test and keeps it in server,
 * where the timeout test reads the invalidated bids. Tests call the SDK classes directly and use
 * await for asynchronous results, such as a tracked analytics event name or a bid delivered by
 * callback. Tests that need a bid first ask the Ana singleton for one and wait until its callback
 * fills an AtomicReference, then hand that bid to the loader or controller under test.
 */
package ai.brireno.medialabads;

import static ai.brireno.medialabads.LegacyAds.await;
import static ai.brireno.medialabads.LegacyAds.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ai.brireno.medialabads.BrireNoAdView.AdSize;
import ai.brireno.medialabads2.data.UserGender;
import stubs.servers.ads.AdsServer;

@RunWith(RobolectricTestRunner.class)
public class LegacyAdsRulesTest {

    /**
     * Robolectric's application, used as the Context for every builder, loader and controller
     * below.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private AdsServer server;

    @Before
    public void setUp() throws Exception {
        server = LegacyAds.start();
    }

    @Test
    public void configurationChecksItsArgumentsAndKeepsOneGeneratedUserId() throws Exception {
        // Both bad arguments fail in the Builder constructor itself, before build is ever reached:
        // an empty ad unit name and a null size.
        assertThrows(IllegalArgumentException.class, () -> new BrireNoConfiguration.Builder("", AdSize.BANNER));
        assertThrows(IllegalArgumentException.class, () -> new BrireNoConfiguration.Builder("feed-unit", null));

        // Two builders without setUserId get the same generated id, so build reuses the first
        // generated id instead of making a new one each time.
        String first = new BrireNoConfiguration.Builder("feed-unit", AdSize.BANNER).build(app).getUserId();
        String second = new BrireNoConfiguration.Builder("feed-unit", AdSize.BANNER).build(app).getUserId();
        assertEquals(first, second);
        // An explicit setUserId takes precedence over the generated id.
        assertEquals("u1", new BrireNoConfiguration.Builder("feed-unit", AdSize.BANNER).setUserId("u1").build(app).getUserId());

        // An ad unit name the loaded configuration does not contain leaves ANA unloaded and tracks
        // "Ad Unit Not Found" asynchronously, hence the await.
        BrireNoConfiguration unknown = new BrireNoConfiguration.Builder("no-such-unit", AdSize.BANNER).build(app);
        assertFalse(unknown.isAnaLoaded());
        await(() -> tracked("Ad Unit Not Found"));
    }

    @Test
    public void adSizeNamesMatchIgnoringCaseAndUnknownOnesFallBackToBanner() {
        // Size names match regardless of case ("320X50" gives BANNER), and an unrecognised size
        // such as "728x90" falls back to BANNER rather than failing; for the server enum, "NONE"
        // comes back as DFP.
        assertEquals(AdSize.BANNER, AdSize.fromString("320X50"));
        assertEquals(AdSize.MEDIUM_RECTANGLE, AdSize.fromString("medium_rectangle"));
        assertEquals(AdSize.BANNER, AdSize.fromString("728x90"));
        assertEquals(BrireNoConfiguration.AdServer.MOPUB, BrireNoConfiguration.AdServer.fromString("mopub"));
        assertEquals(BrireNoConfiguration.AdServer.DFP, BrireNoConfiguration.AdServer.fromString("NONE"));
    }

    @Test
    public void moPubKeywordsRejectBadCharactersAndMalformedPairs() throws Exception {
        MoPubKeywordHelper helper = new MoPubKeywordHelper();
        Map<String, String> targeting = new LinkedHashMap<>();
        targeting.put("section", "home");
        // Keywords are "key:value" pairs joined by commas, ad_unit_id first, then the targeting
        // entries in insertion order, which the LinkedHashMap preserves.
        assertEquals("ad_unit_id:u1,section:home", helper.buildBaseKeywords("u1", targeting));
        // A value containing '=' does not just drop that pair: the whole result becomes empty and
        // the invalid-chars event is tracked.
        targeting.put("q", "a=b");
        assertEquals("", helper.buildBaseKeywords("u1", targeting));
        await(() -> tracked("MoPub Keywords Invalid Chars"));

        // Gender comes first as a one-letter value, then age; OTHER adds no gender pair, and age 0
        // with NONE gives an empty string.
        assertEquals("m_gender:f,m_age:25", helper.buildUserDataKeywords(new UserData(25, UserGender.FEMALE)));
        assertEquals("m_age:40", helper.buildUserDataKeywords(new UserData(40, UserGender.OTHER)));
        assertEquals("", helper.buildUserDataKeywords(new UserData(0, UserGender.NONE)));

        // The bid id is appended as w_ana_bid_id, followed by each targeting entry of the bid.
        AnaBid bid = AnaBid.parse("{\"bid_id\":\"b1\",\"targeting\":{\"w_price\":\"1.5\"}}");
        assertEquals("ad_unit_id:u1,w_ana_bid_id:b1,w_price:1.5", helper.appendAnaBidKeywords("ad_unit_id:u1", bid));
        // With a null base the bid keywords stand alone, with no leading comma.
        assertEquals("w_ana_bid_id:b1,w_price:1.5", helper.appendAnaBidKeywords(null, bid));
        // A ':' inside a targeting value would break the key:value format, so the base comes back
        // unchanged and "MoPub Keywords Malformed" is tracked.
        AnaBid malformed = AnaBid.parse("{\"bid_id\":\"b2\",\"targeting\":{\"w_price\":\"1:5\"}}");
        assertEquals("ad_unit_id:u1", helper.appendAnaBidKeywords("ad_unit_id:u1", malformed));
        await(() -> tracked("MoPub Keywords Malformed"));
        // A null bid also leaves the base unchanged.
        assertEquals("ad_unit_id:u1", helper.appendAnaBidKeywords("ad_unit_id:u1", null));

        // Only entries with exactly one colon survive: "b" has none and "c:2:3" has two, so only a
        // and d reach the JSON.
        JSONObject json = helper.keywordsToJson("a:1,b,c:2:3,d:4");
        assertEquals("{\"a\":\"1\",\"d\":\"4\"}", json.toString());
    }

    @Test
    public void dfpTimeoutRendersTheBidDirectlyAndDropsTheLateAnswer() throws Exception {
        BrireNoConfiguration configuration = new BrireNoConfiguration.Builder("feed-unit", AdSize.BANNER).build(app);
        AtomicReference<AnaBid> bid = new AtomicReference<>();
        // Asks for a real bid through the same singleton that the loader later consults; the test
        // waits until the callback has stored it.
        Ana.getInstance().requestBid(app, configuration.getAdUnitName(), null, bid::set);
        await(() -> bid.get() != null);

        // Every listener callback adds one entry here, so the size counts callbacks and the type
        // shows which callback fired.
        List<Object> results = new ArrayList<>();
        DfpAdLoader loader = new DfpAdLoader(app, configuration);
        loader.load(bid.get(), null, new BrireNoAdLoader.AdLoaderListener() {
            @Override public void onAnaAdLoaded(AnaAdController controller) { results.add(controller); }
            @Override public void onMediationAdLoaded(View adView, JSONObject jsonData) { results.add(adView); }
            @Override public void onAdFailedToLoad(int errorCode, JSONObject jsonData) { results.add(errorCode); }
        });
        // Runs the timeout at once instead of waiting for the timer; with no mediation answer yet,
        // the loader renders the ANA bid itself.
        loader.timeoutRunnable.run();
        await(() -> !server.invalidatedBids().isEmpty());

        // Exactly one callback, onAnaAdLoaded: the late DFP answer is dropped, the server was told
        // the bid id is invalid, and Ana no longer holds that bid.
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof AnaAdController);
        assertTrue(server.invalidatedBids().get(0).contains(bid.get().getBidId()));
        assertNull(Ana.getInstance().getBid(configuration.getAdUnitName(), bid.get().getBidId()));
        await(() -> tracked("Mediation Ad Attempt Timed Out"));
        await(() -> tracked("ANA Bid Won"));
        loader.destroy();
    }

    @Test
    public void controllerRefusesALoadWhileOneIsRunning() throws Exception {
        BrireNoConfiguration configuration = new BrireNoConfiguration.Builder("feed-unit", AdSize.BANNER).build(app);
        List<Boolean> results = new ArrayList<>();
        // The listener records the success flag of each load result it is given.
        BrireNoAdController controller = new BrireNoAdController(app, configuration, (success, adView) -> results.add(success));
        // The first call starts a load. The second arrives while that load runs, is answered at
        // once with false, and leaves the first load running.
        controller.startRefreshTimer(false);
        controller.startRefreshTimer(false);
        assertEquals(1, results.size());
        assertFalse(results.get(0));
        assertTrue(controller.isLoading());

        // The first load reports later as the second result, and only then does isLoading turn
        // false.
        await(() -> results.size() == 2);
        assertFalse(controller.isLoading());
        controller.destroy();
    }

    /** A refreshed ad replaces one that was never attached to a container: the old one is destroyed. */
    @Test
    public void refreshDestroysTheOldAdThatWasNeverAttached() throws Exception {
        BrireNoConfiguration configuration = new BrireNoConfiguration.Builder("feed-unit", AdSize.BANNER).build(app);
        AtomicReference<AnaBid> bid = new AtomicReference<>();
        Ana.getInstance().requestBid(app, configuration.getAdUnitName(), null, bid::set);
        await(() -> bid.get() != null);
        BrireNoAdController controller = new BrireNoAdController(app, configuration, (success, adView) -> { });
        // The private listener that the controller gives its loader, read by reflection so the
        // test can deliver loaded ads to it directly.
        Field field = BrireNoAdController.class.getDeclaredField("loaderListener");
        field.setAccessible(true);
        BrireNoAdLoader.AdLoaderListener loaded = (BrireNoAdLoader.AdLoaderListener) field.get(controller);

        // Both controllers use the same bid; the first is never attached to a container before the
        // second replaces it.
        AnaAdController first = new AnaAdController(app, 320, 50, "feed", bid.get(), null, false, new AdRequestHelper(app));
        loaded.onAnaAdLoaded(first);
        loaded.onAnaAdLoaded(new AnaAdController(app, 320, 50, "feed", bid.get(), null, false, new AdRequestHelper(app)));
        // An empty view after the replacement is the sign that the first ad was destroyed.
        assertEquals(0, first.getView().getChildCount());
        controller.destroy();
    }
}
