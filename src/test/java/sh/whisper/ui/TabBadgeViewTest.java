/*
 * Drives the unread-notification badge through the notification content provider and the event
 * bus, then checks the relative time shown on a notification row. Each badge step changes the
 * stored rows, publishes badge_notif_update and idles the main looper, so that any work the event
 * posts to the main thread finishes before the assertion. The row check pins the clock, so "5
 * minutes ago" is measured from a known instant.
 */
package sh.whisper.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sh.whisper.R;
import sh.whisper.data.FeedItem;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.event.EventBus;

/**
 * The activity tab's badge (unread notifications, "9+" above nine, hidden when all are read) and its
 * rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TabBadgeViewTest {

    @Test
    public void activityBadgeFollowsUnreadNotifications() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationsBadgeView badge = new NotificationsBadgeView(activity, null);
        activity.setContentView(badge);
        // With no notifications stored yet, the badge's first update leaves it hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());

        for (int i = 0; i < 12; i++) {
            FeedItem n = new FeedItem();
            // Each row gets its own wid and timestamp, 0 through 11, so twelve separate unread
            // rows are stored.
            n.wid = "w" + i;
            n.type = "heart";
            n.timestamp = (long) i;
            activity.getContentResolver().insert(FeedItem.NotificationContractUris.CONTENT_URI, n.toContentValues());
            // Right after the third insert (i == 2), the count is 3, which is below the cap and is
            // shown as digits.
            if (i == 2) {
                EventBus.publishEvent("badge_notif_update");
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("3", badge.getText().toString());
            }
        }
        // Twelve unread rows is above nine, so the text is capped at "9+".
        EventBus.publishEvent("badge_notif_update");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9+", badge.getText().toString());

        // After every row is marked read, the count is zero and the badge hides again.
        WhisperDataAccess.markAllNotificationsRead(activity);
        EventBus.publishEvent("badge_notif_update");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void activityRowShowsHowLongAgoItCame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WActivityCell2 row = (WActivityCell2) LayoutInflater.from(activity).inflate(R.layout.cell_activity2, null);
        long now = System.currentTimeMillis();
        // The clock is set to the same instant the timestamp is built from: ts = now - 300000 ms,
        // which the row shows as "5 minutes ago".
        SystemClock.setCurrentTimeMillis(now); // the device's clock
        row.setNotification(new FeedItem(new JSONObject().put("push_type", "heart").put("alert_message", "1 heart")
                .put("ts", now - 5 * DateUtils.MINUTE_IN_MILLIS)));
        // This child path is fixed by cell_activity2: the second child of the row's second child.
        // Reordering that layout breaks the casts.
        TextView time = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
        assertEquals("5 minutes ago", time.getText().toString());
    }
}
