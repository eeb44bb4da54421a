/*
 * Drives the home tabs and the group feed screens by seeding whispers and groups through
 * Screens.servers.api, then clicking or selecting tabs as a user would and asserting conditions
 * handed to s.await. showsWhisper is the common check, matching shown cells by their exact whisper
 * text. The paging test reads the feed's WFeed through reflection and watches its page flag, while
 * the video test posts through WhisperAddManager and walks up the view tree to the enclosing
 * recycler view before scrolling it.
 */
package sh.whisper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.remote.WhisperAddManager;
import sh.whisper.ui.ExoPlayerVideoRecyclerView;
import sh.whisper.ui.WCell;

/** The home tabs and the feed screens, opened from the launcher as the user opens them. */
public class HomeScreensTest extends ScreensTest {

    /**
     * True when at least one shown WCell has a whisper whose text equals the argument exactly;
     * cells without a whisper are skipped by the null test before the text is compared.
     */
    private boolean showsWhisper(String text) {
        return !s.views(sh.whisper.ui.WCell.class, c -> c.whisper != null && c.isShown() && text.equals(c.whisper.text)).isEmpty();
    }

    @Test
    public void homeTabsShowWhatTheServerHas() throws Exception {
        // Seeded with no group, so the same whisper is expected on both the Popular and the Latest
        // tab.
        Screens.servers.api.seedWhisper("dora", "Dora", "Popular tab whisper", null);
        s.click(s.text("POPULAR"));
        assertTrue(s.await(() -> showsWhisper("Popular tab whisper")));
        s.click(s.text("LATEST"));
        assertTrue(s.await(() -> showsWhisper("Popular tab whisper")));
        s.click(s.text("GROUPS"));
        assertTrue(s.await(() -> s.text("Suggested groups") != null));

        // The remaining tabs are reached by index rather than by label; each index has its own
        // expected text, from 1 for the featured groups to 3 for the empty activity list.
        s.navigator.getHomeFragment().selectTab(1);
        assertTrue(s.await(() -> s.text("Featured groups") != null));
        s.navigator.getHomeFragment().selectTab(2);
        // The PIN placeholder must be absent as well, so tab 2 has to open its real content rather
        // than a locked view.
        assertTrue(s.await(() -> s.text("Protected by PIN") == null && s.text("All") != null));
        s.navigator.getHomeFragment().selectTab(3);
        assertTrue(s.await(() -> s.text("No activity yet") != null));
    }

    @Test
    public void feedScreensShowTheirFeeds() throws Exception {
        String gid = Screens.servers.api.seedGroup("Chess club", "checkmate");
        Screens.servers.api.seedWhisper("carl", "Carl", "Knight to e4", gid);
        Bundle group = new Bundle();
        // Both screens below read the same bundle under the wfeed_key argument, so one WFeed
        // serves for each.
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "group", "Chess club"));
        assertTrue(s.open("add_qr_feed_fragment", group) instanceof QrFeedFragment);
        assertTrue(s.await(() -> showsWhisper("Knight to e4")));

        assertTrue(s.open("add_single_feed_view_fragment", group) instanceof SingleFeedViewFragment);
        assertTrue(s.await(() -> showsWhisper("Knight to e4")));
        // Both opened screens are expected to count as covers, so opening the second did not
        // replace the first.
        assertEquals(2, s.navigator.getCoverCount());
    }

    @Test
    public void feedPagesToItsEnd() throws Exception {
        String gid = Screens.servers.api.seedGroup("Busy club", "many posts");
        // Twenty-five posts are more than one page holds, so the first load must leave
        // hasMorePages true and a later load must end it.
        for (int i = 0; i < 25; i++) {
            Screens.servers.api.seedWhisper("hal", "Hal", "Post " + i, gid);
        }
        Bundle group = new Bundle();
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "group", "Busy club"));
        androidx.fragment.app.Fragment screen = s.open("add_single_feed_view_fragment", group);
        assertTrue(s.await(() -> !s.cells().isEmpty()));
        RecyclerView list = Screens.views(screen.getView(), RecyclerView.class, View::isShown).get(0);
        // The list fragment is a child of the opened screen, found by the tag it is added under.
        FeedFragment feedList = (FeedFragment) screen.getChildFragmentManager().findFragmentByTag("WBaseFeedFragment");
        // The field is read by reflection to get the very WFeed the fragment pages with, so its
        // page flag changes in place as pages load.
        Field feed = FeedFragment.class.getDeclaredField("feed");
        feed.setAccessible(true);
        WFeed paged = (WFeed) feed.get(feedList);
        assertTrue(paged.hasMorePages());
        // scrolling to the last row loads the next page, the last one
        assertTrue(s.await(() -> {
            // The scroll is repeated each time the condition is checked because the item count
            // grows when a page arrives, which moves the last position.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return !paged.hasMorePages();
        }));
    }

    @Test
    public void videoWhisperPlaysInItsCellOnAScroll() throws Exception {
        for (int i = 0; i < 10; i++) {
            Screens.servers.api.seedWhisper("ida", "Ida", "Shell " + i, null);
        }
        // posted as the app posts one: the searched video in the add, then its picture uploaded
        W video = new W();
        video.text = "Driftwood at low tide";
        video.video = true;
        video.mockVideoUrl = "http://localhost:9/driftwood.mp4";
        video.localAttachmentPath = "/sdcard/driftwood.jpg";
        // The attachment path is served as a content stream with a few bytes, so the upload can
        // read it without a real file on the device.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse(video.localAttachmentPath), () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
        AtomicBoolean uploaded = new AtomicBoolean();
        // The flag is set on every callback, so it stays true only if the call that arrives
        // reports op 24 with success.
        WhisperAddManager.getInstance().createWhisper(video, (op, success, data) -> uploaded.set(op == 24 && success));
        assertTrue(s.await(uploaded::get));

        s.click(s.text("LATEST"));
        assertTrue(s.await(() -> showsWhisper("Driftwood at low tide")));
        WCell cell = s.views(WCell.class, c -> c.whisper != null && "Driftwood at low tide".equals(c.whisper.text)).get(0);
        // The URL the cell shows must be the one that was posted, so it survived the round trip
        // through the server.
        assertEquals(video.mockVideoUrl, cell.whisper.videoUrl);
        View list = cell;
        while (!(list instanceof ExoPlayerVideoRecyclerView)) list = (View) list.getParent();
        // A one-pixel scroll is enough to make the list run its scroll handling, which is expected
        // to place a player view in the cell.
        list.scrollBy(0, 1);
        // the player's view is in the cell's frame (checked before the looper runs the player's answers)
        assertEquals(1, Screens.views(cell.container, TextureView.class, v -> true).size());
    }

    @Test
    public void emptyFeedShowsItsEmptyView() throws Exception {
        String gid = Screens.servers.api.seedGroup("Quiet club", "nobody posts");
        Bundle group = new Bundle();
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "group", "Quiet club"));
        View view = s.open("add_single_feed_view_fragment", group).getView();
        // A group with no posts must show the empty view and no cells at all.
        assertTrue(s.await(() -> view.findViewById(R.id.empty_feed_view).isShown()));
        assertTrue(s.cells().isEmpty());
    }
}
