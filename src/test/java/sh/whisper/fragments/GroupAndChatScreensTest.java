package sh.whisper.fragments;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;

import java.util.ArrayList;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.ui.WCell;

/** The group, discover, chat and profile screens, each opened by the event its callers publish. */
public class GroupAndChatScreensTest extends ScreensTest {

    @Test
    public void groupAndDiscoverScreensOpen() throws Exception {
        String gid = Screens.servers.api.seedGroup("Book club", "pages");
        String wid = Screens.servers.api.seedWhisper("finn", "Finn", "Read this", gid);
        WFeed group = new WFeed(W.WType.WPoi, gid, "group", "Book club");
        ArrayList<WFeed> groups = new ArrayList<>();
        groups.add(group);

        assertTrue(s.open("add_feed_create_fragment", new Bundle()) instanceof FeedCreateFragment);
        Bundle invite = new Bundle();
        invite.putString("wid", wid);
        assertTrue(s.open("add_invite_to_group_fragment", invite) instanceof InviteToGroupFragment);
        Bundle anonymous = new Bundle();
        anonymous.putString("feed_id", gid);
        anonymous.putString("feed_name", "Book club");
        assertTrue(s.open("add_anonymously_invite_fragment", anonymous) instanceof AnonymouslyInviteFragment);
        assertTrue(s.open("add_school_search_fragment", null) instanceof SchoolSearchFragment);
        Bundle results = new Bundle();
        results.putParcelableArrayList("results", groups);
        results.putString("query", "book");
        assertTrue(s.open("add_feed_search_results_fragment", results) instanceof SearchResultsFragment);
        assertTrue(s.await(() -> s.text("Book club") != null));
        Bundle featured = new Bundle();
        featured.putParcelableArrayList("featured_groups", groups);
        assertTrue(s.open("add_all_featured_groups_fragment", featured) instanceof AllFeaturedGroupsFragment);
        assertTrue(s.await(() -> s.text("Book club") != null));
    }

    @Test
    public void groupPageJoinsTheGroup() throws Exception {
        String gid = Screens.servers.api.seedGroup("Hiking club", "trails");
        Bundle group = new Bundle();
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "group", "Hiking club"));
        View page = s.open("add_qr_feed_fragment", group).getView();
        assertTrue(s.await(() -> page.findViewById(R.id.join_button).isShown()));
        s.click(page.findViewById(R.id.join_button));
        assertTrue(s.await(() -> Screens.servers.api.isMember(gid, Screens.uid)));
    }

    @Test
    public void discoverSearchShowsTheMatchingWhispers() throws Exception {
        Screens.servers.api.seedWhisper("jan", "Jan", "Crossword at noon", null);
        s.navigator.getHomeFragment().selectTab(1);
        s.idle();
        EditText search = s.root().findViewById(R.id.search_nav_edit_text);
        search.setText("Crossword");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        s.idle();
        assertTrue(s.top() instanceof SingleFeedViewFragment);
        assertTrue(s.await(() -> !s.views(WCell.class, c -> c.isShown() && c.whisper != null
                && "Crossword at noon".equals(c.whisper.text)).isEmpty()));
    }

    @Test
    public void inboxListsTheChatAndOpensItWithItsMessages() throws Exception {
        String wid = Screens.servers.api.seedWhisper("kim", "Kim", "Ask me anything", null);
        String chat = Screens.servers.api.conversationWith(Screens.uid, wid);
        Screens.servers.messaging.send("kim", chat, "Hello from Kim");
        s.navigator.getHomeFragment().selectTab(2);
        s.idle();
        java.util.function.Predicate<TextView> row = t -> t.isShown() && t.getText().toString().contains("Hello from Kim");
        assertTrue(s.await(() -> !s.views(TextView.class, row).isEmpty()));
        s.click(s.views(TextView.class, row).get(0));
        assertTrue(s.top() instanceof WMessageFragment);
        View conversation = s.top().getView();
        assertTrue(s.await(() -> !Screens.views(conversation, TextView.class,
                t -> t.isShown() && "Hello from Kim".contentEquals(t.getText())).isEmpty()));
    }

    @Test
    public void chatProfileAndImageScreensOpen() throws Exception {
        Screens.servers.api.seedWhisper("gus", "Gus", "Talk to me", null);
        assertTrue(s.open("add_new_chat_fragment", null) instanceof StartNewChatFragment);
        assertTrue(s.open("add_profile_fragment", null) instanceof ProfileFragment);
        Bundle image = new Bundle();
        image.putParcelable("image_bitmap", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(s.open("swap_image_attachment_fragment", image) instanceof ImageAttachmentFragment);
    }
}
