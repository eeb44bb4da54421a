package stubs.servers.whisper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import stubs.servers.SdkHttp;

/**
 * Stands in for the app's API server (production host prod-android.service.example), on localhost
 * (http, and https on the same port), with the app's data kept in memory. The app reaches it through
 * WhisperRemoteClient.API_BASE_URL set to {@link #host()} and RemoteApi.useHttps set to false. What
 * it does:
 * <ul>
 * <li>Feeds of whispers: /whispers/popular, /whispers/latest, /whispers/nearby, /user/my_feed,
 * /whispers/popular/all_time, /whispers/me, /whispers/me/me2, /whispers/replies?wid,
 * /feeds/whispers?feed_id, /whisper/{wid}/related, /whisper?wid. Pages of 20, newest (or most
 * hearted, for popular) first; scroll_id is the next offset and "end_of_feed" after the last page.</li>
 * <li>Posting: POST /whisper/add (JSON) stores the whisper (a reply counts on its parent, a group
 * post shows in the group's feed) and answers its wid; POST /whisper/upload/... stores the image
 * bytes and answers their url, served back from /img/{wid}.</li>
 * <li>Hearts (POST/DELETE /whisper/me2, one per user), flags (/whisper/flag hides the whisper from the
 * flagger's feeds), removal from a group (/feeds/remove).</li>
 * <li>Groups: /feeds/create, /feeds/update, /feeds/subscribe, /feeds/unsubscribe, /feeds/flag,
 * /feeds/subscribers, /feed, /user/feeds, /categories/{uid}, /featured/{uid}, /search,
 * /search_scroll, /search/suggest/.</li>
 * <li>User: /user/settings (GET/POST), /user/activity (hearts and replies on the user's whispers),
 * /user/token, /user/pin, /user/validate, /user/location, /whispers/viewed/{uid}, /review/feedback.</li>
 * <li>Chat metadata: /messaging/conversations/tt_auth (the credentials the {@link MessagingServer}
 * accepts), /messaging/conversations_v2, POST /messaging/conversation/{wid}/{uid} (creates the
 * conversation between the user and the whisper's poster and registers its group on the messaging
 * server), /messaging/conversation/by_group/{gt}, /messaging/conversations/accept,
 * /messaging/conversations/delete, /messaging/rate, /messaging/recommended_whispers.</li>
 * <li>The older session heartbeat: POST /heartbeat?uid, form data = base64 JSON event, answered
 * with {back_off_seconds} (settable).</li>
 * <li>The files the app reads from S3: /version.json (current version and banned versions,
 * settable) and /header_list.json; and the GIF search: /v1/gifs/search, /v1/gifs/trending,
 * /v1/gifs/translate.</li>
 * </ul>
 */
public final class WhisperApiServer implements AutoCloseable {
    static final int PAGE = 20;

    private final LocalPort server;
    private final MessagingServer messaging;
    private final AtomicLong ids = new AtomicLong(1000);

