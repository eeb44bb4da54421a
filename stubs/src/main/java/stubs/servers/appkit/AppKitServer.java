package stubs.servers.appkit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stands in for the content kit's server (com.drarino.appkit; EmKitEnvironment's API URL and the
 * asset CDN of EmAsset), on localhost with the JDK http server and an in-memory store:
 * <ul>
 * <li>POST /v2/streams/{kconf|klog|plaset2b|devapp}/_pull answers the topics published on that
 * stream (plaset-reset, kconf-reset ...) with the stream's id and psx (its content version);</li>
 * <li>POST /v2/streams/{type}/_push appends the pushed topic tables (a header row, then data rows)
 * to the stream's event log;</li>
 * <li>GET /cxp/{shard}/{file} serves a stored asset (the shard is the file's first 3 characters).</li>
 * </ul>
 * Requests must name the kit (kit.id), the device (identity.drarino_device_id) and the stream of
 * their path; errors answer {"status":"error","data":message} as the kit's ApiError reads them.
 * Point the kit at it with EmKitEnvironment.setApiUrl(url()) and setCdnUrl(cdnUrl()).
 */
public final class AppKitServer implements AutoCloseable {

    private static final String[] STREAM_TYPES = {"kconf", "klog", "plaset2b", "devapp"};

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, Stream> streams = new LinkedHashMap<>();
    private final Map<String, byte[]> assets = new ConcurrentHashMap<>();

    private static final class Stream {
        final String type;
        int version;
        final Map<String, JsonElement> published = new LinkedHashMap<>();
        final List<Map<String, Object>> log = new ArrayList<>();

        Stream(String type) {
            this.type = type;
        }
    }

    private AppKitServer() throws IOException {
        for (String type : STREAM_TYPES) {
            streams.put(type, new Stream(type));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/v2/streams/", this::handleStream);
        http.createContext("/cxp/", this::handleAsset);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server on a free port of this machine. */
    public static AppKitServer start() throws IOException {
        return new AppKitServer();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public String cdnUrl() {
        return url() + "/cxp/";
    }

    @Override
    public void close() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Publishes a topic (e.g. "plaset-reset" on "plaset2b") that the stream's pulls answer. */
    public synchronized void publish(String streamType, String topic, String json) {
        Stream stream = streams.get(streamType);
        stream.published.put(topic, JsonParser.parseString(json));
        stream.version++;
    }

    /** Stores an asset file, e.g. "smile01-full@2x.png". */
    public void putAsset(String fileName, byte[] data) {
        assets.put(fileName.substring(0, 3) + "/" + fileName, data);
    }

    /** The rows pushed to a stream's topic, each as column name to value, plus "_device". */
    public synchronized List<Map<String, Object>> events(String streamType, String topic) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : streams.get(streamType).log) {
            if (topic.equals(row.get("_topic"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private void handleStream(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().substring("/v2/streams/".length()).split("/");
            if (!"POST".equals(exchange.getRequestMethod())) {
                error(exchange, 405, "POST only");
                return;
            }
            Stream stream = parts.length == 2 ? streams.get(parts[0]) : null;
            if (stream == null || !(parts[1].equals("_pull") || parts[1].equals("_push"))) {
                error(exchange, 404, "unknown stream or action");
                return;
            }
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String kitID = string(body, "kit", "id");
            String deviceID = string(body, "identity", "drarino_device_id");
            if (kitID == null || deviceID == null) {
                error(exchange, 400, "kit id and device identity are required");
                return;
            }
            if (!stream.type.equals(string(body, "stream", "type"))) {
                error(exchange, 400, "stream type does not match the path");
                return;
            }
            JsonObject data = parts[1].equals("_pull") ? pull(stream) : push(stream, body, deviceID);
            if (data == null) {
                error(exchange, 400, "topics must be tables of a header row and data rows");
                return;
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("status", "ok");
            ok.add("data", data);
            send(exchange, 200, gson.toJson(ok).getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            error(exchange, 400, "bad request: " + e.getMessage());
        }
    }

    private synchronized JsonObject pull(Stream stream) {
        JsonObject streamInfo = new JsonObject();
        streamInfo.addProperty("type", stream.type);
        // The stream id is always the type plus "-1", and psx only counts the publish calls on
        // this server since it started, so every device sees the same stream and version.
        streamInfo.addProperty("id", stream.type + "-1");
        streamInfo.addProperty("psx", "v" + stream.version);
        JsonObject topics = new JsonObject();
        for (Map.Entry<String, JsonElement> topic : stream.published.entrySet()) {
            topics.add(topic.getKey(), topic.getValue().deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("stream", streamInfo);
        data.add("topics", topics);
        return data;
    }

    private synchronized JsonObject push(Stream stream, JsonObject body, String deviceID) {
        List<Map<String, Object>> rows = new ArrayList<>();
        JsonObject topics = body.has("topics") ? body.getAsJsonObject("topics") : new JsonObject();
        for (Map.Entry<String, JsonElement> topic : topics.entrySet()) {
            JsonArray table = topic.getValue().getAsJsonArray();
            if (table.size() < 1) {
                return null;
            }
            JsonArray header = table.get(0).getAsJsonArray();
            for (int r = 1; r < table.size(); r++) {
                JsonArray values = table.get(r).getAsJsonArray();
                if (values.size() != header.size()) {
                    return null;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("_topic", topic.getKey());
                row.put("_device", deviceID);
                for (int c = 0; c < header.size(); c++) {
                    JsonElement value = values.get(c);
                    // Every non-null value is stored as a string and arrays or objects as their
                    // JSON text, so column types from the push are lost.
                    row.put(header.get(c).getAsString(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
                rows.add(row);
            }
        }
        stream.log.addAll(rows);
        JsonObject data = new JsonObject();
        data.addProperty("accepted", rows.size());
        return data;
    }

    private void handleAsset(HttpExchange exchange) throws IOException {
        byte[] data = assets.get(exchange.getRequestURI().getPath().substring("/cxp/".length()));
        if (data == null) {
            error(exchange, 404, "no such asset");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String extension = path.substring(path.lastIndexOf('.') + 1);
        // The content type is guessed from the file extension alone: mp4 and webm become video,
        // anything else image, whatever the bytes hold.
        send(exchange, 200, data, extension.equals("mp4") || extension.equals("webm") ? "video/" + extension : "image/" + extension);
    }

    private static String string(JsonObject body, String object, String member) {
        JsonElement parent = body.get(object);
        if (parent == null || !parent.isJsonObject()) {
            return null;
        }
        JsonElement value = parent.getAsJsonObject().get(member);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("status", "error");
        error.addProperty("data", message);
        send(exchange, code, gson.toJson(error).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
