/*
 * Feeds FCM data messages straight into FirebaseService.onMessageReceived and reads the results
 * from Robolectric's notification manager shadow, checking which id and channel each push type
 * lands on. The push helper builds a message from alternating key and value arguments. The last
 * test follows the older route: an ordered broadcast reaches the GCM receiver, which only starts
 * GCMIntentService. The test then takes the recorded service intent and runs the service by hand
 * to get the notification.
 */
package sh.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import sh.whisper.data.WhisperPreferences;

/** Pushes become notifications on the channel of their type. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    private static RemoteMessage push(String... pairs) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@gcm.googleapis.com");
        // Arguments are read two at a time, as key then value. An odd count throws on the missing
        // value.
        for (int i = 0; i < pairs.length; i += 2) b.addData(pairs[i], pairs[i + 1]);
        return b.build();
    }

    @Test
    public void eachPushTypeNotifiesOnItsChannelAndNoopNotifiesNothing() {
        FirebaseService service = Robolectric.setupService(FirebaseService.class);
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        service.onMessageReceived(push("push_type", "feed_unlock", "feed_id", "g1", "message", "Your group is open"));
        Notification unlocked = notifications.getNotification(FirebaseService.FEED_UNLOCK_NOTIFICATION_ID);
        assertNotNull(unlocked);
        assertEquals("feed_unlock", unlocked.getChannelId());

        // The notification count stays at one, so a noop push posts nothing.
        service.onMessageReceived(push("push_type", "noop"));
        assertEquals(1, notifications.size());

        // a type the app doesn't know, with a deep link, goes on the channel for such pushes
        service.onMessageReceived(push("push_type", "promo_spring", "deep_link", "whisperapp://open?tab=1",
                "notification_id", "77", "message", "Spring is here"));
        // The id comes from the push's own notification_id field, 77, not from a fixed constant.
        assertEquals("unknown", notifications.getNotification(77).getChannelId());

        // A push with no push_type but with a receiver_id is treated as a chat message. Only the
        // chat id is posted, not the reply id.
        service.onMessageReceived(push("receiver_id", "gt-1", "message", "hi"));
        Notification chat = notifications.getNotification(FirebaseService.CHAT_NOTIFICATION_ID);
        assertNotNull(chat);
        assertEquals("Messaging", chat.getChannelId());
        assertNull(notifications.getNotification(FirebaseService.REPLY_NOTIFICATION_ID));
    }

    @Test
    public void aRefreshedTokenIsStored() {
        Robolectric.setupService(FirebaseService.class).onNewToken("fcm-token-2");
        // The token is read back through WhisperPreferences, so onNewToken has stored it before
        // returning.
        assertEquals("fcm-token-2", WhisperPreferences.getFcmPushToken());
    }

    /** The older push path: the GCM receiver hands the push to GCMIntentService, which notifies. */
    @Test
    @Config(application = LocalWhisper.class)
    public void anOlderGcmPushGoesThroughItsReceiverAndServiceToTheActivityTab() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("push_type", "significant_feeds_batch").putExtra("message", "Your groups are busy"), null);
        // Delivers the broadcast to the registered receiver. Robolectric records the service the
        // receiver starts but does not run it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handedOn = shadowOf(app).getNextStartedService();
        // Calling create and then handleIntent runs the service's work synchronously on the test
        // thread.
        Robolectric.buildIntentService(GCMIntentService.class, handedOn).create().handleIntent();

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GCMIntentService.SIGNIFICANT_FEEDS_NOTIFICATION_ID);
        assertEquals("Your groups are busy", n.extras.getString(Notification.EXTRA_TEXT));
        // The tap target carries tab 3 as an int extra; -1 would come back only if the extra were
        // absent.
        assertEquals(3, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("tab", -1));
    }
}
