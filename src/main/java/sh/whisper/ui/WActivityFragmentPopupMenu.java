/*
 * Adds one item whose click closes the menu, writes the read state and then tells other screens to
 * update.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import sh.whisper.R;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.event.EventBus;

/**
 * Overflow menu of the activity tab: marks every notification read.
 */
public class WActivityFragmentPopupMenu extends WOverflowPopupMenu {

    public WActivityFragmentPopupMenu(Context context) {
        super(context);
    }

    public WActivityFragmentPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void populateItems() {
        addDefaultItem(getResources().getString(R.string.activity_menu_mark_all_read), NO_ICON, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Written before the two events so that subscribers which reload find every
                // notification already read. The first event updates the badge, the second the
                // activity list.
                WhisperDataAccess.markAllNotificationsRead(getContext());
                EventBus.publishEvent("badge_notif_update");
                EventBus.publishEvent("refresh_activity_fragment");
            }
        });
    }
}
