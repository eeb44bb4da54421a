/*
 * Lays out two children in one row, a title at the left and a share button at the right, each
 * centered vertically inside the padding. onMeasure binds the first two children on its first
 * pass, measures the button before the title so the title gets only the width left over, and sizes
 * the cell to the full spec width and the taller child's height. onLayout relies on that binding,
 * and a share listener set before binding is held until bindChildViews applies it.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WFeedPromoteCell extends ViewGroup {
    private WTextView titleView;
    private WTextView shareButton;
    /**
     * Reused on every onLayout pass to hold the padded content area.
     */
    private Rect contentBounds;
    // Held until the share button is bound from the child views
    private OnClickListener shareClickListener = null;

    public WFeedPromoteCell(Context context) {
        super(context);

        this.contentBounds = new Rect();
    }

    public WFeedPromoteCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.contentBounds = new Rect();
    }

    public WFeedPromoteCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.contentBounds = new Rect();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WFeedPromoteCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.contentBounds = new Rect();
    }

    /**
     * Child 0 is taken as the title and child 1 as the share button; both casts throw if either is
     * not a WTextView.
     */
    private void bindChildViews() {
        titleView = (WTextView) getChildAt(0);
        shareButton = (WTextView) getChildAt(1);

        if (shareClickListener != null) {
            shareButton.setOnClickListener(shareClickListener);
        }
    }

    /**
     * Margins are ignored: each child spec comes only from the parent spec, the space already used
     * and the child's layout width or height.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, widthUsed, lp.width);
        final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, heightUsed, lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getVisibility() != VISIBLE) {
            return;
        }

        // The children stay null until onMeasure binds them, so a layout pass before any measure
        // places nothing.
        if (titleView != null && shareButton != null) {
            contentBounds.left = getPaddingLeft();
            contentBounds.top = getPaddingTop();
            contentBounds.right = r - l - getPaddingRight();
            contentBounds.bottom = b - t - getPaddingBottom();

            // Both children are centered vertically; title on the left, share button on the right
            int h = titleView.getMeasuredHeight();
            // For a content height of 100 and a child height of 40, voffset is 30, so the child
            // spans top+30 to top+70; odd remainders round down.
            int voffset = (contentBounds.bottom - contentBounds.top - h) / 2;
            titleView.layout(contentBounds.left, contentBounds.top + voffset,
                    contentBounds.left + titleView.getMeasuredWidth(), contentBounds.top + voffset + h);

            h = shareButton.getMeasuredHeight();
            voffset = (contentBounds.bottom - contentBounds.top - h) / 2;
            shareButton.layout(contentBounds.right - shareButton.getMeasuredWidth(), contentBounds.top + voffset,
                    contentBounds.right, contentBounds.top + voffset + h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = 0;

        // With fewer than two children the cell measures to 0 by 0.
        if (getChildCount() > 1) {
            if (titleView == null || shareButton == null) {
                bindChildViews();
            }

            int paddings = getPaddingLeft() + getPaddingRight();

            // Measuring the button first lets its width be subtracted from the title's budget; at
            // a width of 400 with padding of 16 on each side and a 100-wide button, the title gets
            // at most 268.
            measureChildWithMargins(shareButton, widthMeasureSpec, paddings, heightMeasureSpec, 0);
            measureChildWithMargins(titleView, widthMeasureSpec, paddings + shareButton.getMeasuredWidth(), heightMeasureSpec, 0);

            measuredHeight = Math.max(shareButton.getMeasuredHeight(), titleView.getMeasuredHeight());
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                    getPaddingTop() + getPaddingBottom() + measuredHeight);
        }
        else {
            setMeasuredDimension(0, 0);
        }
    }

    /**
     * Before binding, the listener is stored for bindChildViews; once the button exists, it is set
     * directly.
     */
    public void setShareButtonClickListener(OnClickListener l) {
        if (shareButton != null) {
            shareButton.setOnClickListener(l);
        }
        else {
            shareClickListener = l;
        }
    }
}
