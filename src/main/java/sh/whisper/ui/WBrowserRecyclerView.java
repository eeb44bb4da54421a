/*
 * Vertical RecyclerView that intercepts touch moves only when they are clearly vertical, so moves
 * that are mostly sideways stay with the child views. The down position is recorded, and each
 * later move is compared to it by the ratio of vertical to horizontal travel.
 */
package sh.whisper.ui;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WBrowserRecyclerView extends RecyclerView {

    private static final int SLOP_RATIO = 2;

    private int lastTouchY;
    private int lastTouchX;

    public WBrowserRecyclerView(Context context) {
        super(context);
    }

    public WBrowserRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WBrowserRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept;

        switch (ev.getAction()) {
            // ACTION_DOWN has no break, so it falls through to default and super still sees the
            // down event it needs to track a gesture.
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) ev.getY();
                lastTouchX = (int) ev.getX();

            default:
                intercept = super.onInterceptTouchEvent(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                // if ratio compares to slop ratio, return super implementation for onInterceptTouchEvent, otherwise false
                intercept = isVerticalScroll(ev) ? super.onInterceptTouchEvent(ev) : false;
                break;
        }

        return intercept;
    }

    private boolean isVerticalScroll(MotionEvent ev) {
        boolean verticalScroll;

        int thisTouchY = (int) ev.getY();
        // The deltas are measured from the down point, because lastTouchX and lastTouchY are not
        // updated on moves.
        int yDelta = thisTouchY - lastTouchY;

        int thisTouchX = (int) ev.getX();
        int xDelta = thisTouchX - lastTouchX;

        // Uses integer division, and a zero x delta counts as 1. A move of 50 down and 20 across
        // gives 50/20 = 2, which is not above 2 and is not intercepted. A move of 70 down and 20
        // across gives 3 and is intercepted.
        int ratio = Math.abs(yDelta / Math.max(Math.abs(xDelta), 1));

        verticalScroll = ratio > SLOP_RATIO;

        return verticalScroll;
    }
}
