/*
 * Tests the chat tab's inbox by seeding chats on the test servers, opening the tab and acting on
 * its rows. chatWith seeds a whisper, a conversation about it and one message from the partner,
 * and returns the conversation's id for server checks. row finds a shown text and climbs its
 * parents to the InboxRowView that holds it, while inboxView limits id lookups to views inside the
 * inbox container, because another tab reuses the same ids. openInbox turns the PIN off, waits for
 * stored chats, selects tab 2 and waits for each given message's row.
 */
package sh.whisper.fragments;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.ui.InboxRowView;

/** The chat tab's inbox: search, bulk delete and starting a new chat. */
public class InboxScreensTest extends ScreensTest {

    /** A chat with a message from the partner; returns its group token. */
    private String chatWith(String partner, String message) {
        // The partner string serves as both of the first two seed arguments, and the whisper text
        // names the partner so each seed is distinct.
        String wid = Screens.servers.api.seedWhisper(partner, partner, "Chat with " + partner, null);
        String gt = Screens.servers.api.conversationWith(Screens.uid, wid);
        Screens.servers.messaging.send(partner, gt, message);
        return gt;
    }

    /** The shown inbox row whose last message holds the text, or null. */
    private InboxRowView row(String text) {
        // Walks up from each matching text to its enclosing InboxRowView; the first text that has
        // one wins, and null means no shown row holds the text.
        for (TextView t : s.views(TextView.class, t -> t.isShown() && t.getText().toString().contains(text))) {
            for (View v = t; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v instanceof InboxRowView) return (InboxRowView) v;
            }
        }
        return null;
    }

    /** The shown view of the inbox page (the Discover tab has a search bar with the same id). */
    private View inboxView(int id) {
        // Takes the first match; get(0) throws when no shown view inside the inbox has the id.
        return s.views(View.class, v -> v.getId() == id && v.isShown() && inInbox(v)).get(0);
    }

    private static boolean inInbox(View v) {
        // Climbs ancestors until the inbox container is found or the view tree ends.
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getId() == R.id.winbox_message_container) return true;
        }
        return false;
    }

    private void openInbox(String... messages) throws Exception {
        WhisperPreferences.setPinEnabled(false);
        s.awaitChatsStored();
        s.navigator.getHomeFragment().selectTab(2);
        s.idle();
        // Waits for each given message's row; with no arguments the inbox is only opened.
        for (String m : messages) assertTrue(s.await(() -> row(m) != null));
    }

    @Test
    public void searchFiltersTheChatsFromThreeLettersAndClosingItBringsThemBack() throws Exception {
        chatWith("sam", "Let's meet");
        chatWith("tea", "Lemon cake");
        openInbox("Let's meet", "Lemon cake");
        s.click(s.text(s.root().getContext().getString(R.string.inbox_search_title)));
        EditText search = (EditText) inboxView(R.id.search_nav_edit_text);

        // the header's tap shows no chats until the user types three letters; quotes are text
        search.setText("Le");
        // A fixed settle is used because the assertion checks for absence, which waiting cannot
        // confirm.
        s.settle(500);
        assertTrue(row("Let's meet") == null && row("Lemon cake") == null);
        // "let's" in lower case finds "Let's meet" but not "Lemon cake", so matching ignores case
        // and takes the apostrophe as plain text.
        search.setText("let's");
        assertTrue(s.await(() -> row("Let's meet") != null && row("Lemon cake") == null));

        s.click(inboxView(R.id.search_nav_back_button));
        assertTrue(s.await(() -> row("Let's meet") != null && row("Lemon cake") != null));
    }

    @Test
    public void bulkDeleteRemovesTheChosenChatsOnly() throws Exception {
        String gone = chatWith("pia", "Delete me");
        String kept = chatWith("quin", "Keep me");
        openInbox("Delete me", "Keep me");

        // The long click starts bulk edit, and performLongClick returns true only if a listener
        // handled it; the click that follows selects the row.
        assertTrue(row("Delete me").performLongClick());
        s.idle();
        s.click(row("Delete me"));
        s.click(inboxView(R.id.bulk_edit_delete_button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The server delete is awaited first, then the screen, which must drop one row and keep
        // the other.
        assertTrue(s.await(() -> Screens.servers.api.deletedFor(gone, Screens.uid)));
        assertTrue(s.await(() -> row("Delete me") == null && row("Keep me") != null));
        assertTrue(!Screens.servers.api.deletedFor(kept, Screens.uid));
    }

    @Test
    public void newChatFromTheEmptyInboxOpensAChatAboutASuggestedWhisper() throws Exception {
        String wid = Screens.servers.api.seedWhisper("rio", "Rio", "Chat about surfing", null);
        openInbox();
        // With no chats, the inbox offers the new chat button that is clicked next.
        assertTrue(s.await(() -> s.text(s.root().getContext().getString(R.string.new_chat_button)) != null));
        s.click(s.text(s.root().getContext().getString(R.string.new_chat_button)));
        assertTrue(s.top() instanceof StartNewChatFragment);

        // the centred card, the newest whisper, once its picture is in
        View page = s.top().getView();
        // A card is matched by its image view carrying the seeded whisper as its tag, so only the
        // card for that whisper counts.
        java.util.function.Predicate<View> card = v -> v.getId() == R.id.chat_suggest_image
                && v.getTag() instanceof W && wid.equals(((W) v.getTag()).wid);
        assertTrue(s.await(() -> !Screens.views(page, View.class, card).isEmpty()));
        s.click(Screens.views(page, View.class, card).get(0));
        assertTrue(s.top() instanceof WMessageFragment);
        // The opened chat's "w" argument must be the whisper from the clicked card.
        assertTrue(wid.equals(((W) s.top().getArguments().getParcelable("w")).wid));
    }

    @Test
    public void newChatSuggestionsPastTheFirstPageAreTheNextWhispers() throws Exception {
        // Twenty-one whispers give a first page of twenty plus one more, so position 20 can only
        // come from the next page.
        for (int i = 0; i < 21; i++) Screens.servers.api.seedWhisper("vic" + i, "Vic", "Suggestion " + i, null);
        openInbox();
        assertTrue(s.await(() -> s.text(s.root().getContext().getString(R.string.new_chat_button)) != null));
        s.click(s.text(s.root().getContext().getString(R.string.new_chat_button)));
        androidx.viewpager.widget.ViewPager pager = s.top().getView().findViewById(R.id.pager);
        // the card at a position, once its picture is in
        java.util.function.IntFunction<W> card = i -> {
            // Pager pages are found by their position tag; a page not yet created gives null.
            View v = pager.findViewWithTag(i);
            return v == null ? null : (W) v.findViewById(R.id.chat_suggest_image).getTag();
        };
        assertTrue(s.await(() -> card.apply(0) != null));
        String first = card.apply(0).wid;
        // near the end of the first 20 the next page comes, after them
        pager.setCurrentItem(19, false);
        // A count above 20 shows that the next page was appended to the adapter.
        assertTrue(s.await(() -> pager.getAdapter().getCount() > 20));
        pager.setCurrentItem(20, false);
        assertTrue(s.await(() -> card.apply(20) != null));
        // The card at position 20 must hold a whisper other than the first card's.
        assertNotEquals(first, card.apply(20).wid);
    }

    @Test
    public void cancelledBulkEditLeavesNothingSelected() throws Exception {
        String gt = chatWith("uma", "Not this one");
        openInbox("Not this one");
        assertTrue(row("Not this one").performLongClick());
        s.idle();
        s.click(row("Not this one"));
        // Tapping the header text leaves bulk edit; the row must then be unselected when bulk edit
        // starts again.
        s.click(inboxView(R.id.bulk_edit_header_text));

        assertTrue(row("Not this one").performLongClick());
        s.idle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // With nothing selected, delete must show no confirmation dialog, so the dialog count
        // stays the same.
        s.click(inboxView(R.id.bulk_edit_delete_button));
        s.settle(500);
        assertTrue(ShadowDialog.getShownDialogs().size() == dialogs);
        // The chat must still show and must not be deleted on the server.
        assertTrue(row("Not this one") != null && !Screens.servers.api.deletedFor(gt, Screens.uid));
    }

    @Test
    public void failedSuggestionsShowTheRetryViewAndATapLoadsThem() throws Exception {
        // Two failures: the first load and the first retry both get 500, and the second retry
        // succeeds.
        Screens.servers.api.failNext("/messaging/recommended_whispers", 500, 2);
        openInbox();
        s.click(s.text(s.root().getContext().getString(R.string.new_chat_button)));
        View retry = s.top().getView().findViewById(R.id.new_chat_empty_view);
        assertTrue(s.await(retry::isShown));

        // the user's retry that fails again says so; the next one shows the suggestions
        s.click(retry);
        // The failed retry must show the oops toast.
        assertTrue(s.await(() -> s.root().getContext().getString(R.string.oops_try_again).equals(ShadowToast.getTextOfLatestToast())));
        s.click(retry);
        // The successful retry must hide the retry view and show at least one suggestion image.
        assertTrue(s.await(() -> !retry.isShown() && !s.views(View.class, v -> v.getId() == R.id.chat_suggest_image && v.isShown()).isEmpty()));
    }
}
