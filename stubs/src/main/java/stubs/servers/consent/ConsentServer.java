// Stand-in for the consent (CMP) SDK's server (consent status fetch/set, the consent page and its redirect), on localhost.
package stubs.servers.consent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.servers.SdkHttp;

/**
 * Stands in for the consent (CMP) SDK's server (ai.brireno.medialabcmp; the host app passes its base
 * URL to BrireNoCmp.init), on localhost, with the consent records kept in memory per app and user id:
 * <ul>
 * <li>GET consent/{id}?app_id&amp;rs: the consent status, {shouldPrompt, ccuiUrl, consent,
 * requirementSet}. The requirement set is rs when given (0 none, 1 GDPR, 2 CCPA), else the server's
 * default; a GDPR user without a stored consent must be asked, and ccuiUrl is this server's consent
 * page.</li>
 * <li>POST consent/{id}?app_id, JSON body {consent: {tcfV1, tcfTs, usPrivacyString,
 * usPrivacyStringTs}}: stores the consent when tcfV1 is a TCF v1 string (202), else 400.</li>
 * <li>GET ccui?id&amp;app_id: the consent page. Its two choices lead to the SDK's redirect,
 * consent://privacy.media-lab.ai/?d= carrying the chosen consent as that JSON (all purposes and
 * vendors allowed, or none).</li>
 * </ul>
 */
public final class ConsentServer implements AutoCloseable {
    public static final int CMP_ID = 7;
    public static final int CMP_VERSION = 1;
    public static final int VENDOR_LIST_VERSION = 180;
    public static final int MAX_VENDOR_ID = 12;

    private final HttpServer server;
    private final Map<String, JsonObject> consents = new ConcurrentHashMap<>();
    private volatile int defaultRequirementSet = 1;

    private ConsentServer(int port) throws IOException {
        server = SdkHttp.bind(port);
        server.createContext("/consent/", this::consent);
        server.createContext("/ccui", this::page);
        server.start();
    }

    /** Starts a server on localhost; port 0 picks a free port. */
    public static ConsentServer start(int port) throws IOException {
        return new ConsentServer(port);
    }

    private static ConsentServer shared;

    /** One server per class loader (per test sandbox), started on first use. */
    public static synchronized ConsentServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    /** The base URL to give BrireNoCmp.init. */
    public String baseUrl() {
        return SdkHttp.baseUrl(server) + "/";
    }

    /** Requirement set for requests without rs (the user's region): 0 none, 1 GDPR, 2 CCPA. */
    public void setDefaultRequirementSet(int requirementSet) {
        defaultRequirementSet = requirementSet;
    }

    /** The stored consent string of a user, or null. */
    public String storedConsentString(String appId, String id) {
        JsonObject consent = consents.get(appId + "/" + id);
        return consent == null ? null : consent.get("tcfV1").getAsString();
    }

    private void consent(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/consent/".length());
        Map<String, String> query = SdkHttp.query(exchange);
        String key = query.get("app_id") + "/" + id;
        if (id.isEmpty()) {
            SdkHttp.reply(exchange, 404, null, null);
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject consent;
            try {
                consent = JsonParser.parseString(SdkHttp.body(exchange)).getAsJsonObject().getAsJsonObject("consent");
            } catch (RuntimeException e) {
                consent = null;
            }
            if (consent == null || !consent.has("tcfV1") || ConsentStrings.version(consent.get("tcfV1").getAsString()) != 1) {
                SdkHttp.reply(exchange, 400, null, null);
                return;
            }
            consents.put(key, consent);
            SdkHttp.reply(exchange, 202, null, null);
            return;
        }
        int requirementSet = defaultRequirementSet;
        try {
            if (query.get("rs") != null) {
                requirementSet = Integer.parseInt(query.get("rs"));
            }
        } catch (NumberFormatException e) {
            SdkHttp.reply(exchange, 400, null, null);
            return;
        }
        JsonObject stored = consents.get(key);
        JsonObject reply = new JsonObject();
        reply.addProperty("shouldPrompt", requirementSet == 1 && stored == null);
        reply.addProperty("ccuiUrl", SdkHttp.baseUrl(server) + "/ccui?id=" + encode(id) + "&app_id=" + encode(query.get("app_id")));
        reply.add("consent", stored);
        reply.addProperty("requirementSet", requirementSet);
        SdkHttp.json(exchange, 200, reply.toString());
    }

    private void page(HttpExchange exchange) throws IOException {
        Set<Integer> everything = new HashSet<>();
        for (int i = 1; i <= MAX_VENDOR_ID; i++) {
            everything.add(i);
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy choices</title></head><body>"
                + "<h1>We value your privacy</h1>"
                + "<p>We and our " + MAX_VENDOR_ID + " partners store and read information on your device"
                + " to show personalised ads and measure them.</p>"
                + "<a id=\"accept\" href=\"" + redirect(everything, everything) + "\">Accept all</a> "
                + "<a id=\"reject\" href=\"" + redirect(Collections.emptySet(), Collections.emptySet()) + "\">Reject all</a>"
                + "</body></html>";
        SdkHttp.reply(exchange, 200, "text/html; charset=utf-8", html);
    }

    private static String redirect(Set<Integer> purposes, Set<Integer> vendors) {
        long now = System.currentTimeMillis();
        Set<Integer> allowedPurposes = new HashSet<>();
        for (int purpose : purposes) {
            if (purpose <= 5) {
                allowedPurposes.add(purpose);
            }
        }
        JsonObject consent = new JsonObject();
        consent.addProperty("tcfV1", ConsentStrings.encode(now, CMP_ID, CMP_VERSION, VENDOR_LIST_VERSION,
                allowedPurposes, MAX_VENDOR_ID, vendors, false, false));
        consent.addProperty("tcfTs", now);
        consent.addProperty("usPrivacyString", "1---");
        consent.addProperty("usPrivacyStringTs", now);
        JsonObject data = new JsonObject();
        data.add("consent", consent);
        return "consent://privacy.media-lab.ai/?d=" + encode(data.toString());
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
