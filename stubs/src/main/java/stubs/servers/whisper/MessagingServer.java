// Stand-in for the app's chat messaging server (messaging.myapp.example:443: /v1/events stream, /v1/message, status, ack, push, attachments), on localhost.
package stubs.servers.whisper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import stubs.servers.SdkHttp;

/**
 * Stands in for the chat messaging server (host from the app's pref remote_messaging_server_name,
 * production messaging.myapp.example:443), on localhost: https (the app's event socket and message
 * send are https-only) and plain http on the same port (the app's other calls follow
 * RemoteApi.useHttps). Users sign in with HTTP Basic
 * key:secret, the credentials the {@link WhisperApiServer} hands out at tt_auth; each has a token.
 * Conversations are groups of tokens that the API server registers. What it does:
 * <ul>
 * <li>GET /v1/events: an endless chunked stream of "data: {json}" lines for the signed-in user. It
 * opens with a replay (replay_start, every event not yet acked, replay_stop) and then carries new
 * events as they happen.</li>
 * <li>POST /v1/message?response_format=message, JSON {recipient, ttl, body} or multipart (body,
 * recipient, ttl, attachment): stores the message (and its image), answers its id in header
 * TT-X-Message-Id and tigertext_api.reply.created_time, and puts a message event on the stream of
 * every member of the group: "mine" for the sender's own stream, "theirs" for the others.</li>
 * <li>POST /v1/message/status (read / delivered, comma-separated message ids): a status event for
 * the message's sender.</li>
 * <li>POST /v1/events/ack (events, comma-separated event ids): those events are not replayed again.</li>
 * <li>POST /v1/push (service, token): keeps the user's push token.</li>
 * <li>GET /v1/message/{id}/attachment/1 (or attachments/1): the message's image.</li>
 * </ul>
 * A request without valid credentials gets 401.
 */
public final class MessagingServer implements AutoCloseable {

    public static final class Credentials {
        public final String uid;
        public final String key;
        public final String secret;
        public final String token;

        Credentials(String uid) {
            this.uid = uid;
            key = "k" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            secret = "s" + UUID.randomUUID().toString().replace("-", "");
            token = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
    }

    private static final class Event {
        final String id;
        final String json;

        Event(String id, String json) {
            this.id = id;
            this.json = json;
        }
    }

    private static final class Message {
        final String id;
        final String sender;
        final String group;
        final String body;
        final byte[] attachment;

        Message(String id, String sender, String group, String body, byte[] attachment) {
            this.id = id;
            this.sender = sender;
            this.group = group;
            this.body = body;
            this.attachment = attachment;
        }
    }

    private static final Event CLOSE = new Event("", "");

    private final LocalPort server;
    private final AtomicLong ids = new AtomicLong(1);
    private final Map<String, Credentials> byUid = new ConcurrentHashMap<>();
    private final Map<String, Credentials> byKey = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> membersByGroup = new ConcurrentHashMap<>();
    private final Map<String, Message> messages = new ConcurrentHashMap<>();
    private final Map<String, List<Event>> unackedByToken = new ConcurrentHashMap<>();
    private final Map<String, List<BlockingQueue<Event>>> streamsByToken = new ConcurrentHashMap<>();
    final Map<String, String> pushTokenByToken = new ConcurrentHashMap<>();
    /** Message id to the last status (Read, Delivered) a recipient sent for it. */
    private final Map<String, String> statusById = new ConcurrentHashMap<>();

    public MessagingServer() throws IOException {
        server = new LocalPort(this::handle);
    }

    /** The value for the app's pref remote_messaging_server_name. */
    public String name() {
        return "localhost";
    }

    /** The value for the app's pref remote_messaging_server_port. */
    public int port() {
        return server.port();
    }

    public synchronized Credentials credentialsFor(String uid) {
        return byUid.computeIfAbsent(uid == null ? "" : uid, u -> {
            Credentials c = new Credentials(u);
            byKey.put(c.key, c);
            return c;
        });
    }

    public void registerGroup(String groupToken, String... memberTokens) {
        Set<String> members = membersByGroup.computeIfAbsent(groupToken, g -> ConcurrentHashMap.newKeySet());
        for (String t : memberTokens) members.add(t);
    }

    /**
     * Ends a conversation group that one member blocked: it takes no more messages, and the other
     * members' streams get a friends (ban) event naming the group.
     */
    public void ban(String groupToken, String byUid) {
        Set<String> members = membersByGroup.remove(groupToken);
        if (members == null) return;
        String by = credentialsFor(byUid).token;
        for (String member : members) {
            if (member.equals(by)) continue;
            JsonObject friend = new JsonObject();
            friend.addProperty("token", groupToken);
            JsonObject payload = new JsonObject();
            payload.addProperty("xmlns", "tigertext:iq:friends");
            payload.add("friend", friend);
            deliver(member, event("friends", payload));
        }
    }

