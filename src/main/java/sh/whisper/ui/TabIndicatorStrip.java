/*
 * Holds the tab views as its children and paints only the indicator bar. The tab layout feeds it
 * the pager position through setScrollPosition, which stores the position and redraws. Colours
 * come from a TabColorizer whenever one is set, and otherwise from a fixed list cycled by
 * position; setIndicatorColors drops the colorizer.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs for WSlidingTabLayout that draws a bar under the selected tab. While the pager is
 * between two pages the bar slides between their tabs and blends their colours.
 */
class TabIndicatorStrip extends LinearLayout {

    private static final int INDICATOR_HEIGHT_DP = 3;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int selectedPosition;
    private float selectionOffset;
    private WSlidingTabLayout.TabColorizer customTabColorizer;
    private int[] indicatorColors = new int[]{Color.WHITE};

    TabIndicatorStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default; without this call the bar would never be drawn.
        setWillNotDraw(false);
        indicatorHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                INDICATOR_HEIGHT_DP, getResources().getDisplayMetrics()));
    }

    void setTabColorizer(WSlidingTabLayout.TabColorizer colorizer) {
        customTabColorizer = colorizer;
        invalidate();
    }

    void setIndicatorColors(int... colors) {
        // Clears the colorizer, which would otherwise take precedence in colorAt.
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    /**
     * position is the left page of the pair being scrolled, and positionOffset runs from 0 up to,
     * but not including, 1 toward the next page.
     */
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    private int colorAt(int position) {
        if (customTabColorizer != null) {
            return customTabColorizer.getIndicatorColor(position);
        }
        // The list repeats: with two colours, tab 3 uses index 1.
        return indicatorColors[position % indicatorColors.length];
    }

    /**
     * Mixes each channel linearly. For example, white to black at 0.25 gives 255 × 0.75 = 191.25,
     * truncated to 191. The result is always opaque because Color.rgb sets full alpha.
     */
    private static int blend(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        float r = Color.red(from) * inverse + Color.red(to) * ratio;
        float g = Color.green(from) * inverse + Color.green(to) * ratio;
        float b = Color.blue(from) * inverse + Color.blue(to) * ratio;
        return Color.rgb((int) r, (int) g, (int) b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int childCount = getChildCount();
        // Nothing is drawn before any tabs exist, or when the stored position is past the last
        // tab.
        if (childCount == 0 || selectedPosition >= childCount) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        int left = selected.getLeft();
        int right = selected.getRight();
        int color = colorAt(selectedPosition);

        // The last tab has no neighbour, so an offset there leaves the bar where it is.
        if (selectionOffset > 0f && selectedPosition < childCount - 1) {
            View next = getChildAt(selectedPosition + 1);
            int nextColor = colorAt(selectedPosition + 1);
            if (color != nextColor) {
                color = blend(color, nextColor, selectionOffset);
            }
            // Moves the bar linearly between the two tabs. For example, left 0, next left 200 and
            // offset 0.25 give 50.
            left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
        }

        indicatorPaint.setColor(color);
        int height = getHeight();
        // The bar fills the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
