package sh.whisper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.remote.WhisperAddManager;
import sh.whisper.ui.WFeedListCell;

/** The create, group edit, invite, story, web, chat, feedback and profile screens, opened as their users open them. */
public class CreateAndGroupEditScreensTest extends ScreensTest {

    @Test
    public void createButtonPostsTextOverASearchedBackground() throws Exception {
        String background = postEarlier("Sunset over the pier");

        s.open("add_whisper_create_fragment", new Bundle());
        WhisperCreateFragment create = (WhisperCreateFragment) s.top();
        View page = create.getView();
        Screens.views(page, EditText.class, View::isShown).get(0).setText("Nobody knows I sing");
        s.idle();
        s.click(page.findViewById(R.id.button_next));
        s.click(page.findViewById(R.id.search_button));
        EditText search = page.findViewById(R.id.edit_text_search);
        search.setText("sunset");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(s.await(() -> page.findViewWithTag(background) != null));
        s.click(page.findViewById(R.id.button_next));
        assertTrue(s.await(() -> Screens.servers.api.widOf("Nobody knows I sing") != null));
        assertEquals(background, stored("whispers", Screens.servers.api.widOf("Nobody knows I sing")).get("url").getAsString());
    }

    @Test
    public void groupIsCreatedWithAHeaderImageEditedAndInvitedTo() throws Exception {
        String image = postEarlier("Owls at midnight");
        Bundle cell = new Bundle();
        cell.putString("create_source", "tribes");
        FeedCreateFragment create = (FeedCreateFragment) s.open("add_feed_create_fragment", cell);
        View page = create.getView();
        ((EditText) page.findViewById(R.id.feed_header_title)).setText("Lantern makers");
        s.click(page.findViewById(R.id.button_create));
        assertTrue(s.await(() -> page.findViewById(R.id.button_create).isShown()
                && create.getString(R.string.create_button).contentEquals(((TextView) page.findViewById(R.id.button_create)).getText())));
        s.click(page.findViewById(R.id.button_create));
        assertTrue(s.await(() -> s.top() instanceof QrFeedFragment));
        JsonObject group = stored("groups", ((WFeed) s.top().getArguments().getParcelable("wfeed_key")).getFeedKey());
        assertEquals("Lantern makers", group.get("name").getAsString());
        assertEquals(image, group.get("image_url").getAsString());

        Bundle edit = new Bundle();
        edit.putParcelable("feed", (WFeed) s.top().getArguments().getParcelable("wfeed_key"));
        edit.putString("edit_source", "description");
        View editPage = s.open("add_feed_create_fragment", edit).getView();
        ((EditText) editPage.findViewById(R.id.feed_header_description)).setText("We stay up");
        s.click(editPage.findViewById(R.id.button_create));
        assertTrue(s.await(() -> "We stay up".equals(group.get("description").getAsString())));

        // the whisper popup's invite: the user's own groups, one picked
        String wid = Screens.servers.api.seedWhisper("ivy", "Ivy", "I make lanterns", null);
        Bundle invite = new Bundle();
        invite.putString("wid", wid);
        View invitePage = s.open("add_invite_to_group_fragment", invite).getView();
        assertTrue(s.await(() -> !Screens.views(invitePage, WFeedListCell.class, View::isShown).isEmpty()));
        s.click(Screens.views(invitePage, WFeedListCell.class, View::isShown).get(0));
        s.click(invitePage.findViewById(R.id.done_button));
        Map<?, ?> invited = table("invitedByUid");
        assertTrue(s.await(() -> String.valueOf(invited.get("ivy")).contains(group.get("feed_id").getAsString())));
    }

    @Test
    public void schoolSearchJoinsTheSchoolAndOpensItsPage() throws Exception {
        String school = Screens.servers.api.seedGroup("Lincoln High", "go lynx");
        stored("groups", school).addProperty("type", "school");
        View page = s.open("add_school_search_fragment", null).getView();
        EditText search = page.findViewById(R.id.edit_text_search);
        search.setText("Lincoln"); // typing searches from three letters
        ListView results = page.findViewById(R.id.list_view_search_results);
        assertTrue(s.await(() -> results.getAdapter().getCount() > 0));
        results.performItemClick(null, 0, 0);
        s.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(s.await(() -> Screens.servers.api.isMember(school, Screens.uid)));
        assertTrue(s.await(() -> s.top() instanceof QrFeedFragment));
    }

    /** A whisper posted earlier by the app: the servers' image searches find the images already posted. */
    private String postEarlier(String text) throws Exception {
        W earlier = new W();
        earlier.text = text;
        WhisperAddManager.getInstance().createWhisper(earlier, (id, success, data) -> { });
        assertTrue(s.await(() -> Screens.servers.api.widOf(text) != null));
        return Screens.servers.api.baseUrl() + "/img/" + Screens.servers.api.widOf(text);
    }

    private static JsonObject stored(String table, String id) throws Exception {
        return (JsonObject) table(table).get(id);
    }

    private static Map<?, ?> table(String name) throws Exception {
        Field f = Screens.servers.api.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Map<?, ?>) f.get(Screens.servers.api);
    }
}