    /** Sends a message as the given user, as the app would; answers the message id. */
    public String send(String uid, String groupToken, String body) {
        return store(credentialsFor(uid).token, groupToken, body, null);
    }

    /** Ends every open event stream, as a server restart would; the app's chat socket reconnects. */
    public void dropStreams() {
        for (List<BlockingQueue<Event>> queues : streamsByToken.values()) {
            for (BlockingQueue<Event> q : queues) q.offer(CLOSE);
        }
    }

    /** The last status a recipient sent for the message (Read, Delivered), or null. */
    public String statusOf(String messageId) {
        return statusById.get(messageId);
    }

    /** The user's events not acked yet, with their message ids (client_id) where they carry one. */
    public List<String> unacked(String uid) {
        List<String> out = new ArrayList<>();
        List<Event> pending = unackedOf(credentialsFor(uid).token);
        synchronized (pending) {
            for (Event e : pending) out.add(e.json);
        }
        return out;
    }

    /** The push token the user registered (POST /v1/push), or null. */
    public String pushToken(String uid) {
        return pushTokenByToken.get(credentialsFor(uid).token);
    }

    /** The attachment of a message, or null. */
    public byte[] attachmentOf(String messageId) {
        Message m = messages.get(messageId);
        return m == null ? null : m.attachment;
    }

    /** How many event streams the user has open. */
    public int openStreams(String uid) {
        return streamsByToken.getOrDefault(credentialsFor(uid).token, List.of()).size();
    }

    @Override
    public void close() {
        for (List<BlockingQueue<Event>> queues : streamsByToken.values()) {
            for (BlockingQueue<Event> q : queues) q.offer(CLOSE);
        }
        server.close();
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Credentials user = authenticate(ex);
        if (user == null) {
            SdkHttp.reply(ex, 401, "text/plain", "unauthorized");
            return;
        }
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("GET".equals(method) && path.equals("/v1/events")) {
            stream(ex, user);
        } else if ("POST".equals(method) && path.equals("/v1/message")) {
            postMessage(ex, user);
        } else if ("POST".equals(method) && path.equals("/v1/message/status")) {
            Map<String, String> form = SdkHttp.params(ex);
            status(form.get("read"), "Read");
            status(form.get("delivered"), "Delivered");
            SdkHttp.json(ex, 200, "{}");
        } else if ("POST".equals(method) && path.equals("/v1/events/ack")) {
            String acked = SdkHttp.params(ex).getOrDefault("events", "");
            List<Event> pending = unackedOf(user.token);
            synchronized (pending) {
                for (String id : acked.split(",")) pending.removeIf(e -> e.id.equals(id.trim()));
            }
            SdkHttp.json(ex, 200, "{}");
        } else if ("POST".equals(method) && path.equals("/v1/push")) {
            pushTokenByToken.put(user.token, SdkHttp.params(ex).getOrDefault("token", ""));
            SdkHttp.json(ex, 200, "{}");
        } else if ("GET".equals(method) && path.startsWith("/v1/message/") && path.contains("/attachment")) {
            Message m = messages.get(path.split("/")[3]);
            if (m == null || m.attachment == null) {
                SdkHttp.reply(ex, 404, null, null);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, m.attachment.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(m.attachment);
            }
        } else {
            SdkHttp.reply(ex, 404, "text/plain", "no route");
        }
    }

    private Credentials authenticate(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) return null;
        Credentials c = byKey.get(pair.substring(0, colon));
        return c != null && c.secret.equals(pair.substring(colon + 1)) ? c : null;
    }

