/*
 * Linear layout manager for a RecyclerView that lays out a fixed extra number of pixels beyond the
 * visible area, read once from a dimension resource, and that can smooth-scroll to a position at
 * an adjustable speed.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import sh.whisper.R;
import sh.whisper.Whisper;

public class WLinearLayoutManager extends LinearLayoutManager {
    /**
     * The value comes from the application context's resources when the class loads, and is the
     * same for every instance.
     */
    private static final int prefetchAmount = Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.linear_layout_manager_prefetch_amount);

    public WLinearLayoutManager(Context context) {
        super(context);
    }

    public void scrollToPositionWithSpeed(RecyclerView parent, RecyclerView.State state,
                                          int position, final float speed) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(parent.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel
                            (DisplayMetrics displayMetrics) {
                        // Dividing the base time per pixel by speed makes a speed of 2 scroll
                        // twice as fast and 0.5 half as fast.
                        return super.calculateSpeedPerPixel(displayMetrics)/speed;
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The scroll direction comes from this manager, so its orientation and
                        // reverse layout are respected.
                        return WLinearLayoutManager.this
                                .computeScrollVectorForPosition(targetPosition);
                    }
                };

        linearSmoothScroller.setTargetPosition(position);
        // The scroll is started through this manager, which must already be attached to a
        // RecyclerView.
        startSmoothScroll(linearSmoothScroller);
    }

    public WLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning the prefetch amount makes the manager lay out that many extra pixels of items off
     * screen, so they are bound before they scroll into view.
     */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return prefetchAmount;
    }
}
