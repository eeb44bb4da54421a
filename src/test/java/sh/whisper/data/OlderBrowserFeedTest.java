/*
 * Tests the feed and whisper state the older browser screens depend on. A replies feed is keyed by
 * its source whisper id, and `WCore.getWhispers` reads from the cache only the replies of that
 * source. A `W` parsed from JSON, and a `WFeed`, keep their flags through a `Parcel` round trip.
 */
package sh.whisper.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed and whisper state the older browser screens (WBrowserContainerView, BrowserReplyContainer) hand on. */
@RunWith(RobolectricTestRunner.class)
public class OlderBrowserFeedTest {

    @Test
    public void aReplyFeedKeyedByItsSourceWhisperReadsThatWhispersRepliesFromTheCache() {
        Application app = RuntimeEnvironment.getApplication();
        // As BrowserReplyContainer.setParentWhisper builds it.
        WFeed replies = new WFeed(W.WType.WReplies);
        // Two feeds of the same `WReplies` type differ only by this source wid.
        replies.setSourceWid("p1");

        Bundle b = new Bundle();
        // Both replies point to `p1` through `in_reply_to`; parsing stores them in the cache.
        b.putString("response_body", "{\"replies\":[{\"wid\":\"r1\",\"in_reply_to\":\"p1\",\"ts\":1,\"puid\":\"x\"},"
                + "{\"wid\":\"r2\",\"in_reply_to\":\"p1\",\"ts\":2,\"puid\":\"x\"}]}");
        replies.parseResponse(b);

        WFeed other = new WFeed(W.WType.WReplies);
        other.setSourceWid("p2");
        assertEquals(2, WCore.getWhispers(app, replies, false).size());
        // Same type, other source: nothing cached belongs to `p2`, so the list is empty rather
        // than holding `p1`'s replies.
        assertEquals(0, WCore.getWhispers(app, other, false).size());
    }

    @Test
    public void serverSwitchesAndTheSingleFeedFlagSurviveAParcel() throws Exception {
        // `hide_related` and `format` are set directly. The `feeds.to` object describes a tribe
        // group with its own color.
        W w = new W(new JSONObject("{\"wid\":\"w1\",\"puid\":\"x\",\"hide_related\":true,\"format\":\"square\","
                + "\"feeds\":{\"to\":{\"id\":\"g\",\"displayname\":\"G\",\"feed_type\":\"tribe\",\"feed_sub_type\":\"\",\"color\":\"#fff\"}}}"));
        Parcel p = Parcel.obtain();
        w.writeToParcel(p, 0);
        // The parcel is rewound before reading; otherwise reading would start after the written
        // data.
        p.setDataPosition(0);
        W back = W.CREATOR.createFromParcel(p);
        // `isGroupPost` comes from the `feeds.to` group. `hideReplies` was never set and stays
        // false.
        assertTrue(back.hideRelated && back.isGroupPost && !back.hideReplies);
        assertEquals("square", back.displayFormat);
        // The color is taken from the `feeds.to` object.
        assertEquals("#fff", back.poiColor);

        // A POI feed built from key, feed type and display name.
        WFeed feed = new WFeed(W.WType.WPoi, "g", "tribe", "G");
        feed.setIsSingleFeedViewFragment(true);
        Parcel q = Parcel.obtain();
        feed.writeToParcel(q, 0);
        q.setDataPosition(0);
        // The single-feed-view flag is written and read back by the parcel code.
        assertTrue(WFeed.CREATOR.createFromParcel(q).isSingleFeedViewFragment());
    }
}
