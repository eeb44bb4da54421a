/*
 * Starts the real main activity signed in to the local servers and finds the chat tab's
 * MessagesBadgeView inside the parent of the third bottom-bar tab. It inserts a conversation with
 * three unread messages through the content resolver and publishes received_new_message, after
 * which the badge shows 3. Tapping the tab then moves the pager to page index 2. The main looper
 * is idled after each step so queued work runs before the checks.
 */
package sh.whisper.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sh.whisper.LocalWhisper;
import sh.whisper.R;
import sh.whisper.WMainActivity;
import sh.whisper.data.Conversation;
import sh.whisper.event.EventBus;
import sh.whisper.remote.LocalServers;

/** The home screen's bottom tabs as the start shows them: the chat tab's badge of unread messages, and tab taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class HomeTabsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void theChatTabCountsUnreadMessagesAndATapOpensItsPage() throws Exception {
        LocalServers.pointAppAndSignIn(RuntimeEnvironment.getApplication());
        // try-with-resources closes the controller, so the activity is torn down even when an
        // assertion fails.
        try (ActivityController<WMainActivity> controller = Robolectric.buildActivity(WMainActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView();
            // The tab that takes taps is the parent of third_bottom_bar_tab, and the badge is
            // looked for inside it.
            ViewGroup chatTab = (ViewGroup) root.findViewById(R.id.third_bottom_bar_tab).getParent();
            MessagesBadgeView badge = FeedCardsTest.findFirst(chatTab, MessagesBadgeView.class);
            // With no unread messages stored yet, the badge is hidden.
            assertEquals(View.GONE, badge.getVisibility());

            Conversation c = new Conversation();
            c.groupToken = "g1";
            c.unreadCount = 3;
            // Writes the conversation through the content provider's URI, where the badge's count
            // is expected to come from.
            controller.get().getContentResolver().insert(Conversation.ConversationColumns.CONTENT_URI, c.toContentValues());
            // The event prompts a recount; without the idle below, the new text would not yet be
            // set.
            EventBus.publishEvent("received_new_message");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("3", badge.getText().toString());

            chatTab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The third tab maps to the pager's page at index 2.
            assertEquals(2, ((ViewPager) root.findViewById(R.id.viewpager)).getCurrentItem());
        }
    }
}
