/*
 * A ViewPager whose swipe paging is off until setPagingEnabled(true), and which ignores touches
 * while it is detached from a window. Both touch hooks return false in either case, so touches
 * pass through instead of changing pages.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

    /**
     * Both flags start false in each constructor, so a new pager won't swipe until it is enabled
     * and attached.
     */
    private boolean pagingEnabled;
    private boolean attachedToWindow;

    public LockableViewPager(Context context) {
        super(context);
        pagingEnabled = false;
        attachedToWindow = false;
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = false;
        attachedToWindow = false;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Paging needs both flags; the same check in onTouchEvent keeps a drag that began
        // elsewhere from being handled here.
        if (!pagingEnabled || !attachedToWindow) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pagingEnabled || !attachedToWindow) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
