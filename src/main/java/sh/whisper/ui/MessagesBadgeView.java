/*
 * Chat-tab badge: hands the base three event names and supplies its count from the local data.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;

import sh.whisper.data.WhisperDataAccess;

/**
 * Badge on the chat tab: the number of unread chat messages in the inbox (hidden and blocked
 * conversations do not count). Refreshed when a message is read or arrives.
 */
public class MessagesBadgeView extends TabBadgeView {

    public MessagesBadgeView(Context context, AttributeSet attrs) {
        // badge_notif_update is shared with the activity-tab badge; the other two names are for
        // chat messages.
        super(context, attrs, "msg_update", "received_new_message", "badge_notif_update");
    }

    @Override
    protected int readCount() {
        return WhisperDataAccess.sumUnreadCount(getContext());
    }
}