    private void stream(HttpExchange ex, Credentials user) throws IOException {
        BlockingQueue<Event> queue = new LinkedBlockingQueue<>();
        List<BlockingQueue<Event>> streams = streamsByToken.computeIfAbsent(user.token, t -> new java.util.concurrent.CopyOnWriteArrayList<>());
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            write(out, advisory("replay_start"));
            List<Event> pending = unackedOf(user.token);
            List<Event> replay;
            synchronized (pending) {
                replay = new ArrayList<>(pending);
                streams.add(queue);
            }
            for (Event e : replay) write(out, e);
            write(out, advisory("replay_stop"));
            while (true) {
                Event e = queue.poll(15, TimeUnit.SECONDS);
                if (e == CLOSE) break;
                if (e != null) write(out, e);
                else out.write("\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException ignored) {
            // the client went away
        } finally {
            streams.remove(queue);
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void write(OutputStream out, Event e) throws IOException {
        out.write(("data: " + e.json + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private Event advisory(String name) {
        JsonObject adv = new JsonObject();
        adv.addProperty("name", name);
        JsonObject payload = new JsonObject();
        payload.addProperty("xmlns", "tigertext:iq:client_advisory");
        payload.add("advisory", adv);
        return event("advisory", payload);
    }

    private Event event(String name, JsonObject payload) {
        String id = "e" + ids.incrementAndGet();
        JsonObject inner = new JsonObject();
        inner.add(name, payload);
        JsonObject api = new JsonObject();
        api.addProperty("event_id", id);
        api.add("event", inner);
        JsonObject root = new JsonObject();
        root.add("tigertext_api", api);
        return new Event(id, root.toString());
    }

    private void deliver(String token, Event e) {
        List<Event> pending = unackedOf(token);
        synchronized (pending) {
            pending.add(e);
            for (BlockingQueue<Event> q : streamsByToken.getOrDefault(token, new ArrayList<>())) q.offer(e);
        }
    }

    private List<Event> unackedOf(String token) {
        return unackedByToken.computeIfAbsent(token, t -> new ArrayList<>());
    }

    private void postMessage(HttpExchange ex, Credentials user) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = ex.getRequestBody().readAllBytes();
        String recipient;
        String body;
        byte[] attachment = null;
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            Map<String, byte[]> parts = Multipart.parse(raw, Multipart.boundary(contentType));
            recipient = Multipart.text(parts.get("recipient"));
            body = Multipart.text(parts.get("body"));
            attachment = parts.get("attachment");
        } else {
            JsonObject json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            recipient = json.has("recipient") ? json.get("recipient").getAsString() : null;
            body = json.has("body") ? json.get("body").getAsString() : "";
        }
        Set<String> members = recipient == null ? null : membersByGroup.get(recipient);
        if (members == null || !members.contains(user.token)) {
            SdkHttp.reply(ex, 404, "text/plain", "unknown recipient");
            return;
        }
        String created = rfc3339(new Date());
        String id = store(user.token, recipient, body, attachment);
        JsonObject reply = new JsonObject();
        reply.addProperty("created_time", created);
        JsonObject api = new JsonObject();
        api.add("reply", reply);
        JsonObject root = new JsonObject();
        root.add("tigertext_api", api);
        ex.getResponseHeaders().set("TT-X-Message-Id", id);
        SdkHttp.json(ex, 200, root.toString());
    }

    private String store(String senderToken, String group, String body, byte[] attachment) {
        String id = "m" + ids.incrementAndGet();
        messages.put(id, new Message(id, senderToken, group, body, attachment));
        JsonObject payload = new JsonObject();
        payload.addProperty("xmlns", "tigertext:iq:group:message");
        payload.addProperty("sender_token", senderToken);
        payload.addProperty("client_id", id);
        payload.addProperty("message_id", id);
        payload.addProperty("group_token", group);
        payload.addProperty("body", body == null ? "" : body);
        // Not read yet: the app counts a message unread until a Read status.
        payload.addProperty("status", "New");
        payload.addProperty("created_time", rfc3339(new Date()));
        JsonArray attachments = new JsonArray();
        if (attachment != null) attachments.add("/v1/message/" + id + "/attachment/1");
        payload.add("attachments", attachments);
        for (String member : membersByGroup.getOrDefault(group, Set.of())) {
            deliver(member, event("message", payload));
        }
        return id;
    }

    private void status(String ids, String status) {
        if (ids == null || ids.isEmpty()) return;
        for (String id : ids.split(",")) {
            Message m = messages.get(id.trim());
            if (m == null) continue;
            statusById.put(m.id, status);
            JsonObject payload = new JsonObject();
            payload.addProperty("xmlns", "tigertext:iq:group:message:status");
            payload.addProperty("status", status);
            payload.addProperty("client_id", m.id);
            payload.addProperty("group_token", m.group);
            deliver(m.sender, event("status", payload));
        }
    }

    private static String rfc3339(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** Just enough multipart/form-data parsing for the message send. */
    static final class Multipart {
        static String boundary(String contentType) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) return p.substring(9).replace("\"", "");
            }
            return "";
        }

        static String text(byte[] bytes) {
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }

        static Map<String, byte[]> parse(byte[] raw, String boundary) {
            Map<String, byte[]> parts = new java.util.HashMap<>();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
                int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headersEnd < 0) break;
                String headers = new String(raw, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                int next = indexOf(raw, delimiter, headersEnd + 4);
                if (next < 0) break;
                int end = next - 2; // the CRLF before the delimiter
                String name = null;
                for (String h : headers.split("\r\n")) {
                    int i = h.indexOf("name=\"");
                    if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition") && i >= 0) {
                        name = h.substring(i + 6, h.indexOf('"', i + 6));
                    }
                }
                if (name != null) {
                    ByteArrayOutputStream value = new ByteArrayOutputStream();
                    value.write(raw, headersEnd + 4, Math.max(0, end - (headersEnd + 4)));
                    parts.put(name, value.toByteArray());
                }
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /** Sends a message with an image (its attachment) as the given user; answers the message id. */
    public String sendImage(String uid, String groupToken, String body, byte[] image) {
        return store(credentialsFor(uid).token, groupToken, body, image);
    }
}
