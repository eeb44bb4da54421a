/*
 * Lays its children out left to right in one row, each with an equal share of the width. onMeasure
 * divides the width inside the padding by the total child count. Each non-GONE child is measured
 * at exactly that width, and the row height is taken from the first child measured. onLayout then
 * places only VISIBLE children side by side, each stretched to the full inner height.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WGridRowViewGroup extends ViewGroup {

    /**
     * Reused across layout passes so that no Rect is allocated per pass.
     */
    private Rect bounds = new Rect();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        bounds.left = getPaddingLeft();
        bounds.top = getPaddingTop();
        bounds.right = bounds.left;
        // Every child is stretched to this bottom edge, whatever height it measured.
        bounds.bottom = b - t - getPaddingBottom();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // INVISIBLE children are measured but not placed, so they leave no gap and the
            // following children shift left.
            if (child.getVisibility() == VISIBLE) {
                int width = child.getMeasuredWidth();
                bounds.right +=  width;
                child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
                bounds.left += width;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getChildCount();
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int height = 0;
        // For example, a width of 320 with no padding and 3 children gives w = 106, leaving 2px
        // unused. GONE children still count in the divisor, so their share stays empty at the
        // right end.
        if (availableWidth > 0 && childCount > 0) {
            int w = availableWidth / childCount;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                // A height spec of 0 is UNSPECIFIED, so the child chooses its own height.
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
                // Only the first measured child sets the height, so taller later children are
                // clipped to it.
                if (height == 0) {
                    height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
                }
            }
        }
        // The width is reported as the spec size whatever its mode. The height is 0 when there are
        // no children or no usable width.
        setMeasuredDimension(width, height);
    }

    public WGridRowViewGroup(Context context) {
        super(context);
    }

    public WGridRowViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WGridRowViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WGridRowViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
