/*
 * Covers two chat UI flows. The first builds WChatFooter after clearing its static GIF cache and
 * waits for the one default result. It then opens the tray, types a term, and waits for the
 * adapter to hold that search's two results. The second drives InAppNotificationView through the
 * PIN rules. With the session validated, a tap publishes add_message_fragment at once. With a PIN
 * set, enabled and not yet entered, it publishes showpin and holds the chat until pin_complete.
 * Last, it has the full main activity show its own banner, and a tap leaves WMessageFragment on
 * top of the navigator.
 */
package sh.whisper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import sh.whisper.FragmentNavigator;
import sh.whisper.LocalWhisper;
import sh.whisper.R;
import sh.whisper.WMainActivity;
import sh.whisper.data.Conversation;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.fragments.WMessageFragment;
import sh.whisper.remote.LocalServers;

/** The chat footer's GIF search and the in-app banner of an arriving chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class ChatViewsTest {
    private final Map<String, Bundle> events = new HashMap<>();
    /**
     * Null bundles are stored as empty ones, so a later get returns a bundle even for an event
     * published without one.
     */
    private final Subscriber recorder = (name, value, bundle) -> events.put(name, bundle == null ? new Bundle() : bundle);

    @BeforeClass
    public static void startServers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void theGifTrayShowsTheDefaultGifsThenWhatTheUserSearches() throws Exception {
        FeedCardsTest.signIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Clears the static default list so the footer fetches it again from the local server
        // instead of reusing one from an earlier test.
        WChatFooter.sDefaultGiphyDrawerMetaList = null;
        WChatFooter footer = new WChatFooter(activity);
        activity.setContentView(footer);
        // the default term ("love") is fetched as the footer starts
        assertTrue(LocalServers.await(() -> footer.mGifAdapter.mGifs.size() == 1));

        footer.mGifChooserButton.performClick();
        assertEquals(View.VISIBLE, footer.mGifAndStickerTray.getVisibility());
        // No button is pressed after typing: setting the text alone must start the search, which
        // yields two results.
        footer.mSendText.setText("funny");
        assertTrue(LocalServers.await(() -> footer.mGifAdapter.mGifs.size() == 2));
    }

    @Test
    public void theBannerOfAnArrivingChatOpensItAfterThePinWhereOneIsSet() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        InAppNotificationView banner = new InAppNotificationView(activity);
        activity.setContentView(banner);
        Conversation c = new Conversation();
        c.groupToken = "g1";
        EventBus.subscribe("showpin", recorder);
        EventBus.subscribe("add_message_fragment", recorder);

        // the session already through the PIN: a tap opens the chat
        Pin.setValidated(true);
        // Showing a conversation makes the banner visible, and a tap on it acts on that
        // conversation.
        banner.showConversation(c);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // remove, not get, so the null check further down sees only what the second tap publishes.
        assertEquals("g1", ((Conversation) events.remove("add_message_fragment").getParcelable("c")).groupToken);

        // a PIN in force and not yet entered: the chat opens once it is
        WhisperPreferences.setPinExists(true);
        // A PIN must both exist and be enabled for the tap to be held back.
        WhisperPreferences.setPinEnabled(true);
        Pin.setValidated(false);
        banner.showConversation(c);
        banner.performClick();
        assertTrue(events.containsKey("showpin"));
        assertNull(events.get("add_message_fragment"));
        // Once pin_complete is published, the held tap goes on to publish add_message_fragment for
        // the same conversation.
        EventBus.publishEvent("pin_complete");
        assertEquals("g1", ((Conversation) events.get("add_message_fragment").getParcelable("c")).groupToken);
        EventBus.unsubscribeFromAll(recorder);

        // no PIN ever set, the start's home feed showing: the start's banner opens the chat
        WhisperPreferences.setPinExists(false);
        Pin.setValidated(false);
        // The main activity needs the signed-in app pointed at the local servers before it is
        // built.
        LocalServers.pointAppAndSignIn(RuntimeEnvironment.getApplication());
        ActivityController<WMainActivity> start = Robolectric.buildActivity(WMainActivity.class).setup();
        Bundle arrived = new Bundle();
        arrived.putParcelable("conversation", c);
        // The conversation travels under the key "conversation" in the bundle of
        // show_in_app_message_notification.
        EventBus.dispatchEvent("show_in_app_message_notification", null, arrived);
        ((ViewGroup) start.get().findViewById(R.id.main_container).getParent()).getChildAt(1).performClick();
        // Idling the main looper lets the work queued by the tap run before the navigator's top
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FragmentNavigator.getInstance().getTopFragment() instanceof WMessageFragment);
        start.close();
    }
}
