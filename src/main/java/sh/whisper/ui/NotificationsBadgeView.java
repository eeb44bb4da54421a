/*
 * Activity-tab badge: it is given only badge_notif_update, the event it shares with the chat
 * badge, and its count comes from the local data.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;

import sh.whisper.data.WhisperDataAccess;

/**
 * Badge on the activity tab: the number of unread activity notifications.
 */
public class NotificationsBadgeView extends TabBadgeView {

    public NotificationsBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs, "badge_notif_update");
    }

    @Override
    protected int readCount() {
        return WhisperDataAccess.sumUnreadNotifications(getContext());
    }
}
