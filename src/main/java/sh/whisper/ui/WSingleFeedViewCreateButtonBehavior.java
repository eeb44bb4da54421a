/*
 * Slides an ImageButton down and back up in step with nested scrolling in a CoordinatorLayout,
 * keeping the offset between 0 and createButtonSize and carrying it across saved instance state.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import sh.whisper.R;
import sh.whisper.Whisper;

public class WSingleFeedViewCreateButtonBehavior extends CoordinatorLayout.Behavior<ImageButton> {

    private float offsetY = 0;

    public WSingleFeedViewCreateButtonBehavior() {
    }

    public WSingleFeedViewCreateButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every nested scroll is accepted whatever its axes, so onNestedScroll receives all of them.
     */
    @Override public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, ImageButton child, View directTargetChild,
                                                 View target, int nestedScrollAxes) {
        return true;
    }

    @Override public void onNestedScroll(CoordinatorLayout coordinatorLayout, ImageButton child, View target, int dxConsumed, int dyConsumed,
                                         int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Consumed vertical scroll accumulates, then clamps; with a size of 200, an offset of 150
        // plus 80 caps at 200, and a later -300 drops to 0.
        offsetY += dyConsumed;
        offsetY = Math.min(offsetY, createButtonSize);
        offsetY = Math.max(offsetY, 0);
        child.setTranslationY(offsetY);
    }

    @Override public void onRestoreInstanceState(CoordinatorLayout parent, ImageButton child, Parcelable state) {
        super.onRestoreInstanceState(parent, child, state);
        if (state instanceof WTranslationSavedState) {
            offsetY = ((WTranslationSavedState) state).getTranslation();
            child.setY(offsetY);
        }
    }

    @Override public Parcelable onSaveInstanceState(CoordinatorLayout parent, ImageButton child) {
        Parcelable superState = super.onSaveInstanceState(parent, child);
        return new WTranslationSavedState(superState, offsetY);
    }

    /**
     * Read once when the class loads, from the application context's resources.
     */
    private static final int createButtonSize = Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.create_button_size_single_feed_view_plus_margin);
}
