/*
 * A CoordinatorLayout that also acts as a nested-scrolling child, so scrolls and flings coming up
 * from its descendants are offered to an outer nested-scrolling parent too. Each on* callback
 * first runs CoordinatorLayout's own handling through super, then passes the same event up through
 * a NestedScrollingChildHelper while nested scrolling is enabled. The child-side state lives only
 * in the helper, and the constructor turns nested scrolling on by default.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * CoordinatorLayout that also forwards nested scroll events to its own nested scrolling parent.
 */
public class WNestedCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild {
    /**
     * Holds the enabled flag and the current outer parent; every NestedScrollingChild method below
     * delegates to it.
     */
    private final NestedScrollingChildHelper childHelper;

    public WNestedCoordinatorLayout(Context context) {
        this(context, null);
    }

    public WNestedCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WNestedCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        childHelper = new NestedScrollingChildHelper(this);

        // On by default; when it is disabled, each on* override does only what CoordinatorLayout
        // itself does.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed,
                                        int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        boolean result = super.onNestedFling(target, velocityX, velocityY, consumed);

        if (isNestedScrollingEnabled()) {
            // The non-short-circuit | always dispatches to the outer parent even when the
            // behaviors already returned true, and reports a fling as handled if either side
            // handled it.
            return result | dispatchNestedFling(velocityX, velocityY, consumed);
        }

        return result;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean result = super.onNestedPreFling(target, velocityX, velocityY);

        if (isNestedScrollingEnabled()) {
            return result | dispatchNestedPreFling(velocityX, velocityY);
        }

        return result;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(target, dx, dy, consumed, type);

        // The outer parent is asked only when this layout's behaviors consumed no vertical
        // distance; it then writes its own consumption into the same consumed array. Example: if a
        // behavior took 20 of dy 30, consumed[1] is 20 and nothing is forwarded.
        if (consumed[1] == 0 && isNestedScrollingEnabled()) {
            dispatchNestedPreScroll(dx, dy, consumed, null);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        if (isNestedScrollingEnabled()) {
            // The consumed and unconsumed distances pass up unchanged, so the outer parent can
            // take what is left over.
            dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        boolean result = super.onStartNestedScroll(child, target, axes, type);

        if (isNestedScrollingEnabled()) {
            // The | makes sure the outer nested scroll is always started, and the scroll is
            // accepted if either this layout or its own parent accepts it.
            return result | startNestedScroll(axes);
        }

        return result;
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        super.onStopNestedScroll(target, type);

        if (isNestedScrollingEnabled()) {
            // Ends the outer nested scroll that onStartNestedScroll began.
            stopNestedScroll();
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // The flag is kept only in the helper, which is what isNestedScrollingEnabled reads.
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }
}
