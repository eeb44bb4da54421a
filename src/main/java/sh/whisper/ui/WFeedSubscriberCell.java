/*
 * Lays out a subscriber row from four children found by id: a title with an optional founder label
 * to its right, a subtitle below the title, and a divider along the bottom edge. onMeasure runs
 * first. It resolves the children through ensureViews and measures the founder label before the
 * title, so the title's width leaves room for the label. onLayout then places each child using
 * those measured sizes. Children need MarginLayoutParams, which the generateLayoutParams overrides
 * supply.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import sh.whisper.R;

public class WFeedSubscriberCell extends ViewGroup {
    private WTextView titleView;
    private WTextView subtitleView;
    private WTextView founderLabelView;
    private View dividerView;

    /**
     * Reused on every layout pass: contentRect holds the padded content box and childRect the
     * title's box, which the later placement steps read.
     */
    private Rect contentRect = new Rect();
    private Rect childRect = new Rect();

    public WFeedSubscriberCell(Context context) {
        super(context);
    }

    public WFeedSubscriberCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WFeedSubscriberCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WFeedSubscriberCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Looks up all four children again whenever any of them is still null. The inflated layout
     * must contain these ids, because onMeasure uses the results without a null check.
     */
    private void ensureViews() {
        if (titleView == null || subtitleView == null || founderLabelView == null || dividerView == null) {
            titleView = (WTextView) findViewById(R.id.cell_title);
            subtitleView = (WTextView) findViewById(R.id.cell_subtitle);
            founderLabelView = (WTextView) findViewById(R.id.cell_founder_label);
            dividerView = findViewById(R.id.cell_divider);
        }
    }

    /**
     * Every generateLayoutParams override yields MarginLayoutParams, so the casts in onMeasure and
     * onLayout, and measureChildWithMargins, which reads margins, work for children from XML or
     * code.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed while this cell is not VISIBLE or before the children have been found.
        if (getVisibility() == VISIBLE && titleView != null && subtitleView != null && founderLabelView != null && dividerView != null) {
            contentRect.left = getPaddingLeft();
            contentRect.top = getPaddingTop();
            // Layout bounds are relative to this view, so r - l is its width; for example, l=0,
            // r=1080 and a right padding of 32 give a content right edge of 1048.
            contentRect.right = r - l - getPaddingRight();
            contentRect.bottom = b - t - getPaddingBottom();

            // layout title view
            MarginLayoutParams lp = (MarginLayoutParams) titleView.getLayoutParams();

            childRect.left = contentRect.left + lp.leftMargin;
            childRect.top = contentRect.top + lp.topMargin;
            childRect.right = childRect.left + titleView.getMeasuredWidth();
            childRect.bottom = childRect.top + titleView.getMeasuredHeight();

            titleView.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);

            // layout founder label right after title view
            childRect.right += lp.rightMargin;
            // With the right-margin step above, this grows the title box to its outer margin edge,
            // so the founder label starts after the title's right margin and the subtitle starts
            // below its bottom margin.
            childRect.bottom += lp.bottomMargin;

            if (founderLabelView.getVisibility() != GONE) {
                lp = (MarginLayoutParams) founderLabelView.getLayoutParams();

                int founderLabelLeft = childRect.right + lp.leftMargin;
                int founderLabelRight = founderLabelLeft + founderLabelView.getMeasuredWidth();
                int founderLabelTop = contentRect.top + lp.topMargin;
                int founderLabelBottom = founderLabelTop + founderLabelView.getMeasuredHeight();

                founderLabelView.layout(founderLabelLeft, founderLabelTop, founderLabelRight, founderLabelBottom);
            }

            // layout subtitle view
            lp = (MarginLayoutParams) subtitleView.getLayoutParams();

            int subtitleLeft = contentRect.left + lp.leftMargin;
            int subtitleTop = childRect.bottom + lp.topMargin;
            int subtitleRight = childRect.left + lp.leftMargin + subtitleView.getMeasuredWidth();
            int subtitleBottom = subtitleTop + subtitleView.getMeasuredHeight();

            subtitleView.layout(subtitleLeft, subtitleTop, subtitleRight, subtitleBottom);

            // layout divider at the bottom
            int dividerLeft = contentRect.left;
            // The divider is pinned to the bottom of the content box, so any extra height given to
            // the cell opens up above it.
            int dividerTop = contentRect.bottom - dividerView.getMeasuredHeight();
            int dividerRight = contentRect.left + dividerView.getMeasuredWidth();
            int dividerBottom = contentRect.bottom;

            dividerView.layout(dividerLeft, dividerTop, dividerRight, dividerBottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureViews();

        int leftMargin = 0;

        // A GONE founder label is neither measured nor reserved, so the title can then use the
        // full width.
        if (founderLabelView.getVisibility() != GONE) {
            measureChildWithMargins(founderLabelView, widthMeasureSpec, 0, heightMeasureSpec, 0);

            MarginLayoutParams lp = (MarginLayoutParams) founderLabelView.getLayoutParams();
            // Passed to measureChildWithMargins as width already used; for example, a 120 px label
            // with 8 px margins on each side takes 136 px from what the title may fill.
            leftMargin = founderLabelView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        measureChildWithMargins(titleView, widthMeasureSpec, leftMargin, heightMeasureSpec, 0);
        measureChildWithMargins(subtitleView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(dividerView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        MarginLayoutParams titleLayoutParams = (MarginLayoutParams) titleView.getLayoutParams();
        MarginLayoutParams subtitleLayoutParams = (MarginLayoutParams) subtitleView.getLayoutParams();

        // Stacks the padding, title, subtitle and divider heights with the title and subtitle
        // vertical margins; for example, padding 16+16, title 50, subtitle 40, divider 1 and
        // margins 8+0+4+8 give 143.
        int h = getPaddingTop() + getPaddingBottom()
                + dividerView.getMeasuredHeight()
                + titleView.getMeasuredHeight()
                + subtitleView.getMeasuredHeight()
                + titleLayoutParams.topMargin + titleLayoutParams.bottomMargin
                + subtitleLayoutParams.topMargin + subtitleLayoutParams.bottomMargin;

        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                h
        );
    }
}
