package sh.whisper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.whisper.LocalWhisper;
import sh.whisper.R;
import sh.whisper.WMainActivity;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.LocalServers;
import stubs.servers.whisper.WhisperServers;

/** The browser's action row under a whisper: heart, reply, chat and share. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class BrowserMetaViewsTest {
    private static WhisperServers servers;
    private final Map<String, Bundle> events = new HashMap<>();
    private final Subscriber recorder = (name, value, bundle) -> events.put(name, bundle);

    @BeforeClass
    public static void startServers() throws Exception {
        servers = LocalServers.start();
    }

    @Test
    public void theRowRepliesChatsAndSharesTheWhisperShown() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BrowserMetaView meta = new BrowserMetaView(activity);
        W w = new W();
        w.wid = "b1";
        w.hearts = 2;
        meta.setWFeed(new WFeed(W.WType.WPopular));
        meta.setW(w);
        boolean[] toggled = {false};
        meta.setHeartToggleListener(() -> toggled[0] = true);
        for (String e : new String[]{"add_whisper_create_fragment", "add_message_fragment", "add_wshare_fragment"}) {
            EventBus.subscribe(e, recorder);
        }

        assertEquals("2", ((TextView) meta.findViewById(R.id.heart_meta)).getText().toString());
        meta.findViewById(R.id.heart_meta).performClick();
        assertTrue(toggled[0]);
        meta.findViewById(R.id.reply_meta).performClick();
        assertEquals("b1", ((W) events.get("add_whisper_create_fragment").getParcelable("parent_wid")).wid);
        meta.findViewById(R.id.chat_meta).performClick();
        assertEquals("b1", ((W) events.get("add_message_fragment").getParcelable("w")).wid);

        // one's own whisper: no chat with oneself, but share
        w.mine = true;
        meta.setW(w);
        assertEquals(View.GONE, meta.findViewById(R.id.chat_meta).getVisibility());
        meta.findViewById(R.id.share_button).performClick();
        assertEquals("b1", ((W) events.get("add_wshare_fragment").getParcelable("w")).wid);
        EventBus.unsubscribeFromAll(recorder);
    }

    @Test
    public void fromTheStartATappedWhisperOpensTheBrowserWhoseHeartReachesTheServer() throws Exception {
        FeedCardsTest.signIn();
        String wid = servers.api.widOf("Coffee first");
        int hearts = servers.api.hearts(wid);
        try (ActivityController<WMainActivity> c = Robolectric.buildActivity(WMainActivity.class).setup()) {
            View root = c.get().getWindow().getDecorView();
            assertTrue(LocalServers.await(() -> findText(root, "POPULAR") != null));
            ((View) findText(root, "POPULAR").getParent()).performClick();
            assertTrue(LocalServers.await(() -> cellOf(root, wid) != null));
            cellOf(root, wid).performClick();
            assertTrue(LocalServers.await(() -> FeedCardsTest.findFirst(root, BrowserMetaView.class) != null));
            FeedCardsTest.findFirst(root, BrowserMetaView.class).findViewById(R.id.heart_meta).performClick();
            assertTrue(LocalServers.await(() -> servers.api.hearts(wid) == hearts + 1));
        }
    }

    private static WCell cellOf(View v, String wid) {
        List<WCell> cells = new ArrayList<>();
        FeedCardsTest.collect(v, WCell.class, cells);
        for (WCell cell : cells) {
            if (cell.whisper != null && wid.equals(cell.whisper.wid) && cell.isShown()) return cell;
        }
        return null;
    }

    private static TextView findText(View v, String text) {
        List<TextView> views = new ArrayList<>();
        FeedCardsTest.collect(v, TextView.class, views);
        for (TextView t : views) {
            if (t.isShown() && text.contentEquals(t.getText())) return t;
        }
        return null;
    }

    @Test
    public void theOlderRowHeartsTheWhisperOnTheServerAndTakesItBack() throws Exception {
        FeedCardsTest.signIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String wid = servers.api.widOf("Coffee first");
        // as the browser has it from the feed
        W w = new W(new org.json.JSONObject().put("wid", wid));
        WBrowserMetaView meta = new WBrowserMetaView(activity);
        meta.setW(w);
        TextView heart = meta.findViewById(R.id.heart_meta);

        heart.performClick();
        assertEquals("1", heart.getText().toString());
        assertTrue(LocalServers.await(() -> servers.api.hearts(wid) == 1));

        heart.performClick();
        assertEquals(activity.getString(R.string.heart), heart.getText().toString());
        assertTrue(LocalServers.await(() -> servers.api.hearts(wid) == 0));
    }
}
