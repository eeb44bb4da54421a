// Stand-in for the app's API server (prod-android.service.example), and for the S3 version/header files and the GIF search, on localhost.
package stubs.servers.whisper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.util.function.Function;
import java.util.function.Predicate;

import stubs.servers.SdkHttp;

/**
 * Stands in for the app's API server (production host prod-android.service.example), on localhost
 * (http, and https on the same port), with the app's data kept in memory. The app reaches it through
 * WhisperRemoteClient.API_BASE_URL set to {@link #host()} and RemoteApi.useHttps set to false. A whisper's puid is its poster's uid (the
 * app tells its own whispers by puid == its uid). What it does:
 * <ul>
 * <li>Feeds of whispers: /whispers/popular (most hearted), /whispers/latest, /whispers/nearby
 * (nearest to lat/lon, within the reach of the distance slider's band), /user/my_feed (the user's groups), /whispers/popular/all_time,
 * /whispers/me (type top_level or replies), /whispers/me/me2 (hearted), /whispers/replies?wid,
 * /feeds/whispers?feed_id (plus the group as "feed"), /whisper/{wid}/related (plus its group as
 * suggested.feed), /whisper?wid, /messaging/recommended_whispers. Pages of 20; scroll_id is the
 * next offset and "end_of_feed" after the last page. Flagged and hidden whispers leave the user's
 * feeds. The first page of popular and latest carries the cards given to seedCard (banner_ad: the feed's banner ad).</li>
 * <li>Posting: POST /whisper/add (JSON; a reply counts on its parent, a post to a group named in
 * feeds[].id shows in the group's feed) answers its wid; POST /whisper/upload/... stores the image
 * bytes and answers their url, served back from /img/{wid}.</li>
 * <li>Hearts (POST/DELETE /whisper/me2, one per user), flags (/whisper/flag), /user/xp_hide, removal
 * from a group (/feeds/remove), adding to a group (/feeds/add, the poster only), poll votes.</li>
 * <li>Groups: /feeds/create, /feeds/update, /feeds/subscribe, /feeds/unsubscribe, /feeds/flag (the
 * group leaves the reporter's discovery), /feeds/subscribers (members, founder first),
 * /feeds/invite_by_whisper and /feeds/invitation (the group shows as invited in /user/feeds),
 * /feeds/anonymous_invite, /feeds/request_notification, /feed, /user/feeds, /categories/{uid}
 * (the feeds of type category), /featured/{uid} (most members), /stories.</li>
 * <li>Search: /search (groups as "tribe" and whispers as "whisper", each paging on its own scroll
 * id that /search_scroll continues), /search/suggest, /search/suggest/autocomplete, image and media
 * search over the uploaded images and videos (/search_images, /search_media by media_types, and
 * their /suggest), places
 * from the whispers' tagged places (/places, /user/create_places, /user/significant_places).</li>
 * <li>User: /user/settings (GET/POST; it names the create button's animation, whose Lottie file
 * /animations/ serves), /user/activity (hearts and replies on the user's whispers,
 * newest first, paged), /user/token, /user/pin, /user/validate, /user/update_nickname,
 * /user/migrate, /user/location, /whispers/viewed/{uid}, /review/feedback, /cards/feedback;
 * share links (/share/link, /whisper/shortened/{q}) that /s/{code} redirects.</li>
 * <li>Chat metadata: /messaging/conversations/tt_auth (the credentials the {@link MessagingServer}
 * accepts), /messaging/conversations_v2, POST /messaging/conversation/{wid}/{uid} (creates the
 * conversation between the user and the whisper's poster and registers its group on the messaging
 * server), /messaging/conversation/by_group/{gt}, /messaging/conversations/accept,
 * /messaging/conversations/delete, /messaging/rate.</li>
 * <li>The older session heartbeat: POST /heartbeat?uid, form data = base64 JSON event, answered
 * with {back_off_seconds} (settable).</li>
 * <li>The files the app reads from S3: /version.json (current version and banned versions,
 * settable) and /header_list.json; and the GIF search /v1/gifs/search, trending, translate
 * ({@link GifLibrary}), with the GIF images under /gif/.</li>
 * </ul>
 * With {@link #checkSessions} the caller is known by the session_token header the app's auth
 * interceptor adds, and a missing or dead session gets 401.
 */
public final class WhisperApiServer implements AutoCloseable {
    static final int PAGE = 20;

    private final LocalPort server;
    private final MessagingServer messaging;
    private final AtomicLong ids = new AtomicLong(1000);

    /** wid to whisper JSON, in posting order. */
    final Map<String, JsonObject> whispers = Collections.synchronizedMap(new LinkedHashMap<>());
    final Map<String, Set<String>> heartsByWid = new ConcurrentHashMap<>();
    final Map<String, Long> lastHeartAt = new ConcurrentHashMap<>();
    final Map<String, Set<String>> viewersByWid = new ConcurrentHashMap<>();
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
    /** feed_id to the users who asked to hear when the group gets posts. */
    final Map<String, Set<String>> notifyRequests = new ConcurrentHashMap<>();
    /** uid to the group ids the user was invited to, with the inviting whisper. */
    final Map<String, Set<String>> invitedByUid = new ConcurrentHashMap<>();
    final Map<String, Set<String>> flaggedGroupsByUid = new ConcurrentHashMap<>();
    final Map<String, Set<String>> blockedPostersByUid = new ConcurrentHashMap<>();
    final Map<String, Set<String>> dismissedCardsByUid = new ConcurrentHashMap<>();
    /** poll_id to uid to option_id. */
    final Map<String, Map<String, String>> votes = new ConcurrentHashMap<>();
    final List<JsonObject> anonymousInvites = Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> nicknameByUid = new ConcurrentHashMap<>();
    /** uid to the ratings others gave them, by "conversation id/rater". */
    final Map<String, Map<String, Integer>> ratings = new ConcurrentHashMap<>();
    final Map<String, Set<String>> deletedConversations = new ConcurrentHashMap<>();
    final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    /** Search scroll ids to the query they continue. */
    private final Map<String, String> searches = new ConcurrentHashMap<>();
    private final GifLibrary gifs = new GifLibrary();

    /** Session token to uid, from the auth stand-in; null leaves requests unchecked. */
    private volatile Function<String, String> sessions;
    private volatile boolean sessionRequired;
    private final Map<String, int[]> failures = new ConcurrentHashMap<>();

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

    /**
     * Identifies callers by their session_token header through the auth stand-in (token to uid, null
     * for none). With required set, a request without a live token gets 401, as the real API does
     * when a session ends, so the app's auth interceptor refreshes it.
     */
    public void checkSessions(Function<String, String> tokenToUid, boolean required) {
        sessions = tokenToUid;
        sessionRequired = required;
    }

