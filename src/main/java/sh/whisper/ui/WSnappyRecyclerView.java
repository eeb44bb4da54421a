/*
 * When the layout manager implements ISnappyLayoutManager, a fling becomes a smooth scroll to the
 * position the manager picks. A touch that ends with no scroll running instead scrolls to the
 * manager's snap position. Any other layout manager gets the default behavior.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with fling snapping magic
 */
public final class WSnappyRecyclerView extends RecyclerView {

    private static final float FLING_SCALE = 0.5f; // tune for desired scroll distance

    public WSnappyRecyclerView(Context context) {
        super(context);
    }

    public WSnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WSnappyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling (int velocityX, int velocityY) {
        if(getLayoutManager() instanceof ISnappyLayoutManager){
            // The velocity is halved before the threshold check, so a fling must be about twice
            // the minimum to count. Example: minimum 50, raw 80, halved to 40, set to 0, returns
            // false.
            velocityX *= FLING_SCALE;

            if (Math.abs(velocityX) < getMinFlingVelocity())
                velocityX = 0;

            if(velocityX == 0) {
                // A slow release is not consumed, which leaves the touch handler below to snap
                // once scrolling is idle.
                return false;
            }

            super.smoothScrollToPosition(((ISnappyLayoutManager) getLayoutManager()).getPositionForVelocity(velocityX, velocityY));
            return true;
        }

        return super.fling(velocityX, velocityY);
    }
    @Override
    public boolean onTouchEvent (MotionEvent e){
        boolean ret=super.onTouchEvent(e);
        final LayoutManager lm=getLayoutManager();
        if(lm instanceof ISnappyLayoutManager) {
            // Requiring the idle state keeps a snap from overriding a fling's smooth scroll that
            // is already running.
            if ((e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                final ISnappyLayoutManager flm = (ISnappyLayoutManager) lm;
                smoothScrollToPosition(flm.getFixScrollPos());
            }
        }
        return ret;

    }

    public interface ISnappyLayoutManager{
        public int getFixScrollPos();
        public int getPositionForVelocity(int velocityX, int velocityY);
    }
}