    /** wid to whisper JSON, in posting order. */
    final Map<String, JsonObject> whispers = Collections.synchronizedMap(new LinkedHashMap<>());
    final Map<String, Set<String>> heartsByWid = new ConcurrentHashMap<>();
    final Map<String, Set<String>> flaggedByUid = new ConcurrentHashMap<>();
    final Map<String, JsonObject> groups = Collections.synchronizedMap(new LinkedHashMap<>());
    final Map<String, Set<String>> membersByGroup = new ConcurrentHashMap<>();
    final Map<String, JsonObject> settingsByUid = new ConcurrentHashMap<>();
    final Map<String, String> pinByUid = new ConcurrentHashMap<>();
    final Map<String, String> pushTokenByUid = new ConcurrentHashMap<>();
    final Map<String, byte[]> images = new ConcurrentHashMap<>();
    final Map<String, JsonObject> conversationsByGt = Collections.synchronizedMap(new LinkedHashMap<>());
    final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<>());
    final List<JsonObject> locations = Collections.synchronizedList(new ArrayList<>());
    final List<JsonElement> viewed = Collections.synchronizedList(new ArrayList<>());

    final List<JsonObject> heartbeats = Collections.synchronizedList(new ArrayList<>());
    private volatile int backOffSeconds = 15;
    private volatile int currentVersionCode = 0;
    private final List<Integer> bannedVersions = Collections.synchronizedList(new ArrayList<>());

    public WhisperApiServer(MessagingServer messaging) throws IOException {
        this.messaging = messaging;
        server = new LocalPort(this::handle);
    }

    /** host:port, the value for WhisperRemoteClient.API_BASE_URL. */
    public String host() {
        return "localhost:" + server.port();
    }

    /** Plain http; the same port answers https too. */
    public String baseUrl() {
        return "http://" + host();
    }

    public int port() {
        return server.port();
    }

    /** The version check's answer: versions below currentCode are out of date, banned ones banned. */
    public void setVersions(int currentCode, List<Integer> banned) {
        currentVersionCode = currentCode;
        bannedVersions.clear();
        bannedVersions.addAll(banned);
    }

    /** A whisper by another user, for a fresh server to show something. */
    public String seedWhisper(String puid, String nickname, String text, String groupId) {
        JsonObject w = new JsonObject();
        w.addProperty("text", text);
        w.addProperty("nickname", nickname);
        if (groupId != null) w.addProperty("feed_id", groupId);
        return addWhisper(puid, w);
    }

    public String seedGroup(String name, String description) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.addProperty("description", description);
        return createGroup(null, g).get("feed_id").getAsString();
    }

    /** Heartbeats received from the user. */
    public int heartbeatCount(String uid) {
        synchronized (heartbeats) {
            int n = 0;
            for (JsonObject h : heartbeats) if (uid.equals(str(h, "uid"))) n++;
            return n;
        }
    }

    public void setBackOffSeconds(int seconds) {
        backOffSeconds = seconds;
    }

    /** How many users heart the whisper. */
    public int hearts(String wid) {
        return heartsOf(wid).size();
    }

    /** The wid of the newest whisper with this text, or null. */
    public String widOf(String text) {
        synchronized (whispers) {
            String found = null;
            for (JsonObject w : whispers.values()) if (text.equals(str(w, "text"))) found = str(w, "wid");
            return found;
        }
    }

    /** The group token of the user's conversation about the whisper, starting it if needed. */
    public String conversationWith(String uid, String wid) {
        return str(startConversation(uid, whispers.get(wid)), "group_token");
    }

    @Override
    public void close() {
        server.close();
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (RuntimeException e) {
            SdkHttp.json(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        // The S3 files come under a bucket folder: /android.service.example/version.json ...
        if (path.endsWith("/version.json")) path = "/version.json";
        if (path.endsWith("/header_list.json")) path = "/header_list.json";
        Map<String, String> p = params(ex);
        String uid = p.getOrDefault("uid", "");

        if (path.startsWith("/img/")) {
            byte[] bytes = images.get(path.substring(5));
            if (bytes == null) { SdkHttp.reply(ex, 404, null, null); return; }
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, bytes.length);
            try (var out = ex.getResponseBody()) { out.write(bytes); }
            return;
        }
        switch (path) {
            case "/whispers/popular": page(ex, "popular", p, visible(uid, w -> !isReply(w)), byHearts()); return;
            case "/whispers/popular/all_time": page(ex, "popular", p, visible(uid, w -> !isReply(w)), byHearts()); return;
            case "/whispers/latest": page(ex, "latest", p, visible(uid, w -> !isReply(w)), newest()); return;
            case "/whispers/nearby": page(ex, "whispers", p, visible(uid, w -> !isReply(w) && w.has("geo_lat")), newest()); return;
            case "/user/my_feed": page(ex, "whispers", p, visible(uid, w -> !isReply(w) && w.has("feed_id")
                    && membersOf(w.get("feed_id").getAsString()).contains(uid)), newest()); return;
            case "/whispers/me": {
                boolean replies = "replies".equals(p.get("type"));
                page(ex, "me", p, visible(uid, w -> uid.equals(str(w, "puid")) && isReply(w) == replies), newest());
                return;
            }
            case "/whispers/me/me2": page(ex, "whispers", p, visible(uid, w -> heartsOf(str(w, "wid")).contains(uid)), newest()); return;
            case "/whispers/replies": {
                String parent = p.get("wid");
                page(ex, "replies", p, visible(uid, w -> parent != null && parent.equals(str(w, "in_reply_to"))), oldest());
                return;
            }
            case "/feeds/whispers": {
                String feedId = p.get("feed_id");
                JsonObject group = groups.get(feedId);
                JsonObject extra = new JsonObject();
                if (group != null) extra.add("feed", groupJson(group, uid));
                pageWith(ex, "whispers", p, visible(uid, w -> feedId != null && feedId.equals(str(w, "feed_id")) && !isReply(w)), newest(), extra);
                return;
            }
            case "/whisper": {
                if ("GET".equals(method)) {
                    JsonObject w = whispers.get(p.get("wid"));
                    if (w == null) { SdkHttp.json(ex, 404, "{}"); return; }
                    SdkHttp.json(ex, 200, view(w, uid).toString());
                    return;
                }
                break;
            }
            case "/whisper/add": {
                JsonObject body = JsonParser.parseString(SdkHttp.body(ex)).getAsJsonObject();
                String poster = body.has("uid") ? body.get("uid").getAsString() : uid;
                String wid = addWhisper(poster, body);
                JsonObject r = new JsonObject();
                r.addProperty("wid", wid);
                r.addProperty("url", imageUrl(wid));
                r.addProperty("emoji_image_url", baseUrl() + "/img/emoji_" + wid);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/whisper/me2": {
                String wid = p.get("wid");
                JsonObject w = whispers.get(wid);
                if (w == null) { SdkHttp.json(ex, 404, "{}"); return; }
                Set<String> hearts = heartsOf(wid);
                if ("DELETE".equals(method)) hearts.remove(uid); else hearts.add(uid);
                w.addProperty("me2", hearts.size());
                JsonObject r = new JsonObject();
                r.addProperty("me2", hearts.size());
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/whisper/flag": {
                flaggedByUid.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(p.getOrDefault("wid", ""));
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/feeds/remove": {
                JsonObject w = whispers.get(p.get("wid"));
                if (w != null && p.getOrDefault("feed_id", "").equals(str(w, "feed_id"))) w.remove("feed_id");
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/feed": {
                JsonObject g = groups.get(p.get("feed_id"));
                if (g == null) { SdkHttp.json(ex, 404, "{}"); return; }
                JsonObject r = new JsonObject();
                r.add("feed", groupJson(g, uid));
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/feeds/create": {
                JsonObject body = JsonParser.parseString(SdkHttp.body(ex)).getAsJsonObject();
                String creator = body.has("uid") ? body.get("uid").getAsString() : uid;
                JsonObject r = new JsonObject();
                r.add("feed", groupJson(createGroup(creator, body), creator));
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/feeds/update": {
                JsonObject body = JsonParser.parseString(SdkHttp.body(ex)).getAsJsonObject();
                JsonObject g = groups.get(str(body, "feed_id"));
                if (g == null) { SdkHttp.json(ex, 404, "{}"); return; }
                for (String k : new String[]{"name", "description", "type", "image_url"}) {
                    if (body.has(k)) g.add(k, body.get(k));
                }
                if (body.has("name")) g.add("displayname", body.get("name"));
                JsonObject r = new JsonObject();
                r.add("feed", groupJson(g, str(body, "uid")));
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/feeds/subscribe": membersOf(p.getOrDefault("feed_id", "")).add(uid); subscription(ex, p, uid); return;
            case "/feeds/unsubscribe": membersOf(p.getOrDefault("feed_id", "")).remove(uid); subscription(ex, p, uid); return;
            case "/feeds/flag":
            case "/feeds/request_notification":
            case "/feeds/invitation":
            case "/feeds/add":
            case "/feeds/invite_by_whisper":
            case "/feeds/anonymous_invite":
            case "/cards/feedback":
            case "/polls/vote":
                SdkHttp.json(ex, 200, "{}");
                return;
            case "/feeds/subscribers": {
                JsonArray members = new JsonArray();
                for (String m : membersOf(p.getOrDefault("feed_id", ""))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("puid", puid(m));
                    members.add(o);
                }
                JsonObject r = new JsonObject();
                r.add("subscribers", members);
                r.addProperty("scroll_id", "end_of_feed");
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/user/feeds": {
                JsonArray subscribed = new JsonArray();
                JsonArray suggested = new JsonArray();
                synchronized (groups) {
                    for (JsonObject g : groups.values()) {
                        (membersOf(str(g, "feed_id")).contains(uid) ? subscribed : suggested).add(groupJson(g, uid));
                    }
                }
                JsonObject feeds = new JsonObject();
                feeds.add("subscribed", subscribed);
                feeds.add("suggested", suggested);
                feeds.add("invited", new JsonArray());
                JsonObject r = new JsonObject();
                r.add("feeds", feeds);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/search": {
                String query = decodeQuery(p.get("query"));
                JsonObject r = new JsonObject();
                JsonObject tribe = new JsonObject();
                JsonArray tribes = new JsonArray();
                synchronized (groups) {
                    for (JsonObject g : groups.values()) {
                        if (matches(str(g, "name"), query) || matches(str(g, "description"), query)) tribes.add(groupJson(g, uid));
                    }
                }
                tribe.add("items", tribes);
                tribe.addProperty("view_count", tribes.size());
                tribe.addProperty("scroll_id", "end_of_feed");
                r.add("tribe", tribe);
                JsonObject inner = pageJson("items", 0, visible(uid, w -> matches(str(w, "text"), query)), newest(), uid);
                r.add("whisper", inner);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/search_scroll": {
                SdkHttp.json(ex, 200, "{\"whisper\":{\"items\":[],\"scroll_id\":\"end_of_feed\"}}");
                return;
            }
            case "/search/suggest": {
                String query = decodeQuery(p.get("query"));
                JsonArray items = new JsonArray();
                synchronized (groups) {
                    for (JsonObject g : groups.values()) if (matches(str(g, "name"), query)) items.add(groupJson(g, uid));
                }
                JsonObject r = new JsonObject();
                r.add("items", items);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/user/settings": {
                JsonObject s = settingsByUid.computeIfAbsent(uid, k -> defaultSettings());
                if ("POST".equals(method)) {
                    for (Map.Entry<String, String> e : p.entrySet()) if (!"uid".equals(e.getKey())) s.addProperty(e.getKey(), e.getValue());
                }
                SdkHttp.json(ex, 200, s.toString());
                return;
            }
            case "/user/activity": {
                SdkHttp.json(ex, 200, activity(uid).toString());
                return;
            }
            case "/user/token": pushTokenByUid.put(uid, p.getOrDefault("token", "")); SdkHttp.json(ex, 200, "{}"); return;
            case "/user/pin": pinByUid.put(uid, p.getOrDefault("pin", "")); SdkHttp.json(ex, 200, "{}"); return;
            case "/user/validate": {
                boolean ok = p.getOrDefault("pin", "").equals(pinByUid.get(uid));
                SdkHttp.json(ex, ok ? 200 : 403, "{\"valid\":" + ok + "}");
                return;
            }
            case "/user/location": locations.add(JsonParser.parseString(SdkHttp.body(ex)).getAsJsonObject()); SdkHttp.json(ex, 200, "{}"); return;
            case "/review/feedback": {
                JsonObject f = new JsonObject();
                p.forEach(f::addProperty);
                feedback.add(f);
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/version.json": {
                JsonObject current = new JsonObject();
                current.addProperty("version_code", currentVersionCode);
                current.addProperty("version_desc", "A new version is available.");
                JsonObject r = new JsonObject();
                r.add("current_version", current);
                JsonArray banned = new JsonArray();
                synchronized (bannedVersions) { bannedVersions.forEach(banned::add); }
                r.add("banned_versions", banned);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/header_list.json": SdkHttp.json(ex, 200, "{\"headers\":[]}"); return;
            case "/heartbeat": {
                JsonObject beat = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(p.getOrDefault("data", "")),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                beat.addProperty("uid", uid);
                heartbeats.add(beat);
                SdkHttp.json(ex, 200, "{\"back_off_seconds\":" + backOffSeconds + "}");
                return;
            }
            case "/messaging/conversations/tt_auth": {
                MessagingServer.Credentials c = messaging.credentialsFor(uid);
                JsonObject r = new JsonObject();
                r.addProperty("tt_key", c.key);
                r.addProperty("tt_secret", c.secret);
                r.addProperty("tt_token", c.token);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/messaging/conversations_v2": {
                JsonArray list = new JsonArray();
                synchronized (conversationsByGt) {
                    for (JsonObject c : conversationsByGt.values()) if (isMember(c, uid)) list.add(c);
                }
                JsonObject r = new JsonObject();
                r.add("conversations", list);
                r.add("cards", new JsonArray());
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/messaging/conversations/accept":
            case "/messaging/rate":
                SdkHttp.json(ex, 200, "{}");
                return;
            case "/messaging/conversations/delete": {
                for (String cid : p.getOrDefault("cids", "").split(",")) {
                    synchronized (conversationsByGt) { conversationsByGt.values().removeIf(c -> cid.equals(str(c, "id"))); }
                }
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/messaging/recommended_whispers": page(ex, "whispers", p, visible(uid, w -> !isReply(w) && !uid.equals(str(w, "puid"))), newest()); return;
            case "/v1/gifs/search":
            case "/v1/gifs/trending":
            case "/v1/gifs/translate":
                SdkHttp.json(ex, 200, gifs(path, p).toString());
                return;
            default:
                break;
        }
        if (path.startsWith("/whisper/upload/")) {
            String[] parts = path.split("/");
            String wid = parts.length > 5 ? parts[5] : "";
            images.put(wid, ex.getRequestBody().readAllBytes());
            JsonObject w = whispers.get(wid);
            if (w != null) w.addProperty("url", imageUrl(wid));
            SdkHttp.json(ex, 200, "{\"url\":\"" + imageUrl(wid) + "\"}");
            return;
        }
        if (path.startsWith("/whisper/") && path.endsWith("/related")) {
            String wid = path.substring("/whisper/".length(), path.length() - "/related".length());
            JsonObject source = whispers.get(wid);
            String feedId = source == null ? null : str(source, "feed_id");
            page(ex, "whispers", p, visible(uid, w -> !wid.equals(str(w, "wid")) && !isReply(w)
                    && (feedId == null || feedId.equals(str(w, "feed_id")))), newest());
            return;
        }
        if (path.startsWith("/whispers/viewed/")) {
            viewed.add(JsonParser.parseString(SdkHttp.body(ex)));
            SdkHttp.json(ex, 200, "{}");
            return;
        }
        if (path.startsWith("/categories/")) {
            JsonObject category = new JsonObject();
            JsonArray items = new JsonArray();
            synchronized (groups) { for (JsonObject g : groups.values()) items.add(groupJson(g, uid)); }
            category.add("items", items);
            JsonArray r = new JsonArray();
            r.add(category);
            SdkHttp.json(ex, 200, r.toString());
            return;
        }
        if (path.startsWith("/featured/")) {
            JsonArray items = new JsonArray();
            synchronized (groups) { for (JsonObject g : groups.values()) items.add(groupJson(g, uid)); }
            JsonObject r = new JsonObject();
            r.add("items", items);
            SdkHttp.json(ex, 200, r.toString());
            return;
        }
        if (path.startsWith("/messaging/conversation/by_group/")) {
            JsonObject c = conversationsByGt.get(path.substring("/messaging/conversation/by_group/".length()));
            if (c == null) { SdkHttp.json(ex, 404, "{}"); return; }
            SdkHttp.json(ex, 200, c.toString());
            return;
        }
        if (path.startsWith("/messaging/conversation/profile")) {
            JsonObject r = new JsonObject();
            r.addProperty("age", "");
            r.addProperty("gender", "");
            SdkHttp.json(ex, 200, r.toString());
            return;
        }
        if (path.startsWith("/messaging/conversation/") && "POST".equals(method)) {
            String[] parts = path.split("/");
            String wid = parts.length > 3 ? parts[3] : "";
            JsonObject w = whispers.get(wid);
            if (w == null) { SdkHttp.json(ex, 404, "{}"); return; }
            JsonObject r = new JsonObject();
            r.add("conversation", startConversation(uid, w));
            SdkHttp.json(ex, 200, r.toString());
            return;
        }
        SdkHttp.json(ex, 404, "{\"error\":\"no route " + method + " " + path + "\"}");
    }

    // ---------------------------------------------------------------------------------------------

    synchronized String addWhisper(String poster, JsonObject body) {
        String wid = Long.toHexString(ids.incrementAndGet()) + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        JsonObject w = new JsonObject();
        w.addProperty("wid", wid);
        w.addProperty("puid", puid(poster));
        w.addProperty("uid", poster);
        w.addProperty("nickname", body.has("nickname") ? body.get("nickname").getAsString() : "Anonymous");
        w.addProperty("text", body.has("text") ? body.get("text").getAsString() : "");
        w.addProperty("ts", System.currentTimeMillis());
        w.addProperty("me2", 0);
        w.addProperty("replies", 0);
        w.addProperty("url", imageUrl(wid));
        String parent = body.has("in_reply_to") ? body.get("in_reply_to").getAsString()
                : body.has("parent") ? body.get("parent").getAsString() : null;
        if (parent != null && !parent.isEmpty()) {
            w.addProperty("in_reply_to", parent);
            JsonObject p = whispers.get(parent);
            if (p != null) p.addProperty("replies", p.get("replies").getAsInt() + 1);
        }
        String feedId = body.has("feed_id") ? body.get("feed_id").getAsString() : null;
        // The app names the group a post goes to in "feeds": [{id, feed_type, name ...}].
        if (feedId == null && body.has("feeds") && body.get("feeds").isJsonArray()
                && body.getAsJsonArray("feeds").size() > 0) {
            JsonObject feed = body.getAsJsonArray("feeds").get(0).getAsJsonObject();
            if (feed.has("id") && !feed.get("id").isJsonNull()) feedId = feed.get("id").getAsString();
        }
        if (feedId != null && !feedId.isEmpty()) w.addProperty("feed_id", feedId);
        for (String k : new String[]{"geo_lat", "geo_lon", "geo_title"}) if (body.has(k)) w.add(k, body.get(k));
        whispers.put(wid, w);
        return wid;
    }

    synchronized JsonObject createGroup(String creator, JsonObject body) {
        String feedId = "g" + ids.incrementAndGet();
        JsonObject g = new JsonObject();
        g.addProperty("feed_id", feedId);
        g.addProperty("type", body.has("type") ? body.get("type").getAsString() : "group");
        String name = body.has("name") ? body.get("name").getAsString() : feedId;
        g.addProperty("name", name);
        g.addProperty("displayname", name);
        g.addProperty("description", body.has("description") ? body.get("description").getAsString() : "");
        if (body.has("image_url")) g.add("image_url", body.get("image_url"));
        if (creator != null) g.addProperty("founder", creator);
        groups.put(feedId, g);
        if (creator != null) membersOf(feedId).add(creator);
        return g;
    }

    private JsonObject groupJson(JsonObject g, String uid) {
        JsonObject out = g.deepCopy();
        String feedId = str(g, "feed_id");
        out.addProperty("user_count", membersOf(feedId).size());
        out.addProperty("subscribed", membersOf(feedId).contains(uid));
        out.addProperty("is_founder", uid != null && uid.equals(str(g, "founder")));
        out.remove("founder");
        return out;
    }

    private void subscription(HttpExchange ex, Map<String, String> p, String uid) throws IOException {
        JsonObject g = groups.get(p.getOrDefault("feed_id", ""));
        JsonObject r = new JsonObject();
        if (g != null) r.add("feed", groupJson(g, uid));
        SdkHttp.json(ex, g == null ? 404 : 200, r.toString());
    }

    private JsonObject startConversation(String uid, JsonObject w) {
        String owner = str(w, "uid");
        String wid = str(w, "wid");
        synchronized (conversationsByGt) {
            for (JsonObject c : conversationsByGt.values()) {
                if (wid.equals(str(c, "wid")) && isMember(c, uid)) return c;
            }
        }
        String gt = "gt" + ids.incrementAndGet();
        JsonObject c = new JsonObject();
        c.addProperty("id", wid + "_" + puid(uid) + "_" + puid(owner));
        c.addProperty("group_token", gt);
        c.addProperty("wid", wid);
        c.addProperty("ts", System.currentTimeMillis());
        JsonObject nicknames = new JsonObject();
        nicknames.addProperty("owner", str(w, "nickname"));
        nicknames.addProperty("originator", "Anonymous");
        c.add("nicknames", nicknames);
        JsonArray members = new JsonArray();
        members.add(uid);
        members.add(owner);
        c.add("members", members);
        conversationsByGt.put(gt, c);
        messaging.registerGroup(gt, messaging.credentialsFor(uid).token, messaging.credentialsFor(owner).token);
        return c;
    }

    private static boolean isMember(JsonObject c, String uid) {
        for (JsonElement m : c.getAsJsonArray("members")) if (m.getAsString().equals(uid)) return true;
        return false;
    }

    private JsonObject activity(String uid) {
        JsonArray notifications = new JsonArray();
        synchronized (whispers) {
            for (JsonObject w : whispers.values()) {
                if (!uid.equals(str(w, "uid"))) continue;
                int hearts = heartsOf(str(w, "wid")).size();
                if (hearts > 0) notifications.add(notification("heart", w, hearts));
                int replies = w.get("replies").getAsInt();
                if (replies > 0) notifications.add(notification("reply", w, replies));
            }
        }
        JsonObject r = new JsonObject();
        r.add("notifications", notifications);
        r.addProperty("scroll_id", "end_of_feed");
        return r;
    }

    private JsonObject notification(String type, JsonObject w, int count) {
        JsonObject n = new JsonObject();
        n.addProperty("type", type);
        n.addProperty("wid", str(w, "wid"));
        n.addProperty("message", count + " " + type + (count == 1 ? "" : "s"));
        n.addProperty("ts", System.currentTimeMillis());
        n.addProperty("count", count);
        n.addProperty("whisper_text", str(w, "text"));
        return n;
    }

    private JsonObject gifs(String path, Map<String, String> p) {
        String term = p.getOrDefault("q", p.getOrDefault("s", "trending"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
        JsonArray data = new JsonArray();
        for (int i = 0; i < Math.min(limit, 10); i++) {
            String id = term.replaceAll("\\W", "") + i;
            JsonObject still = new JsonObject();
            still.addProperty("url", baseUrl() + "/img/gif_" + id);
            still.addProperty("width", "200");
            still.addProperty("height", "200");
            JsonObject images = new JsonObject();
            images.add("fixed_width", still);
            images.add("original", still);
            images.add("fixed_width_still", still);
            JsonObject gif = new JsonObject();
            gif.addProperty("id", id);
            gif.addProperty("title", term);
            gif.add("images", images);
            data.add(gif);
            if (path.endsWith("translate")) break;
        }
        JsonObject r = new JsonObject();
        r.add("data", path.endsWith("translate") && data.size() > 0 ? data.get(0) : data);
        return r;
    }

    // ---------------------------------------------------------------------------------------------

    private Predicate<JsonObject> visible(String uid, Predicate<JsonObject> filter) {
        Set<String> flagged = flaggedByUid.getOrDefault(uid, Collections.emptySet());
        return w -> !flagged.contains(str(w, "wid")) && filter.test(w);
    }

    private void page(HttpExchange ex, String key, Map<String, String> p, Predicate<JsonObject> filter,
                      Comparator<JsonObject> order) throws IOException {
        pageWith(ex, key, p, filter, order, null);
    }

    private void pageWith(HttpExchange ex, String key, Map<String, String> p, Predicate<JsonObject> filter,
                          Comparator<JsonObject> order, JsonObject extra) throws IOException {
        int offset = 0;
        String scroll = p.get("scroll_id");
        if (scroll != null && !scroll.isEmpty()) {
            if ("end_of_feed".equals(scroll)) offset = Integer.MAX_VALUE;
            else try { offset = Integer.parseInt(scroll); } catch (NumberFormatException ignored) { }
        }
        JsonObject r = pageJson(key, offset, filter, order, p.getOrDefault("uid", ""));
        if (extra != null) for (Map.Entry<String, JsonElement> e : extra.entrySet()) r.add(e.getKey(), e.getValue());
        SdkHttp.json(ex, 200, r.toString());
    }

    JsonObject pageJson(String key, int offset, Predicate<JsonObject> filter, Comparator<JsonObject> order, String uid) {
        List<JsonObject> all = new ArrayList<>();
        synchronized (whispers) {
            for (JsonObject w : whispers.values()) if (filter.test(w)) all.add(w);
        }
        all.sort(order);
        JsonArray items = new JsonArray();
        int end = offset >= all.size() ? all.size() : Math.min(all.size(), offset + PAGE);
        for (int i = Math.min(offset, all.size()); i < end; i++) {
            JsonObject v = view(all.get(i), uid);
            v.addProperty("sort", all.size() - i);
            items.add(v);
        }
        JsonObject r = new JsonObject();
        r.add(key, items);
        r.addProperty("scroll_id", end >= all.size() ? "end_of_feed" : String.valueOf(end));
        return r;
    }

    private JsonObject view(JsonObject w, String uid) {
        JsonObject v = w.deepCopy();
        v.addProperty("isMine", uid.equals(str(w, "uid")));
        v.addProperty("me2", heartsOf(str(w, "wid")).size());
        v.remove("uid");
        return v;
    }

    private Comparator<JsonObject> newest() {
        return (a, b) -> Long.compare(b.get("ts").getAsLong(), a.get("ts").getAsLong());
    }

    private Comparator<JsonObject> oldest() {
        return (a, b) -> Long.compare(a.get("ts").getAsLong(), b.get("ts").getAsLong());
    }

    private Comparator<JsonObject> byHearts() {
        return Comparator.<JsonObject>comparingInt(w -> heartsOf(str(w, "wid")).size()).reversed().thenComparing(newest());
    }

    private Set<String> heartsOf(String wid) {
        return heartsByWid.computeIfAbsent(wid, k -> ConcurrentHashMap.newKeySet());
    }

    Set<String> membersOf(String feedId) {
        return membersByGroup.computeIfAbsent(feedId, k -> ConcurrentHashMap.newKeySet());
    }

    private static boolean isReply(JsonObject w) {
        return w.has("in_reply_to");
    }

    private String imageUrl(String wid) {
        return baseUrl() + "/img/" + wid;
    }

    /** The poster id the app compares with its own uid to mark its whispers as mine. */
    static String puid(String uid) {
        return uid == null ? "" : uid;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean matches(String value, String query) {
        return value != null && query != null && !query.isEmpty()
                && value.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /** The app sends search terms base64-encoded; plain text is taken as is. */
    private static String decodeQuery(String query) {
        if (query == null) return null;
        try {
            return new String(Base64.getDecoder().decode(query.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return query;
        }
    }

    private static JsonObject defaultSettings() {
        JsonObject s = new JsonObject();
        s.addProperty("sme", false);
        s.addProperty("push_heart", true);
        s.addProperty("push_reply", true);
        s.addProperty("push_geo", true);
        s.addProperty("push_new_feed_post", true);
        return s;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        return SdkHttp.params(ex);
    }
}
