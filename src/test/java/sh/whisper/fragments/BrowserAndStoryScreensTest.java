/*
 * Robolectric screen tests of the story, its web page, Discover's categories and featured groups,
 * search, the post browser's menu actions, replies on a tablet, the profile, group invites and
 * chat images. Each test seeds data on the API server through Screens.servers, works the screens
 * through s and its navigator, and checks the fragment on top and what the server ended up
 * storing. The helpers at the end reach into the API server by reflection: group and settings
 * return objects from its private maps, while reply and members call its private methods, so tests
 * can shape data that the seeding calls do not cover. Some tests add the shared user to server
 * state and must remove it again, because every test uses the same user.
 */
package sh.whisper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.remote.WhisperAddManager;
import sh.whisper.ui.WFeedListCell;

/** The story, its web page, the featured and search lists, the post browser's other actions and the profile. */
public class BrowserAndStoryScreensTest extends ScreensTest {

    @Test
    public void discoverStoryShowsItsWhispersAndItsPageOpensFromTheBrowser() throws Exception {
        // seedGroup takes only a name and a description; the type is set afterwards on the
        // server's stored group object, making it a story.
        String story = Screens.servers.api.seedGroup("Harbour lights", "a night walk");
        group(story).addProperty("type", "story");
        Screens.servers.api.seedWhisper("ola", "Ola", "The ferry never sleeps", story);
        // Tab 1 is Discover, where the story appears.
        s.navigator.getHomeFragment().selectTab(1);
        assertTrue(s.await(() -> s.text("Harbour lights") != null));
        s.click(s.text("Harbour lights"));
        assertTrue(s.top() instanceof StoryFragment);
        assertTrue(s.await(() -> shows(s.top().getView(), "The ferry never sleeps")));

        // the whisper's in-story card in the browser opens the story's page
        s.click(cell(s.top().getView(), "The ferry never sleeps"));
        assertTrue(s.top() instanceof BrowserFragment);
        // The browser's card carries the story's name; tapping it opens the story page.
        assertTrue(s.await(() -> inTop("Harbour lights") != null));
        s.click(inTop("Harbour lights"));
        assertTrue(s.top() instanceof StoryWebViewFragment);
        // The page is loaded from /story/<id> on the API base URL, and the bar under it shows that
        // same URL.
        String url = Screens.servers.api.baseUrl() + "/story/" + story;
        WebView page = s.top().getView().findViewById(R.id.base_web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(url, ((TextView) s.top().getView().findViewById(R.id.story_url_text)).getText().toString());
    }

    @Test
    public void discoverCategoriesAreTopicsAndOneOpensWithItsWhispers() throws Exception {
        String category = Screens.servers.api.seedGroup("Late night thoughts", "when sleep won't come");
        group(category).addProperty("type", "category");
        Screens.servers.api.seedWhisper("uma", "Uma", "The fridge hums in C", category);
        // A plain group with no type, used to check that the category rows leave it out.
        Screens.servers.api.seedGroup("Chess club", "a group, no category");
        s.navigator.getHomeFragment().selectTab(1);
        View categories = s.root().findViewById(R.id.categories_container);
        // The row must exist and also be shown, because rows can exist before they are laid out.
        assertTrue(s.await(() -> row(categories, category) != null && row(categories, category).isShown()));
        // the rows are the topics only: a plain group opens as no topic feed
        assertTrue(Screens.views(categories, View.class, v -> v.getTag() instanceof WFeed).stream()
                .allMatch(v -> "category".equals(((WFeed) v.getTag()).getFeedType())));
        s.click(row(categories, category));
        assertTrue(s.top() instanceof SingleFeedViewFragment);
        assertTrue(s.await(() -> shows(s.top().getView(), "The fridge hums in C")));
    }

    /** The Discover category row of the feed. */
    private static View row(View categories, String feedId) {
        // Finds views tagged with a WFeed whose key is this feed id; null when none match.
        java.util.List<View> found = Screens.views(categories, View.class, v -> v.getTag() instanceof WFeed
                && feedId.equals(((WFeed) v.getTag()).getFeedKey()));
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void storyPageGoesBackThroughItsLinksAndMailsItsMailtoLinks() throws Exception {
        Bundle args = new Bundle();
        String start = Screens.servers.api.baseUrl() + "/story/none";
        args.putString("URL", start);
        // Opened directly by fragment name, with the page URL in the URL argument.
        Fragment page = s.open("add_wstorywebview_fragment", args);
        WebView web = page.getView().findViewById(R.id.base_web_view);
        // The client handles a mailto link itself (returns true) and starts ACTION_SEND, taking
        // the subject from the link's query.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:team@example.com?subject=Hello"));
        Intent mail = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // after a followed link the exit button goes back to the story's page, then closes it
        shadowOf(web).pushEntryToHistory(start);
        shadowOf(web).pushEntryToHistory(start + "?more");
        s.click(page.getView().findViewById(R.id.story_exit_button));
        // The first tap goes back one history entry, so the page stays on top with no history
        // left; the second tap closes it.
        assertTrue(s.top() == page && !web.canGoBack());
        s.click(page.getView().findViewById(R.id.story_exit_button));
        assertTrue(s.top() != page);
    }

    @Test
    public void featuredListShowsTheFeaturedGroupsAndOpensOne() throws Exception {
        String top = Screens.servers.api.seedGroup("Lighthouse keepers", "the most members");
        String second = Screens.servers.api.seedGroup("Tide watchers", "the next most");
        // Six members against five puts the first group ahead in the featured list.
        addMembers(top, 6);
        addMembers(second, 5);
        s.navigator.getHomeFragment().selectTab(1);
        assertTrue(s.await(() -> s.text(s.root().getContext().getString(R.string.view_all)) != null));
        s.click(s.text(s.root().getContext().getString(R.string.view_all)));
        assertTrue(s.top() instanceof AllFeaturedGroupsFragment);
        assertTrue(s.await(() -> inTop("Lighthouse keepers") != null && inTop("Tide watchers") != null));
        s.click(inTop("Tide watchers"));
        assertTrue(s.top() instanceof QrFeedFragment);
        // The feed opened from the list receives that group's id as the key of its wfeed_key
        // argument.
        assertEquals(second, ((WFeed) s.top().getArguments().getParcelable("wfeed_key")).getFeedKey());
    }

    @Test
    public void searchShowsAFewGroupsAndViewAllPagesThroughEveryMatch() throws Exception {
        // 22 matches, two more than the 20 that the search returns on its first page.
        for (int i = 0; i < 22; i++) {
            Screens.servers.api.seedGroup("Kite club " + i, "kites");
        }
        s.navigator.getHomeFragment().selectTab(1);
        s.idle();
        EditText search = s.root().findViewById(R.id.search_nav_edit_text);
        search.setText("Kite club");
        // Enter submits the search from the navigation field.
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        s.idle();
        View results = s.top().getView();
        // View all is shown only when there are more matches than the result screen lists.
        assertTrue(s.await(() -> results.findViewById(R.id.button_view_all) != null && results.findViewById(R.id.button_view_all).isShown()));
        s.click(results.findViewById(R.id.button_view_all));
        assertTrue(s.top() instanceof SearchResultsFragment);
        assertTrue(s.await(() -> inTop("Kite club 0") != null));
        // the first page (20) comes with the search, the rest from /search_scroll, then the end row
        RecyclerView list = s.top().getView().findViewById(R.id.recycler_view);
        assertTrue(s.await(() -> list.getAdapter().getItemCount() == 22 + 1));
    }

    @Test
    public void ownWhisperIsDeletedFromTheBrowserMenu() throws Exception {
        W mine = new W();
        mine.text = "Delete me later";
        // Posted through the app's own add manager, ignoring the callback; the test waits until
        // the server knows a wid for the text.
        WhisperAddManager.getInstance().createWhisper(mine, (id, success, data) -> { });
        assertTrue(s.await(() -> Screens.servers.api.widOf("Delete me later") != null));
        openFromLatest("Delete me later");
        openBrowserMenu();
        s.click(s.text(s.root().getContext().getString(R.string.whisper_delete_label)));
        confirm();
        // Deletion is confirmed only by the server no longer finding a wid for that text.
        assertTrue(s.await(() -> Screens.servers.api.widOf("Delete me later") == null));
    }

    @Test
    @Config(qualifiers = "+large")
    public void secondPageOfRepliesFillsTheLastRowOnATablet() throws Exception {
        String parent = Screens.servers.api.seedWhisper("lia", "Lia", "Name your first pet", null);
        // Replies are added through the server's private addWhisper, as another user would post
        // them.
        for (int i = 1; i <= 22; i++) reply(parent, "Pet " + i);
        openFromLatest("Name your first pet");
        RecyclerView list = s.top().getView().findViewById(R.id.browser_recyclerview);
        // the first page's 20 replies, three a row: the last row holds two
        assertTrue(s.await(() -> cell(list, "Pet 1") != null));
        // Scrolling to the last item triggers loading of the second page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(s.await(() -> cell(list, "Pet 20") != null));
        // the second page's first reply fills that row, the next one starts a row
        assertTrue(s.await(() -> cell(list, "Pet 21") != null && cell(list, "Pet 22") != null));
    }

    @Test
    public void replyingInAGroupOffersToJoinItFromTheBrowser() throws Exception {
        String gid = Screens.servers.api.seedGroup("Pottery club", "wheels and kilns");
        Screens.servers.api.seedWhisper("nia", "Nia", "My first bowl", gid);
        openFromLatest("My first bowl");
        // The reply entry appears only after the browser has loaded the whisper.
        assertTrue(s.await(() -> s.root().findViewById(R.id.reply_meta) != null && s.root().findViewById(R.id.reply_meta).isShown()));
        s.click(s.root().findViewById(R.id.reply_meta));
        View create = s.top().getView();
        // The first shown EditText on the create screen takes the reply text.
        Screens.views(create, EditText.class, View::isShown).get(0).setText("It looks great");
        s.idle();
        View next = create.findViewById(R.id.button_next);
        // next until the background has loaded and the reply is posted
        assertTrue(s.await(() -> {
            // Next is tapped on each check because the first taps can come before the background
            // has loaded, and they do nothing then.
            if (next.isShown()) next.performClick();
            return s.top() instanceof BrowserFragment;
        }));
        View join = s.top().getView().findViewById(R.id.tooltip_join_button);
        assertTrue(s.await(join::isShown));
        s.click(join);
        // Joining is confirmed on the server, not on screen.
        assertTrue(s.await(() -> Screens.servers.api.isMember(gid, Screens.uid)));
    }

    @Test
    public void profileSavesTheChosenAgeAndGender() throws Exception {
        // the inbox offers the profile above its chats
        String wid = Screens.servers.api.seedWhisper("pia", "Pia", "Say hi", null);
        // A message from another user gives the inbox a chat, the condition under which it shows
        // the profile prompt.
        Screens.servers.messaging.send("pia", Screens.servers.api.conversationWith(Screens.uid, wid), "Hi there");
        s.navigator.getHomeFragment().selectTab(2);
        assertTrue(s.await(() -> s.text("Let's go") != null));
        s.click(s.text("Let's go"));
        assertTrue(s.top() instanceof ProfileFragment);
        View page = s.top().getView();
        s.click(page.findViewById(R.id.button_my_gender_female));
        s.click(page.findViewById(R.id.my_age_21_25));
        saveProfile(page);
        // A reference to the server's own settings object for this user; the await below checks
        // that same object.
        JsonObject settings = settings(Screens.uid);
        try {
            assertTrue(s.await(() -> settings.has("gender") && settings.has("age")));
            assertEquals("female", settings.get("gender").getAsString());
            // The 21–25 choice is saved as age "21".
            assertEquals("21", settings.get("age").getAsString());
            // opened again once the app has the answer, the profile shows the saved choice
            assertTrue(s.await(() -> "female".equals(WhisperPreferences.getProfileMyGender())));
            s.navigator.popCover();
            View again = s.open("add_profile_fragment", null).getView();
            // White text marks the selected choice on a newly opened profile.
            assertEquals(android.graphics.Color.WHITE, ((TextView) again.findViewById(R.id.button_my_gender_female)).getCurrentTextColor());
            assertEquals(android.graphics.Color.WHITE, ((TextView) again.findViewById(R.id.my_age_21_25)).getCurrentTextColor());
        } finally {
            // the user is the same in every test: later ones start with no profile
            settings.remove("gender");
            settings.remove("age");
        }
    }

    @Test
    public void browserMenuInvitesTheWhisperToTheUsersGroup() throws Exception {
        String gid = Screens.servers.api.seedGroup("Film society", "reels");
        // Returns the group's member set, from which the test removes the user again.
        Set<String> members = tribeWithTheUser(gid);
        assertTrue(s.await(SubscriptionsFragment::hasTribeFeed));
        String wid = Screens.servers.api.seedWhisper("rui", "Rui", "Best film of the year?", null);
        openFromLatest("Best film of the year?");
        openBrowserMenu();
        s.click(s.text(s.root().getContext().getString(R.string.whisper_invite_label)));
        members.remove(Screens.uid); // the user is the same in every test
        assertTrue(s.top() instanceof InviteToGroupFragment);
        // The invite screen receives the whisper's id as its "wid" argument.
        assertEquals(wid, s.top().getArguments().getString("wid"));
    }

    @Test
    public void inviteThatFailsIsNotReportedAsSent() throws Exception {
        String gid = Screens.servers.api.seedGroup("Chess club", "openings");
        Set<String> members = tribeWithTheUser(gid);
        // Waits until the local feeds include the group, so it can be listed on the invite screen.
        assertTrue(s.await(() -> WhisperDataAccess.getFeeds().stream().anyMatch(f -> gid.equals(f.getFeedKey()))));
        members.remove(Screens.uid); // the user is the same in every test
        Bundle invite = new Bundle();
        invite.putString("wid", Screens.servers.api.seedWhisper("kim", "Kim", "Mate in two", null));
        View page = s.open("add_invite_to_group_fragment", invite).getView();
        // Taps the shown feed cell that holds a TextView reading "Chess club".
        s.click(Screens.views(page, WFeedListCell.class, c -> c.isShown()
                && !Screens.views(c, TextView.class, t -> "Chess club".contentEquals(t.getText())).isEmpty()).get(0));
        // Makes the next call to the invite path fail once with 500.
        Screens.servers.api.failNext("/feeds/invite_by_whisper", 500, 1);
        s.click(page.findViewById(R.id.done_button));
        // After the failure no dialog is showing and the invite screen stays on top, so nothing
        // reports the invite as sent.
        s.settle(1500);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(s.top() instanceof InviteToGroupFragment);
    }

    @Test
    public void profileThatTheServerRefusesGoesBackToTheSavedChoice() throws Exception {
        ProfileFragment profile = (ProfileFragment) s.open("add_profile_fragment", null);
        View page = profile.getView();
        android.widget.Button female = page.findViewById(R.id.button_my_gender_female);
        s.click(female);
        // White text shows the tapped choice as selected before saving.
        assertEquals(android.graphics.Color.WHITE, female.getCurrentTextColor());
        Screens.servers.api.failNext("/user/settings", 500, 1);
        saveProfile(page);
        // After the refused save the button loses the selected color, and the server stored no
        // gender.
        assertTrue(s.await(() -> female.getCurrentTextColor() != android.graphics.Color.WHITE));
        assertTrue(!settings(Screens.uid).has("gender"));
    }

    @Test
    public void tappedChatImageShowsFullScreen() throws Exception {
        String wid = Screens.servers.api.seedWhisper("sol", "Sol", "Pictures please", null);
        String chat = Screens.servers.api.conversationWith(Screens.uid, wid);
        // A 64 by 48 solid red PNG, sent as an image message with empty text.
        Bitmap sent = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        sent.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sent.compress(Bitmap.CompressFormat.PNG, 100, png);
        Screens.servers.messaging.sendImage("sol", chat, "", png.toByteArray());
        s.navigator.getHomeFragment().selectTab(2);
        // the chat's row, under the partner's name
        assertTrue(s.await(() -> s.text("Anonymous") != null));
        s.click(s.text("Anonymous"));
        assertTrue(s.top() instanceof WMessageFragment);
        View conversation = s.top().getView();
        // a stranger's image shows behind its accept button until the user accepts it
        assertTrue(s.await(() -> {
            // Taps every shown accept button on each check, then looks for a shown message image
            // that has a click listener.
            for (View accept : Screens.views(conversation, View.class, v -> v.getId() == R.id.button_image_accept && v.isShown())) accept.performClick();
            return !Screens.views(conversation, ImageView.class, i -> i.getId() == R.id.message_image && i.isShown() && i.hasOnClickListeners()).isEmpty();
        }));
        s.click(Screens.views(conversation, ImageView.class, i -> i.getId() == R.id.message_image && i.isShown() && i.hasOnClickListeners()).get(0));
        assertTrue(s.top() instanceof ImageAttachmentFragment);
        ImageView full = s.top().getView().findViewById(R.id.image_view);
        Bitmap shown = ((BitmapDrawable) full.getDrawable()).getBitmap();
        // Reads the centre pixel: red and wider than tall means the sent image arrived and kept
        // its landscape shape.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // the sent red picture, landscape (it went through the chat's JPEG copy)
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && shown.getWidth() > shown.getHeight());
    }


    /** Taps the whisper in the Latest feed: the browser opens on it. */
    private void openFromLatest(String text) throws Exception {
        // LATEST is the label of the Latest feed; the cell is waited for before it is tapped.
        s.click(s.text("LATEST"));
        assertTrue(s.await(() -> cell(s.root(), text) != null));
        s.click(cell(s.root(), text));
        assertTrue(s.top() instanceof BrowserFragment);
    }

    private void openBrowserMenu() throws Exception {
        // Waits for a shown overflow button, then taps the first one found.
        assertTrue(s.await(() -> !s.views(View.class, v -> v.getId() == R.id.overflow_button && v.isShown()).isEmpty()));
        s.click(s.views(View.class, v -> v.getId() == R.id.overflow_button && v.isShown()).get(0));
    }

    /** The profile's OK (top bar), then the confirm dialog's yes. */
    private void saveProfile(View page) {
        // Taps the shown "OK" TextView inside the top bar, then confirms the dialog that follows.
        s.click(Screens.views(page.findViewById(R.id.top_bar), TextView.class, t -> t.isShown() && "OK".contentEquals(t.getText())).get(0));
        confirm();
    }

    /**
     * Taps the positive button of the most recent dialog, which must be an AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The shown view with this text on the top screen. */
    private TextView inTop(String text) {
        // Returns the first shown TextView whose text equals the given string, or null when there
        // is none.
        java.util.List<TextView> found = Screens.views(s.top().getView(), TextView.class, t -> t.isShown() && text.contentEquals(t.getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Makes the group a tribe with the user in it and refreshes the Groups tab; the members, for the test to take the user out again. */
    private Set<String> tribeWithTheUser(String gid) throws Exception {
        // Sets the stored group's type to tribe, adds the user to the server's member set, then
        // refreshes the Groups tab.
        group(gid).addProperty("type", "tribe");
        Set<String> members = members(gid);
        members.add(Screens.uid);
        s.click(s.text("GROUPS"));
        s.click(s.root().findViewById(R.id.refresh_button_arrow));
        return members;
    }

    /** A reply to the whisper by another user, as the app posts one. */
    private static void reply(String parent, String text) throws Exception {
        // The body holds the reply's text and the id of the whisper it answers, and is posted as
        // user "replier".
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        body.addProperty("in_reply_to", parent);
        // Calls the server's private addWhisper by reflection, since there is no public way to
        // post a reply as another user.
        Method add = Screens.servers.api.getClass().getDeclaredMethod("addWhisper", String.class, JsonObject.class);
        add.setAccessible(true);
        add.invoke(Screens.servers.api, "replier", body);
    }

    private static JsonObject group(String id) throws Exception {
        // The server's private groups map, keyed by group id; the object returned is the stored
        // one, so changes to it apply on the server.
        return (JsonObject) field("groups").get(id);
    }

    private static JsonObject settings(String uid) throws Exception {
        // The server's private settingsByUid map, read for one user id.
        return (JsonObject) field("settingsByUid").get(uid);
    }

    /**
     * Member ids are the group id plus "-member-" and an index, so they stay unique across groups.
     */
    private static void addMembers(String gid, int count) {
        for (int i = 0; i < count; i++) Screens.servers.api.seedMember(gid, gid + "-member-" + i);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> members(String gid) throws Exception {
        // Calls the server's private membersOf; the returned set is changed directly by the tests.
        Method members = Screens.servers.api.getClass().getDeclaredMethod("membersOf", String.class);
        members.setAccessible(true);
        return (Set<String>) members.invoke(Screens.servers.api, gid);
    }

    private static Map<?, ?> field(String name) throws Exception {
        // Reads a private Map field of the API server by name.
        Field f = Screens.servers.api.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Map<?, ?>) f.get(Screens.servers.api);
    }
}
