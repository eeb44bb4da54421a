/*
 * Robolectric tests of the local whisper cache as the feeds fill and read it: pages parsed by
 * WFeed, retry counts kept by WhisperAddManager, and activity rows in WhisperDataAccess. Feed
 * tests build a response Bundle with page(), hand it to parseResponse, then count the rows that
 * the feed's own SQL selection returns through the content resolver. Activity tests pass
 * JSONArrays to processNotifications and read back the unread sum, either after
 * markNotificationsRead or after a direct content resolver update.
 */
package sh.whisper.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sh.whisper.remote.WhisperAddManager;

/** The whisper cache (w.db through WProvider) as the feed screens fill and read it. */
@RunWith(RobolectricTestRunner.class)
public class FeedStoreTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the Bundle that parseResponse reads: for page("latest", true, "a1"), response_body is
     * {"latest":[{"wid":"a1","text":"t a1","ts":1,"puid":"p"}],"scroll_id":"end_of_feed"}, plus
     * the reset flag.
     */
    private static Bundle page(String key, boolean reset, String... wids) {
        StringBuilder items = new StringBuilder();
        for (String wid : wids) {
            // A comma goes before every item except the first.
            if (items.length() > 0) items.append(',');
            items.append("{\"wid\":\"").append(wid).append("\",\"text\":\"t ").append(wid)
                    .append("\",\"ts\":1,\"puid\":\"p\"}");
        }
        Bundle b = new Bundle();
        b.putString("response_body", "{\"" + key + "\":[" + items + "],\"scroll_id\":\"end_of_feed\"}");
        b.putBoolean("reset", reset);
        return b;
    }

    /**
     * -1 if the query gives no cursor, else the number of rows matching the feed's selection;
     * try-with-resources closes the cursor.
     */
    private int count(WFeed feed) {
        try (Cursor c = app.getContentResolver().query(W.WhisperColumns.URI_WID, null,
                feed.getSqlSelection(), null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    @Test
    public void aResetPageTakesOldPostsOutOfTheFeedButKeepsThemCached() {
        WFeed latest = new WFeed(W.WType.WLatest);
        latest.parseResponse(page("latest", true, "a1", "a2"));
        assertEquals(2, count(latest));

        // A second reset page leaves only a3 in the feed, while a1 stays cached and can still be
        // read by wid.
        latest.parseResponse(page("latest", true, "a3"));
        assertEquals(1, count(latest));
        assertEquals("t a1", WhisperDataAccess.getWhisperByWid(app, "a1").text);

        // a1 joins Popular without changing Latest's count, so feed membership is kept per feed.
        WFeed popular = new WFeed(W.WType.WPopular);
        popular.parseResponse(page("popular", true, "a1"));
        assertEquals(1, count(popular));
        assertEquals(1, count(latest));
    }

    @Test
    public void aFailedPostGetsTenRetriesOnceAndNoMoreAfterThey() {
        W post = new W();
        post.text = "offline post";
        WhisperDataAccess.insertWhisper(app, post);
        // A freshly inserted whisper starts at -1.
        assertEquals(-1, post.retryCount);

        // A 500 failure on a never-retried post grants MAX_RETRY_COUNT; a second failure does not
        // grant them again.
        WhisperAddManager.getInstance().addWhisperToRetryList(post, 500);
        assertEquals(WhisperAddManager.MAX_RETRY_COUNT, post.retryCount);
        WhisperAddManager.getInstance().addWhisperToRetryList(post, 500);
        assertEquals(WhisperAddManager.MAX_RETRY_COUNT, post.retryCount);

        // Once the retries are used up (0), a failure adds no new ones.
        post.retryCount = 0;
        WhisperAddManager.getInstance().addWhisperToRetryList(post, 500);
        assertEquals(0, post.retryCount);
    }

    private static JSONObject activity(String type, String wid, int count) throws Exception {
        // One activity item; the same push_type and wid together make it the same row.
        return new JSONObject().put("push_type", type).put("wid", wid).put("count", count).put("ts", 5000L);
    }

    @Test
    public void activityRowsMergeByTypeAndWhisperAndReadingOneLowersTheUnreadSum() throws Exception {
        WhisperDataAccess.processNotifications(app, new JSONArray().put(activity("heart", "w1", 1)).put(activity("reply", "w2", 1)));
        // The second heart for w1 merges into its existing row instead of adding a third, and the
        // unread sum is then 2.
        WhisperDataAccess.processNotifications(app, new JSONArray().put(activity("heart", "w1", 3)));
        assertEquals(2, WhisperDataAccess.sumUnreadNotifications(app));

        // Marking w1 read changes one row and lowers the sum by one.
        assertEquals(1, WhisperDataAccess.markNotificationsRead(app, "w1"));
        assertEquals(1, WhisperDataAccess.sumUnreadNotifications(app));
    }

    @Test
    public void anActivityUpdateWithASelectionChangesOnlyTheRowsItSelects() throws Exception {
        WhisperDataAccess.processNotifications(app, new JSONArray().put(activity("heart", "w1", 1)).put(activity("reply", "w2", 1)));
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // With the selection only the w1 row is updated; w2 stays unread, so the sum is 1.
        assertEquals(1, app.getContentResolver().update(FeedItem.NotificationContractUris.CONTENT_URI, read,
                "wid=?", new String[]{"w1"}));
        assertEquals(1, WhisperDataAccess.sumUnreadNotifications(app));
    }
}
