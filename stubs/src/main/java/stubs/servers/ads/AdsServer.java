package stubs.servers.ads;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.servers.SdkHttp;

/**
 * Stands in for the ads SDK's server (ai.brireno.medialabads2, production host
 * apps.adplatform.example), on localhost. Plain: it answers what the SDK asks so that the SDK runs.
 * <ul>
 * <li>GET apps/verify: the app's ad units ({@code feed}: ANA banner, medium rectangle;
 * {@code singleton}: the shared banner's, 320x50; {@code interstitial}), the feature flags, the
 * creative base URL, a cookie-sync URL (/sync), the Amazon APS partner key and a
 * device-validation nonce.</li>
 * <li>POST ana/bids/request/: one HTML bid for the ad unit, of the unit's size, expiring after
 * {@link #BID_TTL_MILLIS}.</li>
 * <li>POST ana/bids/invalidate/, GET hertz/impression: recorded.</li>
 * <li>POST apps/validate: accepted when the nonce is the one last handed out; answers a new one.</li>
 * <li>GET apps/selmemex: an identity envelope for the identifier.</li>
 * </ul>
 * Every call needs the ana-api-key header and the app_id query parameter the SDK sends (else 401).
 * The SDK reaches this server through its environment setting: the default-preferences key
 * ai.brireno.settings.ENVIRONMENT_URL set to {@link #baseUrl()}.
 */
public final class AdsServer implements AutoCloseable {
    public static final long BID_TTL_MILLIS = 5 * 60 * 1000L;

    private final HttpServer server;
    /** Each request's path with its headers, in order. */
    private final List<Map.Entry<String, Headers>> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> impressions = Collections.synchronizedList(new ArrayList<>());
    private final List<String> invalidatedBids = Collections.synchronizedList(new ArrayList<>());
    private volatile String nonce = UUID.randomUUID().toString();
    private volatile boolean redirectBlocking = true;

    private AdsServer(int port) throws IOException {
        server = SdkHttp.bind(port);
        server.createContext("/apps/verify", checked(this::verify));
        server.createContext("/apps/validate", checked(this::validate));
        server.createContext("/apps/selmemex", checked(this::selmemex));
        server.createContext("/ana/bids/request", checked(this::bids));
        server.createContext("/ana/bids/invalidate", checked(this::invalidate));
        server.createContext("/hertz/impression", checked(this::impression));
        server.createContext("/sync", exchange -> SdkHttp.reply(exchange, 200, "text/html", "<html></html>"));
        server.start();
    }

    /** Starts a server on localhost; port 0 picks a free port. */
    public static AdsServer start(int port) throws IOException {
        return new AdsServer(port);
    }

    private static AdsServer shared;

    /** One server per class loader (per test sandbox), started on first use. */
    public static synchronized AdsServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    /** Base URL with a trailing slash, as the SDK's Retrofit client needs it. */
    public String baseUrl() {
        return SdkHttp.baseUrl(server) + "/";
    }

    /** The paths asked so far, in order. */
    public List<String> requests() {
        List<String> paths = new ArrayList<>();
        synchronized (requests) {
            requests.forEach(request -> paths.add(request.getKey()));
        }
        return paths;
    }

    /** The headers of each request to the path so far, in order. */
    public List<Headers> requestHeaders(String path) {
        List<Headers> found = new ArrayList<>();
        synchronized (requests) {
            requests.forEach(request -> { if (request.getKey().equals(path)) found.add(request.getValue()); });
        }
        return found;
    }

    public List<String> impressions() {
        return new ArrayList<>(impressions);
    }

    public List<String> invalidatedBids() {
        return new ArrayList<>(invalidatedBids);
    }

    /** Whether apps/verify turns the redirect blocker on (feature redirect_blocker_package_list). */
    public void setRedirectBlocking(boolean enabled) {
        redirectBlocking = enabled;
    }

    private HttpHandler checked(HttpHandler handler) {
        return exchange -> {
            requests.add(Map.entry(exchange.getRequestURI().getPath(), exchange.getRequestHeaders()));
            String apiKey = exchange.getRequestHeaders().getFirst("ana-api-key");
            // The stub checks only that the key header is non-empty and that app_id is present;
            // any value passes, and no key or app is looked up.
            if (apiKey == null || apiKey.isEmpty() || !SdkHttp.query(exchange).containsKey("app_id")) {
                SdkHttp.json(exchange, 401, "{\"error\":\"missing api key or app id\"}");
                return;
            }
            handler.handle(exchange);
        };
    }

    private void verify(HttpExchange exchange) throws IOException {
        if (!SdkHttp.query(exchange).containsKey("uid")) {
            SdkHttp.json(exchange, 400, "{\"error\":\"uid required\"}");
            return;
        }
        JsonObject units = new JsonObject();
        units.add("feed", adUnit("feed-unit", "NONE", "300x250", 30000, 1));
        // The shared banner loads its own ad when it is first created: nothing is preloaded for it.
        units.add("singleton", adUnit("singleton-unit", "NONE", "320x50", 30000, 0));
        units.add("interstitial", adUnit("interstitial-unit", "NONE", "interstitial", 0, 1));

        JsonObject blocker = new JsonObject();
        blocker.addProperty("name", "redirect_blocker_package_list");
        blocker.addProperty("enabled", redirectBlocking);
        blocker.addProperty("value_string", "com.applovin,com.google.android.gms.ads");
        JsonArray features = new JsonArray();
        features.add(blocker);

        JsonObject validation = new JsonObject();
        validation.addProperty("nonce", nonce);
        validation.addProperty("ttl_ms", 3600000L);

        JsonObject body = new JsonObject();
        body.addProperty("base_url", SdkHttp.baseUrl(server) + "/creatives/");
        body.addProperty("viewed_wait_time", 1000L);
        JsonArray syncUrls = new JsonArray();
        syncUrls.add(SdkHttp.baseUrl(server) + "/sync");
        body.add("sync_urls", syncUrls);
        body.add("ad_units", units);
        body.addProperty("accept_third_party_cookies", false);
        JsonObject amazon = new JsonObject();
        amazon.addProperty("id", "aps-app-key");
        JsonObject partners = new JsonObject();
        partners.add("amazon", amazon);
        body.add("sdk_partner_configs", partners);
        body.add("validation", validation);
        body.add("features", features);
        SdkHttp.json(exchange, 200, body.toString());
    }

