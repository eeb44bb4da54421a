/*
 * Runs the app's network jobs against locally started servers and checks each result where the app
 * reads it: its database, content provider, preferences, event bus or local broadcasts. The
 * servers start once for the class. Before each test the app is pointed at them and signed in, and
 * requests wait until the app reports that uid as current. Most tests start a request through
 * WhisperRemoteClient or WhisperAddManager, wait with LocalServers.await for the callback or for
 * the server's records, then compare those records with what the app stored. The fetch and call
 * helpers turn callback requests into a returned Bundle.
 */
package sh.whisper.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import sh.whisper.LocalWhisper;
import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.Message2;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.util.WUtil;
import stubs.servers.whisper.WhisperServers;

/** The network jobs against the local stand-ins, with their results where the app reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class RemoteJobsTest {
    /**
     * Shared by every test and never reset between them, so data one test seeds stays for the
     * next; texts and names made here carry System.nanoTime so lookups by text such as widOf find
     * only this test's entry.
     */
    private static WhisperServers servers;
    private Application app;
    /**
     * Uid of the user signed in for the current test, used to ask the servers about memberships,
     * conversations, push tokens and open streams.
     */
    private String uid;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = LocalServers.start();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Pointing and signing in must come before forNewUser and before any request, since
        // requests read the uid the app stores once it has started.
        uid = LocalServers.pointAppAndSignIn(app);
        LocalServers.forNewUser(app);
        // the app's start stores the signed-in user's uid where its requests read it
        assertTrue(LocalServers.await(() -> uid.equals(Whisper.getCurrentUid())));
    }

    /**
     * Fetches one page of a feed with its own path, query params and kind: reset true asks from
     * the first page, false continues after the last one fetched. A null answer becomes an empty
     * Bundle so the wait still ends, and a null parse becomes an empty list, so a feed past its
     * last page yields an empty list rather than failing.
     */
    private List<W> fetch(WFeed feed, boolean reset) throws Exception {
        AtomicReference<Bundle> result = new AtomicReference<>();
        WhisperRemoteClient.fetchWithReset(feed.getPath(), feed.getQueryParams(), reset, feed.getFeedKind(),
                (id, ui, data) -> result.set(data == null ? new Bundle() : data), this);
        assertTrue(LocalServers.await(() -> result.get() != null));
        List<W> posts = feed.parseResponse(result.get());
        return posts == null ? new ArrayList<>() : posts;
    }

    @Test
    public void latestFeedLandsInTheDatabaseAndPagingEnds() throws Exception {
        // Checks three things in order: posts arrive and are stored by wid, paging reports no more
        // pages after the first fetch, and a follow-up fetch without reset returns nothing.
        WFeed latest = new WFeed(W.WType.WLatest);
        List<W> posts = fetch(latest, true);
        assertFalse(posts.isEmpty());
        assertNotNull(WhisperDataAccess.getWhisperByWid(app, posts.get(0).wid));
        assertFalse(latest.hasMorePages());
        assertTrue(fetch(latest, false).isEmpty());
    }

    @Test
    public void postedWhisperShowsInTheFeedAndAHeartCounts() throws Exception {
        W post = new W();
        post.text = "posted from the test " + System.nanoTime();
        AtomicReference<Boolean> done = new AtomicReference<>();
        WhisperAddManager.getInstance().createWhisper(post, (id, ui, data) -> done.set(true));
        // The wid is unknown until the server has the post, so the test waits on the server's
        // lookup by text before asking the app's database for that wid.
        assertTrue(LocalServers.await(() -> servers.api.widOf(post.text) != null));

        String wid = servers.api.widOf(post.text);
        // the app stores the wid the server answers once the add's answer is back
        assertTrue(LocalServers.await(() -> WhisperDataAccess.getWhisperByWid(app, wid) != null));
        W mine = WhisperDataAccess.getWhisperByWid(app, wid);
        WhisperRemoteClient.getInstance().markWhisperMe2(mine);
        // markWhisperMe2 needs the stored W, not the local post object, since only the stored one
        // carries the wid the server assigned.
        assertTrue(LocalServers.await(() -> servers.api.hearts(wid) == 1));
    }

    @Test
    public void chatMessageFromTheOtherSideReachesTheMessageStore() throws Exception {
        String bobsWhisper = servers.api.widOf("Who else is up?");
        String groupToken = servers.api.conversationWith(uid, bobsWhisper);
        // Restarting the socket before the send makes the message arrive either over a fresh
        // connection or as a replay when it connects.
        ChatSocket.getInstance().restart();
        String text = "hello from bob " + System.nanoTime();
        // The socket may still be connecting: the message is replayed on connect if so.
        String mid = servers.messaging.send("bob", groupToken, text);
        // Exactly one row is required, so a message received live and then replayed on connect
        // must not be stored twice.
        assertTrue(LocalServers.await(() -> {
            try (Cursor c = app.getContentResolver().query(Message2.MessageColumns.CONTENT_URI, null,
                    "text=?", new String[]{text}, null)) {
                return c != null && c.getCount() == 1;
            }
        }));
        assertEquals(groupToken, WhisperDataAccess.getConversationByGt(app, groupToken).groupToken);
        // the app acks the event and tells the sender the message was delivered
        assertTrue(LocalServers.await(() -> "Delivered".equals(servers.messaging.statusOf(mid))
                && servers.messaging.unacked(uid).stream().noneMatch(e -> e.contains(mid))));
    }

    @Test
    public void aReplayedChatEventForAStoredMessageAddsItOnce() throws Exception {
        String gt = servers.api.conversationWith(uid, servers.api.widOf("Who else is up?"));
        // Conversations are fetched first so the conversation row exists locally;
        // addMessageToConversation needs it as c.
        assertTrue(call(WhisperRemoteClient.getInstance()::fetchConversations).getBoolean("ok"));
        Conversation c = WhisperDataAccess.getConversationByGt(app, gt);
        String mid = "replayed-" + System.nanoTime();
        // The same id serves as client and message id, and the subscriber records messageId, so
        // the expected single entry is this mid.
        JSONObject message = new JSONObject().put("xmlns", "tigertext:iq:group:message").put("sender_token", "bob")
                .put("client_id", mid).put("message_id", mid).put("group_token", gt).put("body", "once").put("status", "New");
        JSONObject line = new JSONObject().put("tigertext_api", new JSONObject().put("event_id", "e-" + mid)
                .put("event", new JSONObject().put("message", message)));
        List<String> added = new ArrayList<>();
        Subscriber chat = (name, value, b) -> added.add(((Message2) b.getParcelable("message")).messageId);
        EventBus.subscribe("message_added" + gt, chat);
        // as ChatSocket.handleIncomingMessage stores the event, then the same event replayed after a reconnect
        WhisperDataAccess.addMessageToConversation(app, new WChatSocketEvent(line), c, true);
        WhisperDataAccess.addMessageToConversation(app, new WChatSocketEvent(line), c, true);
        EventBus.unsubscribe("message_added" + gt, chat);
        assertEquals(Collections.singletonList(mid), added);
    }

    @Test
    public void repliesAndAGroupStoryAreFetched() throws Exception {
        String parent = servers.api.widOf("Coffee first");
        W reply = new W();
        reply.text = "reply from the test " + System.nanoTime();
        // Setting parentWid makes the post a reply; the replies feed is then keyed to the parent
        // with setWid, and the new reply is expected first.
        reply.parentWid = parent;
        WhisperAddManager.getInstance().createWhisper(reply, (id, ui, data) -> { });
        assertTrue(LocalServers.await(() -> servers.api.widOf(reply.text) != null));
        WFeed replies = new WFeed(W.WType.WReplies);
        replies.setWid(parent);
        assertEquals(reply.text, fetch(replies, true).get(0).text);

        // The remainder by 100000 keeps the suffix to at most five digits while still varying
        // between runs.
        String group = servers.api.seedGroup("Story " + System.nanoTime() % 100000, "a story");
        servers.api.seedWhisper("ann", "Ann", "story post", group);
        List<W> story = fetch(new WFeed(W.WType.WStory, group, "story", "Story"), true);
        assertEquals("story post", story.get(0).text);
    }

    /**
     * Runs a request with a listener that copies its success flag into the answer under "ok",
     * using an empty Bundle when the answer has no data, and returns that Bundle once the callback
     * has run.
     */
    private Bundle call(java.util.function.Consumer<WRequestListener> request) throws Exception {
        AtomicReference<Bundle> result = new AtomicReference<>();
        request.accept((id, ok, data) -> {
            Bundle b = data == null ? new Bundle() : data;
            b.putBoolean("ok", ok);
            result.set(b);
        });
        assertTrue(LocalServers.await(() -> result.get() != null));
        return result.get();
    }

    @Test
    public void aCreatedGroupKeepsItsFounderAndAJoinedGroupItsNewMember() throws Exception {
        WhisperRemoteClient client = WhisperRemoteClient.getInstance();
        Bundle created = call(l -> client.createFeed("group", null, "none", "Made " + System.nanoTime() % 100000,
                "by the test", new Rect(0, 0, 10, 10), l));
        // The founder is checked on the server by the feed_id the create answer returns.
        assertTrue(servers.api.isMember(created.getString("feed_id"), uid));

        String other = servers.api.seedGroup("Join " + System.nanoTime() % 100000, "to join");
        WFeed joining = new WFeed(W.WType.WPoi, other, "group", "Join");
        assertFalse(servers.api.isMember(other, uid));
        assertTrue(call(l -> client.subscribeFeed(joining, null, "test", null, l)).getBoolean("ok"));
        assertTrue(servers.api.isMember(other, uid));
        // Joining is checked twice: membership on the server, and the local feed list holding that
        // feed key marked subscribed.
        assertTrue(WhisperDataAccess.getFeeds().stream().anyMatch(f -> other.equals(f.getFeedKey()) && f.isSubscribed()));
    }

    @Test
    public void pinIsSetThenValidatedAndAWrongOneRefused() throws Exception {
        WhisperRemoteClient client = WhisperRemoteClient.getInstance();
        assertTrue(call(l -> client.setPin("4321", l)).getBoolean("ok"));
        // validatePin is called with no pin argument, so the pin checked is whatever
        // WhisperPreferences holds at the time; setting it to the value just sent makes the first
        // check pass and a different value the second fail.
        WhisperPreferences.setPin("4321");
        assertTrue(call(client::validatePin).getBoolean("ok"));
        WhisperPreferences.setPin("1111");
        Bundle wrong = call(client::validatePin);
        assertFalse(wrong.getBoolean("ok"));
        // A refused pin reports failure and carries the HTTP status 403 under KEY_RESULT_CODE.
        assertEquals(403, wrong.getInt(WhisperRemoteClient.KEY_RESULT_CODE));
    }

    @Test
    public void gifSearchTrendingAndTranslateAnswerTheChatFooter() throws Exception {
        // Search needs a non-null key to be sent with its requests.
        Whisper.GIPHY_API_KEY = "local"; // the app ships no key; the stand-in wants one, as the service does
        Bundle search = call(l -> WRemote.remote().searchGiphy("cat", l));
        JSONObject first = new JSONArray(new JSONObject(search.getString("response")).getString("data")).getJSONObject(0);
        // The search answer arrives as a JSON string under "response" whose "data" is itself a
        // JSON array string, hence the nested parsing down to the first result's fixed-height
        // image URL.
        assertTrue(first.getJSONObject("images").getJSONObject("fixed_height").getString("url").contains("/gif/"));
        Bundle trending = call(l -> WhisperRemoteClient.getInstance().fetchTrendingGifs(l));
        assertTrue(new JSONObject(trending.getString("response")).getJSONArray("data").length() > 0);
        Bundle translated = call(l -> WRemote.remote().translateSearchGiphy("good night", l));
        assertTrue(translated.getString("url").contains("/gif/"));
    }

    @Test
    public void versionCheckTellsOutOfDateAndBannedAndTheHeaderListLoads() throws Exception {
        WhisperRemoteClient client = WhisperRemoteClient.getInstance();
        try {
            // Server minimum one above the app's versionCode: the check answers out_of_date. Next,
            // the app's own versionCode in the banned list answers banned.
            servers.api.setVersions(Whisper.versionCode + 1, Collections.emptyList());
            assertEquals("out_of_date", call(client::checkAppVersion).getString("version_action"));
            servers.api.setVersions(0, Collections.singletonList(Whisper.versionCode));
            assertEquals("banned", call(client::checkAppVersion).getString("version_action"));
        } finally {
            // Restores the server's versions and clears Whisper.outdated even when an assertion
            // fails, so later tests in the same run start with current versions and the flag off.
            servers.api.setVersions(0, Collections.emptyList());
            Whisper.outdated = false;
        }
        assertTrue(call(client::fetchHeaderList).getString("response").contains("headers"));
    }

    @Test
    public void imageMessageGoesOutAsAnAttachmentAndDownloadsBack() throws Exception {
        String gt = servers.api.conversationWith(uid, servers.api.widOf("Who else is up?"));
        WhisperRemoteClient client = WhisperRemoteClient.getInstance();
        assertTrue(call(client::fetchConversations).getBoolean("ok"));
        Conversation c = WhisperDataAccess.getConversationByGt(app, gt);
        assertNotNull(c);

        // as WMessageFragment.sendChatMessage stores an image message before sending it
        Message2 m = new Message2();
        m.mine = true;
        m.isImage = true;
        m.groupToken = gt;
        m.conversationId = c.rowId;
        m.timestamp = System.currentTimeMillis();
        m.localId = WhisperDataAccess.insertMessage(app, m);
        // A 16 by 16 solid image is enough: only a non-empty attachment on the server and a
        // non-empty downloaded file are checked.
        Bitmap image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        Bundle sent = call(l -> client.sendChatMessage(m, c, image, l));
        assertTrue(sent.getBoolean("ok"));
        String mid = ((Message2) sent.getParcelable("message")).messageId;
        assertTrue(servers.messaging.attachmentOf(mid).length > 0);
        assertEquals(mid, WhisperDataAccess.getMessageByMid(app, mid).messageId);

        // the other device's MessageCell: no local copy yet, so it downloads the attachment
        File local = new File(WUtil.chatDir, mid);
        // Deleting the local copy and clearing hasimage on the row puts the message in the state
        // of a device that has not fetched the attachment, so downloadAttachment2 must write the
        // file and mark hasAttachment again.
        assertTrue(local.delete());
        ContentValues none = new ContentValues();
        none.put("hasimage", 0);
        app.getContentResolver().update(Message2.MessageColumns.CONTENT_URI, none, "_id=" + m.localId, null);
        assertTrue(call(l -> client.downloadAttachment2(mid, m.localId, l)).getBoolean("ok"));
        assertTrue(local.length() > 0);
        assertTrue(WhisperDataAccess.getMessageByMid(app, mid).hasAttachment);
    }

    @Test
    public void pushTokenReachesTheApiAndTheMessagingServer() throws Exception {
        String token = "fcm-" + System.nanoTime();
        WhisperRemoteClient client = WhisperRemoteClient.getInstance();
        assertTrue(call(l -> client.registerFcmToken(token, l)).getBoolean("ok"));
        assertTrue(call(l -> client.registerPushToken(token, l)).getBoolean("ok"));
        assertEquals(token, servers.api.pushToken(uid));
        assertEquals(token, servers.messaging.pushToken(uid));
    }

    @Test
    public void searchDiscoverActivityAndSettingsAnswerTheirScreens() throws Exception {
        WhisperRemoteClient client = WhisperRemoteClient.getInstance();
        Bundle found = call(l -> client.searchTribes("Night", l, null));
        assertEquals("Night owls", ((WFeed) found.getParcelableArrayList("results").get(0)).getTitle());
        assertTrue(call(client::fetchCategories).getBoolean("ok"));
        assertNotNull(call(client::fetchFeatured).getParcelableArrayList("wfeeds"));
        assertTrue(call(l -> client.fetchUserActivity(null, l)).getBoolean("ok"));
        // The settings round trip is checked through the raw JSON of the fetch, expecting
        // push_heart as the string "false".
        assertTrue(call(l -> client.updateUserSettings(l, new android.util.Pair<>("push_heart", "false"))).getBoolean("ok"));
        assertTrue(call(client::fetchUserSettings).getString(WhisperRemoteClient.KEY_DATA).contains("\"push_heart\":\"false\""));
    }

    @Test
    public void chatIsRecommendedRatedAndBlocked() throws Exception {
        WhisperRemoteClient client = WhisperRemoteClient.getInstance();
        Bundle recommended = call(l -> client.fetchRecommendedWhispers(l, 0, 0, null));
        // Recommended whispers are returned under "ws" and must also be stored, looked up here by
        // the first one's wid.
        String wid = ((ArrayList<W>) recommended.getSerializable("ws")).get(0).wid;
        assertNotNull(WhisperDataAccess.getWhisperByWid(app, wid));

        String gt = servers.api.conversationWith(uid, servers.api.widOf("Who else is up?"));
        assertTrue(call(client::fetchConversations).getBoolean("ok"));
        Conversation c = WhisperDataAccess.getConversationByGt(app, gt);
        assertTrue(call(l -> client.rateConversation(5, c.convId, l)).getBoolean("ok"));
        assertTrue(call(l -> client.blockConversations("spam", l, false, c)).getBoolean("ok"));
        // Blocking removes the conversation locally, and it stays gone after a fresh fetch of
        // conversations.
        assertEquals(null, WhisperDataAccess.getConversationByGt(app, gt));
        call(client::fetchConversations);
        assertEquals(null, WhisperDataAccess.getConversationByGt(app, gt));
    }

    @Test
    public void networkBackReconnectsTheChatAndTellsTheScreens() throws Exception {
        // Android 7 and later send CONNECTIVITY_ACTION to no manifest receiver: the start registers one too
        // (the other is the manifest's, which Robolectric registers before the start runs)
        assertEquals(2, org.robolectric.Shadows.shadowOf(app).getRegisteredReceivers().stream().filter(r ->
                r.broadcastReceiver instanceof NetworkStateReceiver
                        && r.intentFilter.hasAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION)).count());
        AtomicReference<Boolean> told = new AtomicReference<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context context, android.content.Intent intent) {
                        told.set(intent.getBooleanExtra("state", false));
                    }
                }, new android.content.IntentFilter("connectivity-change"));
        // Going offline then online makes the client reconnect; the test waits for both the local
        // connectivity-change broadcast with state true and an open stream for this user on the
        // messaging server.
        WhisperRemoteClient.getInstance().handleConnectivityChange(false);
        WhisperRemoteClient.getInstance().handleConnectivityChange(true);
        assertTrue(LocalServers.await(() -> Boolean.TRUE.equals(told.get()) && servers.messaging.openStreams(uid) > 0));
    }
}
