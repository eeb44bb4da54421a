/*
 * Adds only setSwipeToPageEnabled, another name for the paging switch LockableViewPager already
 * has.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The inbox pager: a LockableViewPager whose swiping between pages can be turned off.
 */
public class SwipingLockableViewPager extends LockableViewPager {

    public SwipingLockableViewPager(Context context) {
        super(context);
    }

    public SwipingLockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the flag unchanged to setPagingEnabled.
     */
    public void setSwipeToPageEnabled(boolean enabled) {
        setPagingEnabled(enabled);
    }
}