    private static JsonObject adUnit(String id, String adServer, String size, long refreshMs, int preloadCount) {
        JsonObject unit = new JsonObject();
        unit.addProperty("id", id);
        unit.addProperty("ad_server", adServer);
        unit.addProperty("ad_server_id", "");
        JsonArray sizes = new JsonArray();
        sizes.add(size);
        unit.add("sizes", sizes);
        unit.addProperty("refresh_interval_ms", refreshMs);
        unit.addProperty("minimum_refresh_interval_ms", refreshMs);
        // The SDK makes an interstitial component for an interstitial unit, a banner one otherwise.
        unit.addProperty("impression_type", "interstitial".equals(size) ? "interstitial" : "banner");
        unit.addProperty("preload_count", preloadCount);
        return unit;
    }

    private void validate(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(SdkHttp.body(exchange)).getAsJsonObject();
        // Only the nonce and the presence of a jws field are checked; the signature in jws is
        // never verified, as a real device-validation service would do.
        if (!body.has("jws") || !body.has("nonce") || !nonce.equals(body.get("nonce").getAsString())) {
            SdkHttp.json(exchange, 400, "{\"error\":\"invalid nonce\"}");
            return;
        }
        nonce = UUID.randomUUID().toString();
        JsonObject validation = new JsonObject();
        validation.addProperty("nonce", nonce);
        validation.addProperty("ttl_ms", 3600000L);
        JsonObject reply = new JsonObject();
        reply.add("validation", validation);
        SdkHttp.json(exchange, 200, reply.toString());
    }

    private void selmemex(HttpExchange exchange) throws IOException {
        Map<String, String> query = SdkHttp.query(exchange);
        String identifier = query.get("identifier");
        if (identifier == null || identifier.isEmpty()) {
            SdkHttp.json(exchange, 400, "{\"error\":\"identifier required\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        // The envelope is derived from the identifier's hashCode rather than issued by an identity
        // service, so one identifier always gets the same envelope and ttd_uid here.
        reply.addProperty("envelope", "env-" + Integer.toHexString(identifier.hashCode()));
        reply.addProperty("ttd_uid", UUID.nameUUIDFromBytes(identifier.getBytes()).toString());
        reply.addProperty("issued_ttl", 86400L);
        reply.addProperty("refresh_ttl", 3600L);
        SdkHttp.json(exchange, 200, reply.toString());
    }

    private void bids(HttpExchange exchange) throws IOException {
        Map<String, String> query = SdkHttp.query(exchange);
        String uid = query.getOrDefault("uid", "");
        JsonObject request = JsonParser.parseString(SdkHttp.body(exchange)).getAsJsonObject();
        String adUnitId = request.has("ad_unit") ? request.get("ad_unit").getAsString() : "feed-unit";
        long now = System.currentTimeMillis();

        JsonObject bid = new JsonObject();
        bid.addProperty("bid_id", UUID.randomUUID().toString());
        bid.addProperty("ad_unit_id", adUnitId);
        bid.addProperty("uid", uid);
        // No auction runs: every request gets one fixed HTML bid worth 100, and nothing in the
        // request body but ad_unit is read.
        bid.addProperty("value", 100);
        bid.addProperty("creative_type", "html");
        bid.addProperty("creative", "<html><body><div id=\"ad\">Ad</div></body></html>");
        bid.addProperty("expires", now + BID_TTL_MILLIS);
        bid.addProperty("received", now);
        boolean singleton = "singleton-unit".equals(adUnitId);
        // Only two sizes exist: the singleton unit gets 320x50 and every other unit, the
        // interstitial one included, gets 300x250.
        bid.addProperty("width", singleton ? 320 : 300);
        bid.addProperty("height", singleton ? 50 : 250);
        bid.addProperty("bidder_name", "ANA");
        bid.addProperty("placement_id", adUnitId);
        bid.add("impression_pixels", new JsonArray());
        bid.add("view_pixels", new JsonArray());
        bid.add("click_pixels", new JsonArray());
        JsonArray bids = new JsonArray();
        bids.add(bid);

        JsonObject reply = new JsonObject();
        reply.add("bids", bids);
        reply.addProperty("action", "render");
        SdkHttp.json(exchange, 200, reply.toString());
    }

    private void invalidate(HttpExchange exchange) throws IOException {
        invalidatedBids.add(SdkHttp.body(exchange));
        SdkHttp.reply(exchange, 200, null, null);
    }

    private void impression(HttpExchange exchange) throws IOException {
        Map<String, String> query = SdkHttp.query(exchange);
        impressions.add(query.get("ad_unit_id") + ":" + query.get("bid_id"));
        SdkHttp.reply(exchange, 200, null, null);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