    /** Answers the next count requests to path with status, as an overloaded server would (for error paths). */
    public void failNext(String path, int status, int count) {
        failures.put(path, new int[]{status, count});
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

    /** The GIF catalogue behind /v1/gifs. */
    public GifLibrary gifs() {
        return gifs;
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
        int[] failure = failures.get(path);
        if (failure != null && failure[1] > 0) {
            failure[1]--;
            SdkHttp.json(ex, failure[0], "{\"errors\":[\"unavailable\"]}");
            return;
        }
        // An upload's body is the image, sent with the default form content type: not read as a form.
        Map<String, String> p = path.startsWith("/whisper/upload/") ? SdkHttp.query(ex) : params(ex);
        String uidParam = p.getOrDefault("uid", "");
        String sessionUid = null;
        Function<String, String> check = sessions;
        if (check != null && !isPublicFile(path)) {
            String token = ex.getRequestHeaders().getFirst("session_token");
            sessionUid = token == null ? null : check.apply(token);
            if (sessionUid == null && sessionRequired) { SdkHttp.json(ex, 401, "{\"error\":\"session\"}"); return; }
        }
        // Calls that carry no uid (xp_hide) are the session's user.
        String uid = uidParam.isEmpty() && sessionUid != null ? sessionUid : uidParam;

        if (path.startsWith("/img/")) {
            // a whisper's thumbnails ({wid}-v5-retina-thumbnail.jpg under the app's base_image_url) are its picture
            byte[] bytes = images.get(path.substring(5).replaceFirst("(-v5-.*|\\.mp4)$", ""));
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
            case "/whispers/nearby": {
                // Whispers posted with a place within the slider band's reach, nearest to the asker first.
                double lat = parseDouble(p.get("lat"));
                double lon = parseDouble(p.get("lon"));
                double reach = nearbyReachKm(p.get("band"));
                page(ex, "whispers", p, visible(uid, w -> !isReply(w) && hasPoint(w) && distanceKm(lat, lon,
                        w.get("geo_lat").getAsDouble(), w.get("geo_lon").getAsDouble()) <= reach), Comparator.comparingDouble(
                        w -> distanceKm(lat, lon, w.get("geo_lat").getAsDouble(), w.get("geo_lon").getAsDouble())));
                return;
            }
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
                if ("DELETE".equals(method)) hearts.remove(uid);
                else if (hearts.add(uid)) lastHeartAt.put(wid, System.currentTimeMillis());
                w.addProperty("me2", hearts.size());
                JsonObject r = new JsonObject();
                r.addProperty("me2", hearts.size());
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/whisper/flag": {
                JsonObject w = whispers.get(p.get("wid"));
                if (w == null) { SdkHttp.json(ex, 404, "{}"); return; }
                flaggedByUid.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(str(w, "wid"));
                deleteIfPoster(w, uid);
                // block_user: none of the poster's whispers show to the flagger any more.
                if ("true".equals(p.get("block_user"))) {
                    blockedPostersByUid.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(str(w, "uid"));
                }
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/feeds/remove": {
                // The group's founder takes a whisper out of the group, with remove_user its poster too.
                JsonObject w = whispers.get(p.get("wid"));
                String feedId = p.getOrDefault("feed_id", "");
                JsonObject g = groups.get(feedId);
                if (w == null || g == null || !feedId.equals(str(w, "feed_id"))) { SdkHttp.json(ex, 404, "{}"); return; }
                if (!uid.equals(str(g, "founder"))) { SdkHttp.json(ex, 403, "{}"); return; }
                w.remove("feed_id");
                w.remove("feeds");
                if ("true".equals(p.get("remove_user"))) membersOf(feedId).remove(str(w, "uid"));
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
                if (groupRefused(ex, null, str(body, "name"), creator)) return;
                JsonObject r = new JsonObject();
                r.add("feed", groupJson(createGroup(creator, body), creator));
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/feeds/update": {
                JsonObject body = JsonParser.parseString(SdkHttp.body(ex)).getAsJsonObject();
                JsonObject g = groups.get(str(body, "feed_id"));
                if (g == null) { SdkHttp.json(ex, 404, "{}"); return; }
                String editor = body.has("uid") ? body.get("uid").getAsString() : uid;
                if (!editor.equals(str(g, "founder"))) {
                    SdkHttp.json(ex, 403, "{\"errors\":[\"Only the group's founder can edit it.\"]}");
                    return;
                }
                if (body.has("name") && groupRefused(ex, str(g, "feed_id"), str(body, "name"), editor)) return;
                for (String k : new String[]{"name", "description", "type", "image_url"}) {
                    if (body.has(k)) g.add(k, body.get(k));
                }
                if (body.has("name")) g.add("displayname", body.get("name"));
                JsonObject r = new JsonObject();
                r.add("feed", groupJson(g, str(body, "uid")));
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/feeds/subscribe": if (unlockRefused(ex, p, uid)) return; membersOf(p.getOrDefault("feed_id", "")).add(uid); subscription(ex, p, uid); return;
            case "/feeds/unsubscribe": membersOf(p.getOrDefault("feed_id", "")).remove(uid); subscription(ex, p, uid); return;
            case "/feeds/flag":
                // A reported group leaves the reporter's discovery lists.
                flaggedGroupsByUid.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(p.getOrDefault("feed_id", ""));
                SdkHttp.json(ex, 200, "{}");
                return;
            case "/feeds/request_notification": {
                String feedId = p.getOrDefault("feed_id", "");
                if (!groups.containsKey(feedId)) { SdkHttp.json(ex, 404, "{}"); return; }
                notifyRequests.computeIfAbsent(feedId, k -> ConcurrentHashMap.newKeySet()).add(uid);
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/feeds/invitation": {
                // Asking for an invitation to a group: the founder's invite goes to the asker.
                JsonObject g = groups.get(p.getOrDefault("feed_id", ""));
                if (g == null) { SdkHttp.json(ex, 404, "{}"); return; }
                invitedByUid.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(str(g, "feed_id"));
                JsonObject r = new JsonObject();
                r.add("feed", groupJson(g, uid));
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/feeds/add": {
                // The poster adds one of their whispers to a group they belong to.
                JsonObject w = whispers.get(p.get("wid"));
                String feedId = p.getOrDefault("feed_id", "");
                if (w == null || !groups.containsKey(feedId)) { SdkHttp.json(ex, 404, "{}"); return; }
                if (!uid.equals(str(w, "uid")) || !membersOf(feedId).contains(uid)) { SdkHttp.json(ex, 403, "{}"); return; }
                w.addProperty("feed_id", feedId);
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/feeds/invite_by_whisper": {
                // Invites the poster of the whisper to the group.
                JsonObject w = whispers.get(p.get("wid"));
                String feedId = p.getOrDefault("feed_id", "");
                if (w == null || !groups.containsKey(feedId)) { SdkHttp.json(ex, 404, "{}"); return; }
                invitedByUid.computeIfAbsent(str(w, "uid"), k -> ConcurrentHashMap.newKeySet()).add(feedId);
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/feeds/anonymous_invite": {
                JsonObject body = JsonParser.parseString(SdkHttp.body(ex)).getAsJsonObject();
                if (!groups.containsKey(str(body, "feed_id"))) { SdkHttp.json(ex, 404, "{}"); return; }
                anonymousInvites.add(body);
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/cards/feedback":
                dismissedCardsByUid.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(p.getOrDefault("card_id", ""));
                SdkHttp.json(ex, 200, "{}");
                return;
            case "/polls/vote": {
                String pollId = p.getOrDefault("poll_id", "");
                Map<String, String> poll = votes.computeIfAbsent(pollId, k -> new ConcurrentHashMap<>());
                poll.put(uid, p.getOrDefault("option_id", ""));
                JsonObject counts = new JsonObject();
                for (String option : poll.values()) {
                    counts.addProperty(option, counts.has(option) ? counts.get(option).getAsInt() + 1 : 1);
                }
                JsonObject r = new JsonObject();
                r.addProperty("poll_id", pollId);
                r.add("votes", counts);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/feeds/subscribers": {
                // Members in joining order, the founder marked; pages of PAGE.
                String feedId = p.getOrDefault("feed_id", "");
                JsonObject g = groups.get(feedId);
                List<String> all = new ArrayList<>(membersOf(feedId));
                int offset = offset(p.get("scroll_id"));
                int limit = Integer.parseInt(p.getOrDefault("limit", String.valueOf(PAGE)));
                int end = pageEnd(offset, all.size(), limit);
                JsonArray users = new JsonArray();
                for (int i = Math.min(offset, all.size()); i < end; i++) {
                    String m = all.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("puid", puid(m));
                    o.addProperty("nickname", nicknameByUid.getOrDefault(m, "Anonymous"));
                    o.addProperty("role", g != null && m.equals(str(g, "founder")) ? "founder" : "member");
                    o.addProperty("sort", all.size() - i);
                    users.add(o);
                }
                JsonObject r = new JsonObject();
                r.add("users", users);
                r.addProperty("scroll_id", end >= all.size() ? "end_of_feed" : String.valueOf(end));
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
                JsonArray invited = new JsonArray();
                for (String feedId : invitedByUid.getOrDefault(uid, Set.of())) {
                    JsonObject g = groups.get(feedId);
                    if (g != null && !membersOf(feedId).contains(uid)) invited.add(groupJson(g, uid));
                }
                JsonObject feeds = new JsonObject();
                feeds.add("subscribed", subscribed);
                feeds.add("suggested", suggested);
                feeds.add("invited", invited);
                JsonObject r = new JsonObject();
                r.add("feeds", feeds);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/search": {
                // Groups ("tribe") and whispers that match; each part pages on its own scroll id,
                // which /search_scroll continues.
                String query = decodeQuery(p.get("query"));
                String search = "q" + ids.incrementAndGet();
                searches.put(search, query == null ? "" : query);
                JsonObject r = new JsonObject();
                r.add("tribe", tribePage(search, 0, uid));
                r.add("whisper", whisperSearchPage(search, 0, uid));
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/search_scroll": {
                // scroll ids are {search}.t{offset} for groups and {search}.w{offset} for whispers.
                String scroll = p.getOrDefault("scroll_id", "");
                int dot = scroll.lastIndexOf('.');
                String search = dot < 0 ? "" : scroll.substring(0, dot);
                if (!searches.containsKey(search) || scroll.length() < dot + 3) { SdkHttp.json(ex, 404, "{}"); return; }
                int from = offset(scroll.substring(dot + 2));
                JsonObject r = new JsonObject();
                if (scroll.charAt(dot + 1) == 't') r.add("tribe", tribePage(search, from, uid));
                else r.add("whisper", whisperSearchPage(search, from, uid));
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/search/suggest": {
                String query = decodeQuery(p.get("query"));
                JsonArray feeds = new JsonArray();
                for (JsonObject g : discoverable(uid)) if (matches(str(g, "name"), query)) feeds.add(groupJson(g, uid));
                JsonObject r = new JsonObject();
                r.add("feeds", feeds);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/search/suggest/autocomplete": {
                // Places: the groups of place type whose name matches.
                String query = p.get("query");
                JsonArray locations = new JsonArray();
                for (JsonObject g : discoverable(uid)) {
                    if (!"group".equals(str(g, "type")) && matches(str(g, "name"), query)) locations.add(groupJson(g, uid));
                }
                JsonObject r = new JsonObject();
                r.add("locations", locations);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/search_images":
            case "/search_images/suggest":
            case "/search_media":
            case "/search_media/suggest": {
                // Images (and, for /search_media, videos) already posted: the uploaded whisper media of the kinds
                // asked for (media_types) whose text matches the query (a suggestion takes the newest ones).
                boolean suggest = path.endsWith("/suggest");
                String query = suggest ? null : decodeQuery(p.get("query"));
                String types = path.startsWith("/search_media") ? p.getOrDefault("media_types", "image") : "image";
                List<String> kinds = List.of(types.split(","));
                List<JsonObject> found = new ArrayList<>();
                synchronized (whispers) {
                    for (JsonObject w : whispers.values()) {
                        if (images.containsKey(str(w, "wid")) && kinds.contains(isVideo(w) ? "video" : "image")
                                && (query == null || matches(str(w, "text"), query))) found.add(w);
                    }
                }
                found.sort(newest());
                int from = suggest ? 0 : offset(p.get("scroll_id"));
                int end = pageEnd(from, found.size(), PAGE);
                JsonArray items = new JsonArray();
                for (int i = Math.min(from, found.size()); i < end; i++) {
                    String url = imageUrl(str(found.get(i), "wid"));
                    JsonObject item = new JsonObject();
                    if (path.startsWith("/search_images")) {
                        item.addProperty("thumbnail", url);
                        item.addProperty("url", url);
                    } else {
                        item.addProperty("image_url", url);
                        if (isVideo(found.get(i))) item.add("video_url", found.get(i).getAsJsonObject("assets").get("video_url"));
                    }
                    items.add(item);
                }
                JsonObject r = new JsonObject();
                r.add(path.startsWith("/search_images") ? "images" : "media", items);
                r.addProperty("scroll_id", end >= found.size() ? "end_of_feed" : String.valueOf(end));
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/places":
            case "/user/create_places":
            case "/user/significant_places": {
                // Places near the point: the whispers' tagged places (geo_title), nearest first.
                double lat = parseDouble(p.get("lat"));
                double lon = parseDouble(p.get("lon"));
                Map<String, Double> nearest = new LinkedHashMap<>();
                synchronized (whispers) {
                    for (JsonObject w : whispers.values()) {
                        String title = str(w, "geo_title");
                        if (title == null || title.isEmpty() || "None".equals(title) || !w.has("geo_lat")) continue;
                        double d = distanceKm(lat, lon, w.get("geo_lat").getAsDouble(), w.get("geo_lon").getAsDouble());
                        nearest.merge(title, d, Math::min);
                    }
                }
                List<Map.Entry<String, Double>> sorted = new ArrayList<>(nearest.entrySet());
                sorted.sort(Map.Entry.comparingByValue());
                JsonArray places = new JsonArray();
                for (Map.Entry<String, Double> e : sorted) {
                    JsonObject place = new JsonObject();
                    place.addProperty("name", e.getKey());
                    place.addProperty("placetype", "place");
                    place.addProperty("place_id", "p" + Integer.toHexString(e.getKey().hashCode()));
                    place.addProperty("distance", e.getValue());
                    places.add(place);
                }
                if ("/places".equals(path)) { SdkHttp.json(ex, 200, places.toString()); return; }
                // Where a post can go: the user's groups and the one the post starts from (feed_id), which
                // comes picked, and the places near by as place feeds.
                JsonArray mine = new JsonArray();
                synchronized (groups) {
                    for (JsonObject g : groups.values()) {
                        if (!membersOf(str(g, "feed_id")).contains(uid) && !str(g, "feed_id").equals(p.get("feed_id"))) continue;
                        JsonObject feed = groupJson(g, uid);
                        feed.addProperty("preselected", str(g, "feed_id").equals(p.get("feed_id")));
                        mine.add(feed);
                    }
                }
                JsonArray near = new JsonArray();
                for (JsonElement e : places) {
                    JsonObject place = e.getAsJsonObject();
                    JsonObject feed = new JsonObject();
                    feed.addProperty("id", str(place, "place_id"));
                    feed.addProperty("feed_type", "poi");
                    feed.addProperty("name", str(place, "name"));
                    feed.addProperty("displayname", str(place, "name"));
                    near.add(feed);
                }
                JsonArray sections = new JsonArray();
                sections.add(section("Your groups", 2, mine));
                sections.add(section("Nearby", 1, near));
                JsonObject r = new JsonObject();
                r.addProperty("display_header", true);
                r.add("sections", sections);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/stories": {
                JsonArray feeds = new JsonArray();
                for (JsonObject g : discoverable(uid)) if ("story".equals(str(g, "type"))) feeds.add(groupJson(g, uid));
                JsonObject r = new JsonObject();
                r.add("feeds", feeds);
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/share/link": {
                // A link for a whisper or a group that exists.
                String id = p.getOrDefault("id", "");
                if (!whispers.containsKey(id) && !groups.containsKey(id)) { SdkHttp.json(ex, 404, "{}"); return; }
                JsonObject r = new JsonObject();
                r.addProperty("url", baseUrl() + "/s/" + shorten(p.getOrDefault("type", "whisper") + "/" + id));
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/user/update_nickname": {
                String nickname = p.getOrDefault("nickname", "").trim();
                if (nickname.isEmpty() || nickname.length() > 30) {
                    SdkHttp.json(ex, 400, "{\"errors\":[\"Nicknames are 1 to 30 characters.\"]}");
                    return;
                }
                nicknameByUid.put(uid, nickname);
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/user/migrate": {
                settingsByUid.computeIfAbsent(uid, k -> defaultSettings()).addProperty("version", p.getOrDefault("to_version", ""));
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/user/xp_hide": {
                // Hidden whispers leave the user's feeds, as flagged ones do.
                Set<String> hidden = flaggedByUid.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
                for (String wid : p.getOrDefault("wids", "").split(",")) if (!wid.trim().isEmpty()) hidden.add(wid.trim());
                SdkHttp.json(ex, 200, "{}");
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
                SdkHttp.json(ex, 200, activity(uid, offset(p.get("scroll_id"))).toString());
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
                    for (JsonObject c : conversationsByGt.values()) {
                        if (!isMember(c, uid) || deletedBy(c).contains(uid)) continue;
                        JsonObject item = new JsonObject();
                        item.add("conversation", conversationView(c, uid));
                        list.add(item);
                    }
                }
                JsonObject r = new JsonObject();
                r.add("conversations", list);
                r.add("cards", new JsonArray());
                SdkHttp.json(ex, 200, r.toString());
                return;
            }
            case "/messaging/conversations/accept": {
                JsonObject c = conversationById(p.get("conversation_id"), uid);
                if (c == null) { SdkHttp.json(ex, 404, "{}"); return; }
                c.addProperty("accepted", true);
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/messaging/rate": {
                // The rating goes to the other member of the conversation; one per rater and chat.
                JsonObject c = conversationById(p.get("conversation_id"), uid);
                int rating = (int) parseDouble(p.get("rating"));
                if (c == null || rating < 1 || rating > 5) { SdkHttp.json(ex, c == null ? 404 : 400, "{}"); return; }
                ratings.computeIfAbsent(partnerOf(c, uid), k -> new ConcurrentHashMap<>()).put(str(c, "id") + "/" + uid, rating);
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/messaging/conversations/delete": {
                // delete hides the conversations from this user; block ends them for both, and the
                // other side's chat stream gets a ban event.
                boolean block = "block".equals(p.get("action"));
                for (String cid : p.getOrDefault("cids", "").split(",")) {
                    JsonObject c = conversationById(cid.trim(), uid);
                    if (c == null) continue;
                    if (block) {
                        conversationsByGt.remove(str(c, "group_token"));
                        messaging.ban(str(c, "group_token"), uid);
                    } else {
                        deletedBy(c).add(uid);
                    }
                }
                SdkHttp.json(ex, 200, "{}");
                return;
            }
            case "/messaging/recommended_whispers": page(ex, "whispers", p, visible(uid, w -> !isReply(w) && !uid.equals(str(w, "puid"))), newest()); return;
            case "/v1/gifs/search":
            case "/v1/gifs/trending":
            case "/v1/gifs/translate":
            {
                JsonObject answer = gifs.answer(path.substring("/v1/gifs/".length()), p, baseUrl() + "/gif/");
                SdkHttp.json(ex, GifLibrary.unauthorized(answer) ? 401 : 200, answer.toString());
            }
                return;
            default:
                break;
        }
        if (path.startsWith("/whisper/upload/")) {
            String[] parts = path.split("/");
            // /whisper/upload/{image|video}/{uid}/{wid}/jpg: only the poster uploads to a whisper.
            String wid = parts.length > 5 ? parts[5] : "";
            JsonObject w = whispers.get(wid);
            if (w == null || !parts[4].equals(str(w, "uid"))) { SdkHttp.json(ex, 404, "{}"); return; }
            images.put(wid, ex.getRequestBody().readAllBytes());
            w.addProperty("url", imageUrl(wid));
            if ("video".equals(parts[3]) && !isVideo(w)) setVideo(w, new JsonPrimitive(imageUrl(wid) + ".mp4"));
            SdkHttp.json(ex, 200, "{\"url\":\"" + imageUrl(wid) + "\"}");
            return;
        }
        if (path.startsWith("/whisper/") && path.endsWith("/related")) {
            String wid = path.substring("/whisper/".length(), path.length() - "/related".length());
            JsonObject source = whispers.get(wid);
            String feedId = groupOf(source);
            JsonObject extra = new JsonObject();
            JsonObject suggested = new JsonObject();
            // The group the whisper was posted in, for the app's join suggestion.
            if (feedId != null && groups.containsKey(feedId)) suggested.add("feed", groupJson(groups.get(feedId), uid));
            extra.add("suggested", suggested);
            pageWith(ex, "whispers", p, visible(uid, w -> !wid.equals(str(w, "wid")) && !isReply(w)
                    && (feedId == null || feedId.equals(str(w, "feed_id")))), newest(), extra);
            return;
        }
        if (path.startsWith("/whisper/shortened/")) {
            String target = path.substring("/whisper/shortened/".length());
            JsonObject r = new JsonObject();
            r.addProperty("short_url", baseUrl() + "/s/" + shorten(target));
            SdkHttp.json(ex, 200, r.toString());
            return;
        }
        if (path.startsWith("/s/")) {
            String target = shortLinks.get(path.substring(3));
            if (target == null) { SdkHttp.json(ex, 404, "{}"); return; }
            ex.getResponseHeaders().set("Location", target);
            SdkHttp.reply(ex, 302, null, null);
            return;
        }
        if (path.startsWith("/animations/")) {
            // the Lottie files of the animations that /user/settings names, kept next to this class
            String name = path.substring("/animations/".length());
            java.io.InputStream in = name.contains("/") ? null : WhisperApiServer.class.getResourceAsStream(name);
            if (in == null) { SdkHttp.reply(ex, 404, null, null); return; }
            try (in) { SdkHttp.json(ex, 200, new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
            return;
        }
        if (path.startsWith("/gif/")) {
            byte[] gif = gifs.image(path.substring(5));
            if (gif == null) { SdkHttp.reply(ex, 404, null, null); return; }
            ex.getResponseHeaders().set("Content-Type", "image/gif");
            ex.sendResponseHeaders(200, gif.length);
            try (var out = ex.getResponseBody()) { out.write(gif); }
            return;
        }
        if (path.startsWith("/whispers/viewed/")) {
            // [{wid, source, time}]: each viewer counts once on the whisper's view_count.
            JsonElement body = JsonParser.parseString(SdkHttp.body(ex));
            viewed.add(body);
            String viewer = path.substring("/whispers/viewed/".length());
            if (body.isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray()) {
                    JsonObject w = e.isJsonObject() ? whispers.get(str(e.getAsJsonObject(), "wid")) : null;
                    if (w != null && viewersByWid.computeIfAbsent(str(w, "wid"), k -> ConcurrentHashMap.newKeySet()).add(viewer)) {
                        w.addProperty("view_count", viewersByWid.get(str(w, "wid")).size());
                    }
                }
            }
            SdkHttp.json(ex, 200, "{}");
            return;
        }
        if (path.startsWith("/categories/")) {
            // The categories: the feeds of type category (topics to the app), most members first.
            JsonObject category = new JsonObject();
            JsonArray items = new JsonArray();
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject g : discoverable(uid)) if ("category".equals(str(g, "type"))) open.add(g);
            open.sort(byMembers());
            for (JsonObject g : open) items.add(groupJson(g, uid));
            category.addProperty("name", "Categories");
            category.add("items", items);
            JsonArray r = new JsonArray();
            r.add(category);
            SdkHttp.json(ex, 200, r.toString());
            return;
        }
        if (path.startsWith("/featured/")) {
            // The groups with the most members.
            List<JsonObject> all = discoverable(uid);
            all.sort(byMembers());
            JsonArray feeds = new JsonArray();
            for (JsonObject g : all.subList(0, Math.min(all.size(), 10))) feeds.add(groupJson(g, uid));
            JsonObject r = new JsonObject();
            r.add("feeds", feeds);
            r.addProperty("view_count", Math.min(all.size(), SHOWN_INLINE));
            r.addProperty("goal_user_count", 500);
            SdkHttp.json(ex, 200, r.toString());
            return;
        }
        if (path.startsWith("/messaging/conversation/by_group/")) {
            JsonObject c = conversationsByGt.get(path.substring("/messaging/conversation/by_group/".length()));
            if (c == null || !isMember(c, uid)) { SdkHttp.json(ex, 404, "{}"); return; }
            SdkHttp.json(ex, 200, conversationView(c, uid).toString());
            return;
        }
        if (path.startsWith("/messaging/conversation/profile")) {
            // The other side's profile: the whisper's poster (by wid), or the other member (by cid).
            String other = null;
            if (path.endsWith("profile_by_cid")) {
                JsonObject c = conversationById(p.get("cid"), uid);
                if (c != null) other = partnerOf(c, uid);
            } else {
                JsonObject w = whispers.get(p.get("wid"));
                if (w != null) other = str(w, "uid");
            }
            if (other == null) { SdkHttp.json(ex, 404, "{}"); return; }
            JsonObject r = new JsonObject();
            r.add("owner", profile(other));
            SdkHttp.json(ex, 200, r.toString());
            return;
        }
        if (path.startsWith("/messaging/conversation/") && "POST".equals(method)) {
            String[] parts = path.split("/");
            String wid = parts.length > 3 ? parts[3] : "";
            JsonObject w = whispers.get(wid);
            if (w == null) { SdkHttp.json(ex, 404, "{}"); return; }
            JsonObject r = new JsonObject();
            r.add("conversation", conversationView(startConversation(uid, w), uid));
            SdkHttp.json(ex, 200, r.toString());
            return;
        }
        if (path.startsWith("/story/")) { storyPage(ex, path.substring("/story/".length()), uid); return; }
        SdkHttp.json(ex, 404, "{\"error\":\"no route " + method + " " + path + "\"}");
    }

    // ---------------------------------------------------------------------------------------------

    synchronized String addWhisper(String poster, JsonObject body) {
        String wid = Long.toHexString(ids.incrementAndGet()) + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        JsonObject w = new JsonObject();
        w.addProperty("wid", wid);
        w.addProperty("puid", puid(poster));
        w.addProperty("uid", poster);
        w.addProperty("nickname", body.has("nickname") ? body.get("nickname").getAsString() : nicknameByUid.getOrDefault(poster, "Anonymous"));
        w.addProperty("text", body.has("text") ? body.get("text").getAsString() : "");
        w.addProperty("ts", System.currentTimeMillis());
        w.addProperty("me2", 0);
        w.addProperty("replies", 0);
        // The background the poster picked; an uploaded image replaces it.
        if (body.has("image_url") && !body.get("image_url").getAsString().isEmpty()) w.add("url", body.get("image_url"));
        else {
            // none picked: a plain background of its own
            images.put(wid, plainImage(str(w, "text")));
            w.addProperty("url", imageUrl(wid));
        }
        // A video whisper plays the video it was made from; its upload is the picture.
        if (isVideo(body) && body.has("video_url")) setVideo(w, body.get("video_url"));
        String parent = body.has("in_reply_to") ? body.get("in_reply_to").getAsString()
                : body.has("parent_wid") ? body.get("parent_wid").getAsString() : null;
        if (parent != null && !parent.isEmpty()) {
            w.addProperty("in_reply_to", parent);
            JsonObject p = whispers.get(parent);
            if (p != null) p.addProperty("replies", p.get("replies").getAsInt() + 1);
        }
        // The app names the group in feeds: [{id, feed_type, name, source}].
        String feedId = body.has("feed_id") ? body.get("feed_id").getAsString() : null;
        if (feedId == null && body.has("feeds") && body.get("feeds").isJsonArray()) {
            for (JsonElement f : body.getAsJsonArray("feeds")) {
                if (f.isJsonObject() && f.getAsJsonObject().has("id")) feedId = f.getAsJsonObject().get("id").getAsString();
            }
        }
        if (feedId != null && !feedId.isEmpty()) {
            w.addProperty("feed_id", feedId);
            JsonObject g = groups.get(feedId);
            if (g != null) {
                JsonObject to = new JsonObject();
                to.addProperty("id", feedId);
                to.addProperty("displayname", str(g, "name"));
                to.addProperty("feed_type", str(g, "type"));
                to.addProperty("feed_sub_type", "");
                JsonObject feeds = new JsonObject();
                feeds.add("to", to);
                w.add("feeds", feeds);
                g.addProperty("last_whisper_ts", System.currentTimeMillis());
                membersOf(feedId).add(poster); // posting makes the poster a member
            }
        }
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
        images.put(feedId, plainImage(name));
        groups.put(feedId, g);
        if (creator != null) membersOf(feedId).add(creator);
        return g;
    }

    /**
     * Answers the refusal of a group name, if any: 403 with the reason for an empty or long name,
     * 409 with the group that has it already (names are unique, ignoring case). False if it is free.
     */
    private boolean groupRefused(HttpExchange ex, String feedId, String name, String uid) throws IOException {
        if (name == null || name.trim().isEmpty() || name.length() > 40) {
            SdkHttp.json(ex, 403, "{\"errors\":[\"A group name is 1 to 40 characters.\"]}");
            return true;
        }
        synchronized (groups) {
            for (JsonObject g : groups.values()) {
                if (!str(g, "feed_id").equals(feedId) && name.trim().equalsIgnoreCase(str(g, "name"))) {
                    JsonObject r = new JsonObject();
                    r.add("feed", groupJson(g, uid));
                    SdkHttp.json(ex, 409, r.toString());
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject groupJson(JsonObject g, String uid) {
        JsonObject out = g.deepCopy();
        String feedId = str(g, "feed_id");
        out.addProperty("user_count", membersOf(feedId).size());
        out.addProperty("subscribed", membersOf(feedId).contains(uid));
        out.addProperty("is_founder", uid != null && uid.equals(str(g, "founder")));
        // The app reads the group's id from "id" first, its type from "feed_type", and tells the
        // founder by "puid".
        out.addProperty("id", feedId);
        out.addProperty("feed_type", str(g, "type"));
        if (g.has("founder")) out.addProperty("puid", puid(str(g, "founder")));
        out.remove("founder");
        int whisperCount = 0;
        int heartCount = 0;
        synchronized (whispers) {
            for (JsonObject w : whispers.values()) {
                if (feedId.equals(str(w, "feed_id")) && !isReply(w)) {
                    whisperCount++;
                    heartCount += heartsOf(str(w, "wid")).size();
                }
            }
        }
        out.addProperty("whisper_count", whisperCount);
        out.addProperty("heart_count", heartCount);
        out.addProperty("request_notification", notifyRequests.getOrDefault(feedId, Set.of()).contains(uid));
        lockState(out, feedId, uid);
        // The group's picture, in each size the app asks for: the one its founder set, else its own.
        String image = g.has("image_url") ? str(g, "image_url") : baseUrl() + "/img/" + feedId;
        out.addProperty("thumbnail", image);
        JsonObject sizes = new JsonObject();
        for (String size : new String[]{"home", "list", "tagger_header", "browser"}) sizes.addProperty(size, image);
        out.add("images", sizes);
        return out;
    }

    /**
     * A group's or whisper's own picture until one is set: a square in a colour drawn from its name or text,
     * with the text over it in white, a line a few words, as the app shows a whisper's picture with its text.
     */
    private static byte[] plainImage(String name) {
        int size = 320;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x404040 | (name.hashCode() & 0x7F7F7F)));
        g.fillRect(0, 0, size, size);
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(java.awt.Color.WHITE);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 28));
        java.awt.FontMetrics m = g.getFontMetrics();
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : name.split("\\s+")) {
            if (line.length() > 0 && m.stringWidth(line + " " + word) > size - 32) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(line.toString());
        int y = (size - lines.size() * m.getHeight()) / 2 + m.getAscent();
        for (String l : lines) {
            g.drawString(l, (size - m.stringWidth(l)) / 2, y);
            y += m.getHeight();
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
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

    private JsonObject conversationById(String cid, String uid) {
        if (cid == null) return null;
        synchronized (conversationsByGt) {
            for (JsonObject c : conversationsByGt.values()) if (cid.equals(str(c, "id")) && isMember(c, uid)) return c;
        }
        return null;
    }

    private static String partnerOf(JsonObject c, String uid) {
        for (JsonElement m : c.getAsJsonArray("members")) if (!m.getAsString().equals(uid)) return m.getAsString();
        return uid;
    }

    private Set<String> deletedBy(JsonObject c) {
        return deletedConversations.computeIfAbsent(str(c, "id"), k -> ConcurrentHashMap.newKeySet());
    }

    /** A user as the chat screen shows the other side: nickname, age and gender from settings, rating. */
    private JsonObject profile(String uid) {
        JsonObject settings = settingsByUid.getOrDefault(uid, new JsonObject());
        JsonObject o = new JsonObject();
        o.addProperty("nickname", nicknameByUid.getOrDefault(uid, "Anonymous"));
        if (settings.has("age")) o.add("age", settings.get("age"));
        if (settings.has("gender")) o.add("gender", settings.get("gender"));
        Map<String, Integer> received = ratings.getOrDefault(uid, Map.of());
        JsonObject rating = new JsonObject();
        rating.addProperty("total", received.size());
        rating.addProperty("average", received.isEmpty() ? 5.0
                : received.values().stream().mapToInt(Integer::intValue).average().orElse(5.0));
        o.add("rating", rating);
        return o;
    }

    /** A conversation as one member sees it: whether accepted, and the other side's profile. */
    private JsonObject conversationView(JsonObject c, String uid) {
        JsonObject v = c.deepCopy();
        JsonObject meta = new JsonObject();
        meta.addProperty("accepted", c.has("accepted") && c.get("accepted").getAsBoolean());
        meta.add("display_info", profile(partnerOf(c, uid)));
        v.remove("accepted");
        v.add("meta", meta);
        return v;
    }

    private static boolean isMember(JsonObject c, String uid) {
        for (JsonElement m : c.getAsJsonArray("members")) if (m.getAsString().equals(uid)) return true;
        return false;
    }

    /** Hearts and replies on the user's whispers, one entry per whisper and kind, newest first. */
    private JsonObject activity(String uid, int from) {
        List<JsonObject> all = new ArrayList<>();
        synchronized (whispers) {
            for (JsonObject w : whispers.values()) {
                if (!uid.equals(str(w, "uid"))) continue;
                int hearts = heartsOf(str(w, "wid")).size();
                if (hearts > 0) all.add(notification("heart", w, hearts));
                int replies = w.get("replies").getAsInt();
                if (replies > 0) all.add(notification("reply", w, replies));
            }
        }
        all.sort((a, b) -> Long.compare(b.get("ts").getAsLong(), a.get("ts").getAsLong()));
        int end = pageEnd(from, all.size(), PAGE);
        JsonArray notifications = new JsonArray();
        for (int i = Math.min(from, all.size()); i < end; i++) notifications.add(all.get(i));
        JsonObject r = new JsonObject();
        r.add("notifications", notifications);
        r.addProperty("scroll_id", end >= all.size() ? "end_of_feed" : String.valueOf(end));
        return r;
    }

    /** When the whisper last got a heart, or its newest reply. */
    private long lastActivity(String type, JsonObject w) {
        String wid = str(w, "wid");
        if ("heart".equals(type)) return lastHeartAt.getOrDefault(wid, w.get("ts").getAsLong());
        long last = w.get("ts").getAsLong();
        synchronized (whispers) {
            for (JsonObject r : whispers.values()) if (wid.equals(str(r, "in_reply_to"))) last = Math.max(last, r.get("ts").getAsLong());
        }
        return last;
    }

    private JsonObject notification(String type, JsonObject w, int count) {
        JsonObject n = new JsonObject();
        n.addProperty("push_type", type);
        n.addProperty("wid", str(w, "wid"));
        n.addProperty("alert_message", count + " " + ("heart".equals(type) ? "heart" : "repl") + (count == 1 ? ("heart".equals(type) ? "" : "y") : ("heart".equals(type) ? "s" : "ies")));
        n.addProperty("ts", lastActivity(type, w));
        n.addProperty("count", count);
        n.addProperty("whisper_text", str(w, "text"));
        return n;
    }

    // ---------------------------------------------------------------------------------------------

    private Predicate<JsonObject> visible(String uid, Predicate<JsonObject> filter) {
        Set<String> flagged = flaggedByUid.getOrDefault(uid, Collections.emptySet());
        Set<String> blocked = blockedPostersByUid.getOrDefault(uid, Collections.emptySet());
        return w -> !flagged.contains(str(w, "wid")) && !blocked.contains(str(w, "uid")) && filter.test(w);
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
        if (offset == 0 && ("popular".equals(key) || "latest".equals(key))) addHomeCards(r);
        if (extra != null) for (Map.Entry<String, JsonElement> e : extra.entrySet()) r.add(e.getKey(), e.getValue());
        SdkHttp.json(ex, 200, r.toString());
    }

    /** Cards (for example {"type":"banner_ad"}, the feed's banner ad) on the first page of the popular and latest feeds. */
    private final JsonArray homeCards = new JsonArray();

    public void seedCard(String type) {
        JsonObject card = new JsonObject();
        card.addProperty("type", type);
        synchronized (homeCards) {
            card.addProperty("wid", "card-" + homeCards.size());
            homeCards.add(card);
        }
    }

    private void addHomeCards(JsonObject page) {
        synchronized (homeCards) {
            if (homeCards.size() > 0) page.add("cards", homeCards.deepCopy());
        }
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
        addInStories(v);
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
        return membersByGroup.computeIfAbsent(feedId, k -> Collections.synchronizedSet(new java.util.LinkedHashSet<>()));
    }

    private static JsonObject section(String name, long sort, JsonArray items) {
        JsonObject section = new JsonObject();
        section.addProperty("section_name", name);
        section.addProperty("sort", sort);
        section.add("items", items);
        return section;
    }

    /** The groups a user may be shown in discovery: all but those the user reported. */
    private List<JsonObject> discoverable(String uid) {
        Set<String> reported = flaggedGroupsByUid.getOrDefault(uid, Set.of());
        List<JsonObject> out = new ArrayList<>();
        synchronized (groups) {
            for (JsonObject g : groups.values()) if (!reported.contains(str(g, "feed_id"))) out.add(g);
        }
        return out;
    }

    private Comparator<JsonObject> byMembers() {
        return Comparator.<JsonObject>comparingInt(g -> membersOf(str(g, "feed_id")).size()).reversed();
    }

    /** A page of the groups that match a search, with the scroll id of the next. */
    private JsonObject tribePage(String search, int from, String uid) {
        String query = searches.get(search);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : discoverable(uid)) {
            if (matches(str(g, "name"), query) || matches(str(g, "description"), query)) found.add(g);
        }
        found.sort(byMembers());
        int end = pageEnd(from, found.size(), PAGE);
        JsonArray items = new JsonArray();
        for (int i = Math.min(from, found.size()); i < end; i++) {
            JsonObject g = groupJson(found.get(i), uid);
            g.addProperty("sort", found.size() - i);
            items.add(g);
        }
        JsonObject tribe = new JsonObject();
        tribe.add("items", items);
        tribe.addProperty("view_count", Math.min(found.size(), SHOWN_INLINE));
        tribe.addProperty("scroll_id", end >= found.size() ? "end_of_feed" : search + ".t" + end);
        return tribe;
    }

    /** A page of the whispers whose text matches a search, with the scroll id of the next. */
    private JsonObject whisperSearchPage(String search, int from, String uid) {
        String query = searches.get(search);
        JsonObject page = pageJson("items", from, visible(uid, w -> !isReply(w) && matches(str(w, "text"), query)), newest(), uid);
        String next = page.get("scroll_id").getAsString();
        if (!"end_of_feed".equals(next)) page.addProperty("scroll_id", search + ".w" + next);
        return page;
    }

    private synchronized String shorten(String target) {
        for (Map.Entry<String, String> e : shortLinks.entrySet()) if (e.getValue().equals(target)) return e.getKey();
        String code = Long.toString(ids.incrementAndGet(), 36);
        shortLinks.put(code, target);
        return code;
    }

    /**
     * What needs no session: the files and images anyone may fetch, and the routes that stand for
     * other hosts than the API (S3 files, GIF search, the older metrics heartbeat).
     */
    private static boolean isPublicFile(String path) {
        return path.equals("/version.json") || path.equals("/header_list.json") || path.equals("/heartbeat") || path.startsWith("/img/")
                || path.startsWith("/gif/") || path.startsWith("/v1/gifs/") || path.startsWith("/s/") || path.startsWith("/story/")
                || path.startsWith("/animations/");
    }

    private static boolean hasPoint(JsonObject w) {
        return w.has("geo_lat") && w.has("geo_lon") && w.get("geo_lat").isJsonPrimitive()
                && !Double.isNaN(w.get("geo_lat").getAsDouble()) && !Double.isNaN(w.get("geo_lon").getAsDouble());
    }

    private static double parseDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The end of a page that starts at from (which may be past the end). */
    private static int pageEnd(int from, int size, int pageSize) {
        return from >= size ? size : Math.min(size, from + pageSize);
    }

    /** A page offset from a scroll id: none is the start, end_of_feed past the end. */
    private static int offset(String scroll) {
        if (scroll == null || scroll.isEmpty()) return 0;
        if ("end_of_feed".equals(scroll)) return Integer.MAX_VALUE;
        try {
            return Integer.parseInt(scroll);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isVideo(JsonObject w) {
        return "video".equals(str(w, "media_type"));
    }

    private static void setVideo(JsonObject w, JsonElement videoUrl) {
        JsonObject assets = new JsonObject();
        assets.add("video_url", videoUrl);
        w.addProperty("media_type", "video");
        w.add("assets", assets);
    }

    private static boolean isReply(JsonObject w) {
        return w.has("in_reply_to");
    }

    private String imageUrl(String wid) {
        return baseUrl() + "/img/" + wid;
    }

    /** The poster id the app sees: its uid, since the app tells its own whispers by puid == its uid. */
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

    private JsonObject defaultSettings() {
        JsonObject s = new JsonObject();
        s.addProperty("sme", false);
        s.addProperty("push_heart", true);
        s.addProperty("push_reply", true);
        s.addProperty("push_geo", true);
        s.addProperty("push_new_feed_post", true);
        // The create button's animation (the app's DynamicAnimations): a 60 x 60 Lottie file served from /animations/.
        s.add("animations", JsonParser.parseString("{\"create_button\":[{\"id\":\"create_button_pulse\",\"asset_url\":\""
                + baseUrl() + "/animations/create_button.json\",\"canvas_size\":{\"width\":60,\"height\":60},"
                + "\"element_size\":{\"width\":60,\"height\":60},\"element_position\":{\"x\":30,\"y\":30},"
                + "\"loop_count\":1,\"kill_conditions\":[]}]}"));
        return s;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        return SdkHttp.params(ex);
    }

    // Read-only views for the network tests (the remote part).

    /** The push token the user registered (POST /user/token), or null. */
    public String pushToken(String uid) {
        return pushTokenByUid.get(uid);
    }

    /** Whether the user is a member of the group. */
    public boolean isMember(String feedId, String uid) {
        return membersOf(feedId).contains(uid);
    }

    // Story pages, inline counts and deletion by the poster.

    /** How many featured groups or group search results the app shows before its "view all" row. */
    static final int SHOWN_INLINE = 3;

    /** The group a whisper was posted in; for a reply, its parent's group (where the reply was made). */
    private String groupOf(JsonObject w) {
        if (w == null) return null;
        if (w.has("feed_id") || !isReply(w)) return str(w, "feed_id");
        return groupOf(whispers.get(str(w, "in_reply_to")));
    }

    /** A whisper flagged by its own poster is deleted: it leaves every feed. */
    private void deleteIfPoster(JsonObject w, String uid) {
        if (uid.equals(str(w, "uid"))) whispers.remove(str(w, "wid"));
    }

    /** A whisper in a story group links the story's web page (feeds.stories), as the app's in-story cards read it. */
    private void addInStories(JsonObject v) {
        String feedId = str(v, "feed_id");
        JsonObject g = feedId == null ? null : groups.get(feedId);
        if (g == null || !"story".equals(str(g, "type"))) return;
        JsonObject story = new JsonObject();
        story.addProperty("id", feedId);
        story.addProperty("displayname", str(g, "name"));
        story.addProperty("url", baseUrl() + "/story/" + feedId);
        story.addProperty("icon_url", baseUrl() + "/img/" + feedId);
        story.addProperty("feed_type", "story");
        story.addProperty("source", str(g, "description"));
        JsonArray stories = new JsonArray();
        stories.add(story);
        JsonObject feeds = v.has("feeds") ? v.getAsJsonObject("feeds") : new JsonObject();
        feeds.add("stories", stories);
        v.add("feeds", feeds);
    }

    /** GET /story/{feed_id}: the story as a web page, its name and its whispers, newest first. */
    private void storyPage(HttpExchange ex, String feedId, String uid) throws IOException {
        JsonObject g = groups.get(feedId);
        if (g == null) { SdkHttp.reply(ex, 404, null, null); return; }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(str(g, "name"))).append("</title></head><body><h1>").append(escape(str(g, "name"))).append("</h1>");
        List<JsonObject> posts = new ArrayList<>();
        synchronized (whispers) {
            for (JsonObject w : whispers.values()) if (feedId.equals(str(w, "feed_id")) && !isReply(w) && visible(uid, x -> true).test(w)) posts.add(w);
        }
        posts.sort(newest());
        for (JsonObject w : posts) html.append("<p>").append(escape(str(w, "text"))).append("</p>");
        SdkHttp.reply(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Whether the user deleted the conversation (by its group token) from the inbox. */
    public boolean deletedFor(String groupToken, String uid) {
        JsonObject c = conversationsByGt.get(groupToken);
        return c != null && deletedBy(c).contains(uid);
    }

    /** The nearby feed's reach for the app's distance slider band, 0 (closer) to 3 (farther), in km. */
    static double nearbyReachKm(String band) {
        double[] reach = {5, 25, 100, 500};
        int b = (int) parseDouble(band);
        return reach[Math.max(0, Math.min(reach.length - 1, b))];
    }

    /** A whisper by another user posted at a place (geo_lat, geo_lon), as the nearby feed finds it. */
    public String seedWhisperAt(String puid, String nickname, String text, double lat, double lon) {
        JsonObject w = new JsonObject();
        w.addProperty("text", text);
        w.addProperty("nickname", nickname);
        w.addProperty("geo_lat", lat);
        w.addProperty("geo_lon", lon);
        return addWhisper(puid, w);
    }

    // Locked groups (the app's LockedPreorderedPoiView) and group reports.

    /** feed_id to {lat, lon, radius km} of a group that opens to a user only within that radius (a negative one: to no one yet). */
    final Map<String, double[]> lockedGroups = new ConcurrentHashMap<>();

    /** A locked school at lat/lon: a user joins it (/feeds/subscribe with lat, lon) only from within radiusKm. */
    public String seedLockedGroup(String name, double lat, double lon, double radiusKm) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.addProperty("type", "school");
        String feedId = createGroup(null, g).get("feed_id").getAsString();
        lockedGroups.put(feedId, new double[]{lat, lon, radiusKm});
        return feedId;
    }

    /** A school that has not opened yet: locked to everyone ("original_locked"); a user may ask to hear when it opens. */
    public String seedUnopenedSchool(String name) {
        return seedLockedGroup(name, 0, 0, -1);
    }

    /** Makes the user a member of the group, as a join from another device would. */
    public void seedMember(String feedId, String uid) {
        membersOf(feedId).add(uid);
    }

    /** Whether the user reported the group (/feeds/flag). */
    public boolean isReported(String feedId, String uid) {
        return flaggedGroupsByUid.getOrDefault(uid, Set.of()).contains(feedId);
    }

    /** The anonymous invites sent to the group (/feeds/anonymous_invite), each {feed_id, uid, phone_numbers}. */
    public List<JsonObject> anonymousInvites(String feedId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (anonymousInvites) {
            for (JsonObject i : anonymousInvites) if (feedId.equals(str(i, "feed_id"))) out.add(i);
        }
        return out;
    }

    /** feed_id + " " + uid of a member who joined a locked group without lat/lon (a preorder): it stays locked to them. */
    final Set<String> preorders = ConcurrentHashMap.newKeySet();

    /** A member who has not merely preordered the locked group. */
    private boolean opened(String feedId, String uid) {
        return membersOf(feedId).contains(uid) && !preorders.contains(feedId + " " + uid);
    }

    /**
     * A join of a locked group the user has not opened: without lat/lon it is a preorder; with lat/lon
     * within the group it opens it, outside it is refused (403 "not_nearby").
     */
    private boolean unlockRefused(HttpExchange ex, Map<String, String> p, String uid) throws IOException {
        String feedId = p.getOrDefault("feed_id", "");
        double[] lock = lockedGroups.get(feedId);
        if (lock == null || opened(feedId, uid)) return false;
        if (!p.containsKey("lat") || !p.containsKey("lon")) {
            preorders.add(feedId + " " + uid);
            return false;
        }
        if (distanceKm(lock[0], lock[1], parseDouble(p.get("lat")), parseDouble(p.get("lon"))) <= lock[2]) {
            preorders.remove(feedId + " " + uid);
            return false;
        }
        SdkHttp.json(ex, 403, "{\"errors\":[\"not_nearby\"]}");
        return true;
    }

    /**
     * A locked group shows locked ("preordered") to a user until the user has opened it on the spot;
     * one not open yet shows "original_locked".
     */
    private void lockState(JsonObject out, String feedId, String uid) {
        if (!lockedGroups.containsKey(feedId)) return;
        boolean open = opened(feedId, uid);
        out.addProperty("locked", !open);
        out.addProperty("nux_to_show", open ? "none" : lockedGroups.get(feedId)[2] < 0 ? "original_locked" : "preordered");
    }
}
