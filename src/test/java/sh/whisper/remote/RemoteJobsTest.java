package sh.whisper.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import sh.whisper.data.Message2;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import stubs.servers.whisper.WhisperServers;

/** The network jobs against the local stand-ins, with their results where the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
    private static WhisperServers servers;
    private Application app;
    private String uid;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = LocalServers.start();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        uid = LocalServers.pointAppAndSignIn(app);
    }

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
        assertTrue(LocalServers.await(() -> servers.api.widOf(post.text) != null));

        String wid = servers.api.widOf(post.text);
        W mine = WhisperDataAccess.getWhisperByWid(app, wid);
        assertNotNull(mine);
        WhisperRemoteClient.getInstance().markWhisperMe2(mine);
        assertTrue(LocalServers.await(() -> servers.api.hearts(wid) == 1));
    }

    @Test
    public void chatMessageFromTheOtherSideReachesTheMessageStore() throws Exception {
        String bobsWhisper = servers.api.widOf("Who else is up?");
        String groupToken = servers.api.conversationWith(uid, bobsWhisper);
        ChatSocket.getInstance().restart();
        String text = "hello from bob " + System.nanoTime();
        // The socket may still be connecting: the message is replayed on connect if so.
        servers.messaging.send("bob", groupToken, text);
        assertTrue(LocalServers.await(() -> {
            try (Cursor c = app.getContentResolver().query(Message2.MessageColumns.CONTENT_URI, null,
                    "text=?", new String[]{text}, null)) {
                return c != null && c.getCount() == 1;
            }
        }));
        assertEquals(groupToken, WhisperDataAccess.getConversationByGt(app, groupToken).groupToken);
    }
}
