/*
 * Checks WNotificationHandler, which turns an opened notification's Intent into EventBus events,
 * including the PIN check before the activity and chat tabs. Every test records the events it
 * cares about through one Subscriber into opened, so the asserts compare the exact order of
 * screens asked for. The first two tests call the handler directly. The last starts WMainActivity,
 * delivers notifications built by FirebaseService as taps, and checks which tab or whisper ends up
 * on top.
 */
package sh.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.data.Conversation;
import sh.whisper.data.WCore;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.fragments.BrowserFragment;
import sh.whisper.remote.LocalServers;
import sh.whisper.ui.Pin;

/** The router of opened notifications: tabs, and the PIN in front of the activity and chat tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class WNotificationHandlerTest {
    /**
     * Filled in publish order by recorder. It is cleared by hand within a test and is fresh for
     * each test, since JUnit creates a new instance per test.
     */
    private final List<String> opened = new ArrayList<>();
    /**
     * Records the event name, then :tabNum when the bundle has a tabNum, then :groupToken when the
     * bundle holds a Conversation under c, giving for example default_sliding_tabs_setup:3.
     */
    private final Subscriber recorder = (name, value, bundle) ->
            opened.add(name + (bundle != null && bundle.containsKey("tabNum") ? ":" + bundle.getInt("tabNum") : "")
                    + (bundle != null && bundle.get("c") instanceof Conversation ? ":" + ((Conversation) bundle.get("c")).groupToken : ""));

    @Before
    public void listen() {
        // Only these three events are recorded; other events published during a test leave opened
        // unchanged.
        EventBus.subscribe("default_sliding_tabs_setup", recorder);
        EventBus.subscribe("showpin", recorder);
        EventBus.subscribe("add_message_fragment", recorder);
    }

    @After
    public void stop() {
        // Unsubscribed so later tests' events do not reach this instance. The PIN flags are reset
        // for the next test.
        EventBus.unsubscribeFromAll(recorder);
        Pin.setValidated(false);
        WhisperPreferences.setPinExists(false);
    }

    private static Intent tab(int tab) {
        // Builds a bare Intent whose only extra is OPEN_TO_TAB, which isNotification accepts.
        return new Intent().putExtra(WNotificationHandler.OPEN_TO_TAB, tab);
    }

    @Test
    public void tabPushOpensTheTabAndThePinGuardsTheActivityTab() {
        WNotificationHandler handler = new WNotificationHandler();
        assertTrue(handler.isNotification(tab(1)));
        assertFalse(handler.isNotification(new Intent()));

        // With no PIN set, the tab opens at once.
        handler.handleNotification(tab(1));
        assertEquals(List.of("default_sliding_tabs_setup:1"), opened);

        opened.clear();
        WhisperPreferences.setPinExists(true);
        WhisperPreferences.setPinEnabled(true);
        // With a PIN both present and enabled, tab 3 asks for the PIN and opens nothing yet.
        handler.handleNotification(tab(3));
        assertEquals(List.of("showpin"), opened);

        Pin.setValidated(true);
        // The pending tab opens only after the PIN is validated and pin_complete is published, so
        // it lands after showpin.
        EventBus.publish("pin_complete");
        assertEquals(List.of("showpin", "default_sliding_tabs_setup:3"), opened);
    }

    @Test
    public void aChatPushCountsTheUnreadMessagesAndItsTapOpensTheChatOnlyPastThePin() {
        Application app = RuntimeEnvironment.getApplication();
        Conversation chat = new Conversation();
        chat.groupToken = "gt-9";
        chat.whisperId = "w9";
        chat.unreadCount = 2;
        // Stored so the chat push can find this conversation by its group token and read the
        // unread count of 2.
        WCore.addC(app, chat);

        FirebaseService service = Robolectric.setupService(FirebaseService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com").addData("receiver_id", "gt-9").build());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(FirebaseService.CHAT_NOTIFICATION_ID);
        // The text is built from the stored unread count, since the push itself carries no
        // message.
        assertEquals("2 new messages", n.extras.getString(Notification.EXTRA_TEXT));

        WhisperPreferences.setPinExists(true);
        WhisperPreferences.setPinEnabled(true);
        // The content intent is unwrapped to the Intent it would start and handed straight to the
        // handler.
        new WNotificationHandler().handleNotification(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(List.of("showpin"), opened);
        Pin.setValidated(true);
        EventBus.publish("pin_complete");
        // The chat opens past the PIN, carrying the conversation whose group token the push named.
        assertEquals(List.of("showpin", "add_message_fragment:gt-9"), opened);
    }

    private static RemoteMessage push(String type, String wid) {
        return new RemoteMessage.Builder("s@gcm.googleapis.com").addData("push_type", type).addData("wid", wid).build();
    }

    /** A tapped push without a whisper opens its own target, the activity tab; one with a whisper opens the whisper. */
    @Test
    public void aTappedActivityPushOpensTheActivityTabAndOneWithAWhisperTheWhisper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServers.pointAppAndSignIn(app);
        ActivityController<WMainActivity> controller =
                Robolectric.buildActivity(WMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            FirebaseService service = Robolectric.setupService(FirebaseService.class);
            // A null wid gives a push with no whisper to open.
            service.onMessageReceived(push("reply", null));
            service.onMessageReceived(push("heart", null)); // from the second on, an activity push opens the activity tab
            // Reads the notification under REPLY_NOTIFICATION_ID after both pushes and delivers
            // its tap to the running activity.
            controller.newIntent(shadowOf(shadowOf(notifications).getNotification(FirebaseService.REPLY_NOTIFICATION_ID)
                    .contentIntent).getSavedIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // Tab 3 is the activity tab.
            assertEquals(3, FragmentNavigator.getInstance().getHomeFragment().getCurrentTab());

            // LocalServers.start returns the server set, used here to look up a real whisper id by
            // its text.
            service.onMessageReceived(push("reply", LocalServers.start().api.widOf("Coffee first")));
            controller.newIntent(shadowOf(shadowOf(notifications).getNotification(FirebaseService.REPLY_NOTIFICATION_ID)
                    .contentIntent).getSavedIntent());
            // A push that names a whisper opens it in a BrowserFragment once its data has loaded.
            assertTrue(LocalServers.await(() -> FragmentNavigator.getInstance().getTopFragment() instanceof BrowserFragment));
        } finally {
            controller.close();
        }
    }
}
