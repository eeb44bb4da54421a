/*
 * Parses a fixed feed page through WFeed.parseResponse and maps each item to its WCell type. It
 * then creates and binds every row of WRecyclerViewAdapter against a real RecyclerView, keeping
 * one cell of each class from the views. Taps on those cells are checked in three ways: against
 * EventBus events caught by the recorder, against state polled from the local servers, or against
 * the views themselves. The other tests cover the adapter's suggestion rows, the secret whisper
 * card and the join group card. The static helpers signIn, collectCells, collect and findFirst are
 * also used by the other test classes in this package.
 */
package sh.whisper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.whisper.LocalWhisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.LocalServers;

/** A feed page with cards, as the feed list shows it: which cell each item gets, and what each card does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class FeedCardsTest {
    /**
     * Two popular whispers followed by six cards: a poll, a story, a gender settings card, a poll
     * ad, a banner ad and a card whose type matches nothing. Later assertions rely on ids from it:
     * w1, st1, option x and c3.
     */
    private static final String PAGE = "{\"popular\":[{\"wid\":\"w1\",\"text\":\"Hello\",\"ts\":1,\"puid\":\"p\"},"
            + "{\"wid\":\"w2\",\"text\":\"Hi\",\"ts\":2,\"puid\":\"q\"}],"
            + "\"cards\":["
            + "{\"wid\":\"c1\",\"type\":\"poll\",\"content\":{\"question\":\"Tea?\",\"options\":[{\"id\":\"a\",\"option_text\":\"Yes\",\"current_vote_count\":0}]}},"
            + "{\"wid\":\"c2\",\"type\":\"story\",\"feed\":{\"feed_id\":\"st1\",\"name\":\"Night\",\"type\":\"story\"}},"
            + "{\"wid\":\"c3\",\"type\":\"settings\",\"settings_field_name\":\"gender\",\"title\":\"You are\",\"color\":\"purple\"},"
            + "{\"wid\":\"c4\",\"type\":\"poll_ad\",\"content\":{\"question\":\"Ad?\",\"options\":[{\"id\":\"x\",\"option_text\":\"Ok\",\"current_vote_count\":2}]}},"
            + "{\"wid\":\"c5\",\"type\":\"banner_ad\"},"
            + "{\"wid\":\"c6\",\"type\":\"no_such_card\"}],\"scroll_id\":\"end_of_feed\"}";

    private final Map<String, Bundle> events = new HashMap<>();
    /**
     * Same recording rule as the chat tests: a missing bundle becomes an empty one, so every
     * recorded name maps to a bundle.
     */
    private final Subscriber recorder = (name, value, bundle) -> events.put(name, bundle == null ? new Bundle() : bundle);

    @BeforeClass
    public static void startServers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void aPageWithCardsBecomesItsCellsAndEachCardActs() throws Exception {
        signIn();
        // Set before parsing and binding, since the expected cell types include both ad cards.
        WhisperPreferences.setAdsEnabled(true);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        WFeed feed = new WFeed(W.WType.WPopular);
        Bundle response = new Bundle();
        response.putString("response_body", PAGE);
        // Yields seven items: the two whispers and the five known cards, with the unknown card
        // dropped.
        ArrayList<W> posts = feed.parseResponse(response);
        List<WCell.WCellType> types = new ArrayList<>();
        // The cell type is decided from both the item and its feed.
        for (W w : posts) types.add(WCell.getCellType(w, feed));
        // an unknown card type is left out
        assertEquals(List.of(WCell.WCellType.TYPE_REGULAR, WCell.WCellType.TYPE_REGULAR, WCell.WCellType.TYPE_POLLCARD, WCell.WCellType.TYPE_STORYCARD,
                WCell.WCellType.TYPE_GENDERCARD, WCell.WCellType.TYPE_POLLCARD_AD, WCell.WCellType.TYPE_FEED_BANNER_AD_CARD), types);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // The adapter's row count differs from the item count: seven items give 6 rows, because
        // the two whispers share one row.
        WRecyclerViewAdapter adapter = new WRecyclerViewAdapter(posts, feed, null);
        Map<Class<?>, WCell> cells = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of its own view type and is bound at once, so
            // every kind of cell exists in a view tree to be tapped.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder((WRecyclerViewAdapter.CellViewHolder) holder, i);
            collectCells(holder.itemView, cells);
        }
        // The removal event's name ends with this feed's cache key, so only removals aimed at this
        // feed are caught.
        for (String e : new String[]{"swap_browser_fragment", "add_story_fragment", "feed_whisper_removed" + feed.getCacheKey()}) {
            EventBus.subscribe(e, recorder);
        }

        // two whispers share a row, each card has its own
        assertEquals(6 + 1, adapter.getItemCount());
        // the whisper cell opens the browser at its whisper
        cells.get(WWhisperCell.class).performClick();
        // The browser receives the tapped whisper under BrowserFragment.FROM_FEED_KEY; the first
        // whisper cell found holds w1.
        assertEquals("w1", ((W) events.get("swap_browser_fragment").getParcelable(sh.whisper.fragments.BrowserFragment.FROM_FEED_KEY)).wid);

        // the story card opens its story
        findFirst(cells.get(WStoryCard.class), StoryTitleView.class).performClick();
        // The story opens as a WFeed whose feed id is st1, from the card's feed object.
        assertEquals("st1", ((WFeed) events.get("add_story_fragment").getParcelable("wfeed_key")).getFeedId());

        // the poll ad card takes a vote like the poll card
        WPollAdCard pollAd = (WPollAdCard) cells.get(WPollAdCard.class);
        // The first option in the card, the one with id x.
        WPollOption option = findFirst(pollAd, WPollOption.class);
        option.performClick();
        assertTrue(option.isVoted());
        // The id of the chosen option is kept in the card's whisper as extraString.
        assertEquals("x", pollAd.whisper.extraString);

        // the banner card shows the ads SDK's preloaded medium rectangle, or folds away when there is none
        WCell banner = cells.get(BannerAdCard.class);
        // Accepts either outcome, because whether the SDK has a medium rectangle preloaded is
        // outside the test's control.
        assertTrue(banner.getVisibility() == View.GONE
                || findFirst(banner, ai.brireno.medialabads2.banners.BrireNoAdView.class) != null);

        // the gender card saves the choice once the server took it
        WGenderCardCell gender = (WGenderCardCell) cells.get(WGenderCardCell.class);
        List<WButton> buttons = new ArrayList<>();
        // Buttons are gathered in view order; the second one is expected to lead to FEMALE.
        collect(gender, WButton.class, buttons);
        buttons.get(1).performClick();
        // The preference changes only after the server has answered, so it is polled rather than
        // read at once.
        assertTrue(LocalServers.await(() -> "FEMALE".equalsIgnoreCase(WhisperPreferences.getProfileMyGender())));

        // a generic card's X dismisses it: hidden, and the feed is told to drop it
        gender.exitIcon.performClick();
        assertEquals(View.GONE, gender.getVisibility());
        // The removal event carries the dismissed card's whisper, c3, so the feed can drop that
        // item.
        assertEquals("c3", ((W) events.get("feed_whisper_removed" + feed.getCacheKey()).getParcelable("w")).wid);
        // Static EventBus: the recorder is removed so it catches nothing in later tests.
        EventBus.unsubscribeFromAll(recorder);
    }

    @Test
    public void aSuggestionLeavesTheFirstRowShownAndTheCreateCardNeedsNoFeed() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WFeed feed = new WFeed(W.WType.WPopular);
        Bundle response = new Bundle();
        response.putString("response_body", PAGE);
        WRecyclerViewAdapter adapter = new WRecyclerViewAdapter(feed.parseResponse(response), feed, null);
        // Keeps the first row's view type to compare after a suggestion is loaded.
        int firstRow = adapter.getItemViewType(0);

        // a suggestion of another kind leaves the first row's whispers shown
        adapter.loadFromJson(new org.json.JSONObject().put("type", "feed_join"));
        assertEquals(firstRow, adapter.getItemViewType(0));

        // a create suggestion that came without its feed still makes its card
        adapter.loadFromJson(new org.json.JSONObject().put("type", "feed_create"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Position 0 now creates a RelatedFeedCreateTribeCard, so the create suggestion was put at
        // the top, even with no feed in its JSON.
        assertTrue(adapter.createViewHolder(list, adapter.getItemViewType(0)).itemView instanceof RelatedFeedCreateTribeCard);
    }

    @Test
    public void theSecretWhisperCardOpensTheCreateScreenTaggedWithItsGroup() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EventBus.subscribe("add_whisper_create_fragment", recorder);
        // Built with a null second argument; the send button still publishes the create event.
        SecretWhisperCard card = new SecretWhisperCard(activity, null);
        card.findViewById(sh.whisper.R.id.send_button).performClick();
        // Unsubscribed before asserting, so a failed assertion leaves no subscriber behind.
        EventBus.unsubscribeFromAll(recorder);
        Bundle args = events.get("add_whisper_create_fragment");
        assertNotNull(args);
        assertEquals("secret_whisper", args.getString("source_feed_id"));
    }

    @Test
    public void theJoinGroupCardJoinsOnTheServerAndOpensTheGroup() throws Exception {
        // Called again for the returned handle, which the @BeforeClass call does not keep; it is
        // needed to seed a group.
        stubs.servers.whisper.WhisperServers servers = LocalServers.start();
        signIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String groupId = servers.api.seedGroup("Early birds", "up at five");
        // as the featured list has it from the server
        WFeed group = new WFeed(W.WType.WPoi, new org.json.JSONObject().put("feed_id", groupId).put("name", "Early birds"));
        JoinGroupCardView card = new JoinGroupCardView(activity, JoinGroupCardView.MODE_FEATURED);
        activity.setContentView(card);
        card.bindFeed(group, null, true, 0);

        View join = card.findViewById(sh.whisper.R.id.join_button);
        join.performClick();
        // The join button is expected to end up selected and visible only after the server's
        // reply, so it is polled.
        assertTrue(LocalServers.await(() -> join.isSelected() && join.getVisibility() == View.VISIBLE));
        assertTrue(group.isSubscribed());

        EventBus.subscribe("add_qr_feed_fragment", recorder);
        card.performClick();
        EventBus.unsubscribeFromAll(recorder);
        // A tap on the card body opens the group as a WFeed under wfeed_key.
        assertEquals(groupId, ((WFeed) events.get("add_qr_feed_fragment").getParcelable("wfeed_key")).getFeedId());
    }

    /**
     * Points the app at the stand-ins and signs in. The auth SDK writes the uid the app sends only when it
     * creates the user, once per JVM, while each test has a new app: the uid goes into this app's
     * preferences here.
     */
    static void signIn() throws Exception {
        // pointAppAndSignIn returns the uid, which is stored so the app's requests carry it.
        WhisperPreferences.setUid(LocalServers.pointAppAndSignIn(RuntimeEnvironment.getApplication()));
    }

    /**
     * Depth-first walk that keeps the first WCell met of each concrete class. It also walks into a
     * cell's children, so cells nested inside other cells are found too.
     */
    static void collectCells(View v, Map<Class<?>, WCell> out) {
        if (v instanceof WCell) out.putIfAbsent(v.getClass(), (WCell) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectCells(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Pre-order walk: a matching view is added before any of its descendants, so parents come
     * first in the list.
     */
    static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /**
     * Returns the first match in collect's pre-order, or null when the tree has none.
     */
    static <T> T findFirst(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(v, type, found);
        return found.isEmpty() ? null : found.get(0);
    }
}
