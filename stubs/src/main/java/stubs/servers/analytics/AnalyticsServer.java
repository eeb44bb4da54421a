// Stand-in for the analytics SDK's collection server (data.media-lab.ai: POST /track, POST /heartbeat), on localhost.
package stubs.servers.analytics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.servers.SdkHttp;

/**
 * Stands in for the analytics SDK's collection server (ai.brireno.medialabanalytics, production host
 * data.media-lab.ai), on localhost. It takes what the SDK posts and keeps it in memory:
 * <ul>
 * <li>POST /track?uid= with form field data = Base64 of a JSON array of {event, properties}: each
 * event is stored under the uid; a body that is not such an array gets 400.</li>
 * <li>POST /heartbeat?uid= with form field data = Base64 of one {event: "heartbeat", properties}:
 * stored, answered with {back_off_seconds}, the delay the client must wait before the next one.</li>
 * </ul>
 * Both need the lib_version header the SDK sends. The SDK reaches this server through the
 * default-preferences key ai.brireno.medialabanalytics.base_url set to {@link #baseUrl()}.
 */
public final class AnalyticsServer implements AutoCloseable {
    private final HttpServer server;
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> heartbeats = new ArrayList<>();
    private volatile int backOffSeconds = 20;

    private AnalyticsServer(int port) throws IOException {
        server = SdkHttp.bind(port);
        server.createContext("/track", exchange -> handle(exchange, true));
        server.createContext("/heartbeat", exchange -> handle(exchange, false));
        server.start();
    }

    /** Starts a server on localhost; port 0 picks a free port. */
    public static AnalyticsServer start(int port) throws IOException {
        return new AnalyticsServer(port);
    }

    private static AnalyticsServer shared;

    /** One server per class loader (per test sandbox), started on first use. */
    public static synchronized AnalyticsServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    public String baseUrl() {
        return SdkHttp.baseUrl(server);
    }

    /** The delay, in seconds, that heartbeat replies ask for from now on. */
    public void setBackOffSeconds(int seconds) {
        backOffSeconds = seconds;
    }

    /** Events received for a uid, oldest first; each is {event, properties} with "uid" added. */
    public synchronized List<JsonObject> events(String uid) {
        return byUid(events, uid);
    }

    /** Heartbeats received for a uid, oldest first. */
    public synchronized List<JsonObject> heartbeats(String uid) {
        return byUid(heartbeats, uid);
    }

    private static List<JsonObject> byUid(List<JsonObject> all, String uid) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : all) {
            if (uid.equals(item.get("uid").getAsString())) {
                result.add(item);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange, boolean track) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            SdkHttp.reply(exchange, 405, null, null);
            return;
        }
        Map<String, String> params = SdkHttp.params(exchange);
        String uid = params.get("uid");
        String data = params.get("data");
        if (exchange.getRequestHeaders().getFirst("lib_version") == null || uid == null || uid.isEmpty() || data == null) {
            SdkHttp.reply(exchange, 400, null, null);
            return;
        }
        JsonElement payload;
        try {
            payload = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            SdkHttp.reply(exchange, 400, null, null);
            return;
        }
        if (track) {
            if (!payload.isJsonArray() || !allEvents(payload.getAsJsonArray())) {
                SdkHttp.reply(exchange, 400, null, null);
                return;
            }
            synchronized (this) {
                for (JsonElement event : payload.getAsJsonArray()) {
                    JsonObject stored = event.getAsJsonObject().deepCopy();
                    stored.addProperty("uid", uid);
                    // Events are kept in memory for the server's lifetime and never expire or
                    // leave it.
                    events.add(stored);
                }
            }
            SdkHttp.reply(exchange, 200, null, null);
        } else {
            if (!isEvent(payload) || !"heartbeat".equals(payload.getAsJsonObject().get("event").getAsString())) {
                SdkHttp.reply(exchange, 400, null, null);
                return;
            }
            JsonObject stored = payload.getAsJsonObject().deepCopy();
            stored.addProperty("uid", uid);
            synchronized (this) {
                heartbeats.add(stored);
            }
            JsonObject reply = new JsonObject();
            // The back-off is whatever setBackOffSeconds last set, 20 by default, not a value
            // worked out from traffic.
            reply.addProperty("back_off_seconds", backOffSeconds);
            SdkHttp.json(exchange, 200, reply.toString());
        }
    }

    private static boolean allEvents(JsonArray array) {
        for (JsonElement element : array) {
            if (!isEvent(element)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isEvent(JsonElement element) {
        if (!element.isJsonObject()) {
            return false;
        }
        JsonObject object = element.getAsJsonObject();
        return object.has("event") && object.get("event").isJsonPrimitive()
                && object.has("properties") && object.get("properties").isJsonObject();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
