/*
 * Draws a sticky header above each row of the inherited adapter's list, plus a divider under each
 * item, and turns taps on those headers into navigation events. Each row view implements
 * ViewWithStickyHeader and hands over a detached header view. StickyHeaderDecoration reserves
 * space above each row, then on every frame measures each visible row's header, places it, pushes
 * it up when the next header arrives, draws it and stores its rectangle. TapTouchListener
 * hit-tests single taps against those stored rectangles and resolves the row to its first whisper.
 * The helpers share the scratch rectangles below, and rows and hasHeader come from the base
 * adapter.
 */
package sh.whisper.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.data.W;
import sh.whisper.event.EventBus;

public class WStickyHeaderRecyclerViewAdapter extends WRecyclerViewAdapter {

    /**
     * Every child with a valid row position is cast to this type by the decoration, so row views
     * that are not implementations fail with a ClassCastException.
     */
    public interface ViewWithStickyHeader {
        public View getStickyHeaderView();
    }

    public WStickyHeaderRecyclerViewAdapter(ArrayList<W> whispers, WFeed feed, W head) {
        super(whispers, feed, head);
    }

    /**
     * Scratch rectangles shared by the helpers to avoid allocating per frame; getMargins
     * overwrites marginRect in several methods, so a caller must read it before calling another
     * helper that writes it.
     */
    private final Rect clipRect = new Rect();
    private final Rect marginRect = new Rect();
    private final Rect childMarginRect = new Rect();

    /**
     * Measures and lays out a header that is never attached to the hierarchy; it sits at origin
     * 0,0 and is placed only by the canvas translation in drawHeader.
     */
    private View layoutHeader(RecyclerView parent, ViewWithStickyHeader p) {
        View header = p.getStickyHeaderView();

        // getChildMeasureSpec reads width and height from the layout params, so a header without
        // any gets WRAP_CONTENT.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Width is bounded by the parent minus its horizontal padding: with a 1080 parent, 16
        // padding on each side and WRAP_CONTENT, the spec is AT_MOST 1048; the UNSPECIFIED height
        // lets a wrapping header take its natural height.
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                parent.getPaddingLeft() + parent.getPaddingRight(),
                header.getLayoutParams().width);
        final int childHeightSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED),
                parent.getPaddingTop() + parent.getPaddingBottom(),
                header.getLayoutParams().height);

        header.measure(childWidthSpec, childHeightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        return header;
    }

    /**
     * Fills dest as left, top, right, bottom margins; a view whose params are null or not
     * MarginLayoutParams yields all zeros.
     */
    private void getMargins(Rect dest, View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
            dest.set(margin.leftMargin, margin.topMargin, margin.rightMargin, margin.bottomMargin);
        } else {
            dest.set(0, 0, 0, 0);
        }
    }

    private void drawHeader(RecyclerView parent, Canvas c, View header, Rect offset) {
        // save and restore keep the clip and translation from leaking into later drawing on the
        // same canvas.
        c.save();
        if (parent.getLayoutManager().getClipToPadding()) {
            // Clip drawing of the header to the padding of the RecyclerView.
            computeClipBounds(clipRect, parent, header);
            c.clipRect(clipRect);
        }
        c.translate(offset.left, offset.top);
        header.draw(c);
        c.restore();
    }

    /**
     * Turns an adapter position into an index into rows by skipping the leading header item; with
     * hasHeader, adapter position 5 gives row 4 and position 0 gives -1. Any result outside rows,
     * including NO_POSITION, becomes -1.
     */
    private int getHeaderPosition(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (hasHeader)
            --position;
        if (position < 0 || position >= rows.size())
            position = -1;
        return position;
    }

    /**
     * Finds the first visible child view that does not overlap the given sticky header.
     */
    private View findHeaderAtTop(RecyclerView parent, View header) {
        // The cast requires the RecyclerView's layout manager to be a WLinearLayoutManager.
        WLinearLayoutManager layoutManager = (WLinearLayoutManager)parent.getLayoutManager();

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // Shifted the same way as getHeaderPosition so both sides of the comparison below are row
        // indices.
        if (hasHeader)
            --firstVisiblePosition;

        // Children are walked in order; the scan stops at the first child whose row lies before
        // the first visible row, and the first child clear of the header is returned.
        for (int i = 0, childCount = parent.getChildCount(); i >= 0 && i <= childCount - 1; i++) {
            View child = parent.getChildAt(i);
            int childStartPosition = getHeaderPosition(parent, child);

            if (childStartPosition < firstVisiblePosition) {
                break;
            }

            if (!overlapsHeader(parent, child, header)) {
                return child;
            }
        }

        return null;
    }

    /**
     * Top of the drawable area: the top padding when clipping to padding, otherwise 0.
     */
    private int getClipTop(RecyclerView parent) {
        return parent.getLayoutManager().getClipToPadding() ? parent.getPaddingTop() : 0;
    }

    /**
     * y is a row index, as produced by findHeaderAt, not a pixel coordinate; null rows or an
     * out-of-range index give null.
     */
    private W getItemAt(int y) {
        if (rows != null && y >=0 && y < rows.size()) {
            return rows.get(y).firstWhisper;
        }
        return null;
    }

    /**
     * A row counts as pinned once its top has scrolled to its top margin or above, and row 0 never
     * does because the position must be above 0.
     */
    private boolean isPinned(View child, int headerPosition) {
        getMargins(marginRect, child);
        return child.getTop() <= marginRect.top && headerPosition > 0;
    }

    /**
     * getMargins only supplies clip.right, the header's right margin; set then overwrites every
     * field. With width 1080, padding 16 and right margin 8 the right edge is 1056.
     */
    private void computeClipBounds(Rect clip, RecyclerView parent, View header) {
        getMargins(clip, header);
        clip.set(
                parent.getPaddingLeft(),
                parent.getPaddingTop(),
                parent.getWidth() - parent.getPaddingRight() - clip.right,
                parent.getHeight() - parent.getPaddingBottom());
    }

    /**
     * Places the header directly above its row, inside the gap reserved by getItemOffsets, but
     * never above the clip top plus the header's top margin, which is what keeps it stuck while
     * the row scrolls away.
     */
    private void computeHeaderRect(Rect dest, RecyclerView parent, View header, View child) {
        getMargins(marginRect, header);

        int childMarginTop = 0;
        int childMarginLeft = 0;
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        if (lp instanceof ViewGroup.MarginLayoutParams) {
            childMarginTop = ((ViewGroup.MarginLayoutParams)lp).topMargin;
            childMarginLeft = ((ViewGroup.MarginLayoutParams)lp).leftMargin;
        }

        final int left = child.getLeft() - childMarginLeft + marginRect.left;
        // Example: child top 40, no child margin, header height 100, no header margins, clip top
        // 0: 40 - 100 = -60, clamped to 0, so the header stays at the top.
        final int top = Math.max(
                child.getTop() - childMarginTop - header.getHeight() - marginRect.bottom,
                getClipTop(parent) + marginRect.top);

        dest.set(
                left,
                top,
                left + header.getWidth(),
                top + header.getHeight());
    }

    /**
     * Only a pinned header can be pushed; the next row's header is found and laid out again here
     * to compute the push.
     */
    private void computeStickyRect(Rect dest, RecyclerView parent, View header, View target, boolean pin) {
        computeHeaderRect(dest, parent, header, target);

        if (pin && needsPush(parent, header)) {
            View next = findHeaderAtTop(parent, header);
            View nextHeader = layoutHeader(parent, (ViewWithStickyHeader)next);
            pushHeaderUp(parent, dest, header, next, nextHeader);
        }
    }

    /**
     * True when the next visible row's header would start above the bottom of the current header
     * plus its vertical margins, meaning the two would collide.
     */
    private boolean needsPush(RecyclerView parent, View header) {
        View hat = findHeaderAtTop(parent, header);
        int position = getHeaderPosition(parent, hat);
        if (position == -1)
            return false;

        View nextHeader = layoutHeader(parent, (ViewWithStickyHeader)hat);
        getMargins(marginRect, nextHeader);
        getMargins(childMarginRect, header);

        // Top of the next header when it sits above its own row, after its vertical margins.
        int nextHeaderTop = hat.getTop() - marginRect.bottom - nextHeader.getHeight() - marginRect.top;

        return nextHeaderTop < parent.getPaddingTop() + header.getBottom() + childMarginRect.top + childMarginRect.bottom;
    }

    /**
     * A row overlaps only if it has a valid row position, it does not supply a header view other
     * than this same header object, and its top edge minus its top margin lies above the header's
     * bottom plus its margins.
     */
    private boolean overlapsHeader(RecyclerView parent, View child, View header) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        getMargins(marginRect, header);
        int headerPosition = getHeaderPosition(parent, child);
        if (headerPosition == -1)
            return false;

        if (child instanceof ViewWithStickyHeader) {
            View stickyHeader = layoutHeader(parent, (ViewWithStickyHeader)child);
            // Compared by identity, so a row whose layoutHeader returns another view instance
            // never counts as overlapping.
            if (stickyHeader != header)
                return false;
        }

        int childStart = child.getTop() - lp.topMargin;
        int clipTop = getClipTop(parent) + header.getBottom() + marginRect.bottom + marginRect.top;
        return childStart < clipTop;
    }

    private void pushHeaderUp(RecyclerView parent, Rect dest, View current, View hat, View nextHeader) {
        // Push the current header if the end of nextHeader approaches.
        getMargins(marginRect, nextHeader);
        getMargins(childMarginRect, current);

        int clipTop = getClipTop(parent) + childMarginRect.top + childMarginRect.bottom;
        // Example: clip top 0, no margins, next row top 150, both headers 100 high: 150 - 100 -
        // 100 = -50, so dest.top moves up by 50 and the header slides partly out of view.
        int pos = hat.getTop() - nextHeader.getHeight() - marginRect.bottom - marginRect.top - current.getHeight() - clipTop;

        if (pos < clipTop)
            dest.top += pos;
    }

    private StickyHeaderDecoration stickyDecoration = null;

    public DividerDecoration createDividerDecoration(Context context) {
        return new DividerDecoration(context);
    }

    /**
     * Created lazily, and the observer is registered only once with it. Only onChanged is
     * overridden, so only full data-set changes clear the stored rectangles.
     */
    public StickyHeaderDecoration getStickyDecoration() {
        if (stickyDecoration == null) {
            stickyDecoration = new StickyHeaderDecoration();

            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    stickyDecoration.clearRects();
                }
            });
        }
        return stickyDecoration;
    }

    public TapTouchListener createTouchListener() {
        return new TapTouchListener();
    }

    /**
     * Uses the theme's listDivider drawable, reserving its intrinsic height under every item and
     * drawing it across the parent's padded width.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {
        private final int[] attrs = new int[]{android.R.attr.listDivider};

        private Drawable divider;

        private DividerDecoration(Context context) {
            final TypedArray styledAttributes = context.obtainStyledAttributes(attrs);
            divider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Replaces whatever the superclass put in outRect; only the bottom offset is set.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                // Clamped into the padded area: a child bottom of 500 with no margin and a 2-pixel
                // divider gives bounds 500 to 502.
                int dividerTop = Math.max(top, child.getBottom() + params.bottomMargin);
                int dividerBottom = Math.min(bottom, dividerTop + divider.getIntrinsicHeight());
                divider.setBounds(left, dividerTop, right, dividerBottom);
                divider.draw(c);
            }
        }
    }

    public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
        /**
         * Maps a row index to the header rectangle last drawn for it, which is reused for tap hit
         * tests. Entries are rebuilt on every draw, so only rows drawn last remain.
         */
        private final SparseArray<Rect> rectsByPosition = new SparseArray<>();
        private final Rect tempRect = new Rect();

        /**
         * Matches the -1 that getHeaderPosition returns for rows outside the list.
         */
        private static final int UNKNOWN = -1;

        private StickyHeaderDecoration() {}

        /**
         * SparseArray iterates keys in ascending order; the last matching row in a run of matches
         * wins, and the first miss after a match ends the scan. No match gives UNKNOWN.
         */
        private int findHeaderAt(int x, int y) {
            int at = UNKNOWN;
            for (int i = 0, count = rectsByPosition.size(); i < count; i++) {
                int position = rectsByPosition.keyAt(i);
                Rect rect = rectsByPosition.get(position);
                if (rect.contains(x, y)) {
                    at = position;
                } else if (at != UNKNOWN)
                    break;
            }
            return at;
        }

        private void clearRects() {
            rectsByPosition.clear();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Views that map to no row get no extra space.
            int position = getHeaderPosition(parent, view);
            if (position == UNKNOWN) {
                return;
            }

            View header = layoutHeader(parent, (ViewWithStickyHeader)view);
            getMargins(tempRect, header);
            // The header is measured here because its height decides the gap: a 100-pixel header
            // with top and bottom margins of 8 reserves 116 pixels above the row.
            outRect.top = header.getHeight() + tempRect.top + tempRect.bottom;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            clearRects();

            final int childCount = parent.getChildCount();
            // getItemCount comes from the base adapter; nothing is drawn or stored when the list
            // or the visible children are empty.
            if (childCount <= 0 || getItemCount() <= 0) {
                return;
            }

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                final int position = getHeaderPosition(parent, child);
                if (position != UNKNOWN) {
                    // A pinned header may be pushed up by the next one.
                    final boolean pin = isPinned(child, position);

                    // Measure and lay out the header; its position is computed below.
                    final View header = layoutHeader(parent, (ViewWithStickyHeader)child);
                    // One Rect per row drawn in this frame. The same object is what
                    // findHeaderAt tests taps against.
                    Rect headerRect = rectsByPosition.get(position);
                    // After the clear above, a rectangle exists only if an earlier child in this
                    // frame mapped to the same row; it is then reused and overwritten.
                    if (headerRect == null) {
                        headerRect = new Rect();
                        rectsByPosition.put(position, headerRect);
                    }
                    // The rectangle is computed in place, so drawHeader's offset and later tap
                    // tests use identical bounds.
                    computeStickyRect(headerRect, parent, header, child, pin);
                    drawHeader(parent, c, header, headerRect);
                }
            }
        }
    }

    /**
     * Only intercepts: when a single tap lands on a drawn header, onInterceptTouchEvent returns
     * true and the gesture is taken from the row views, while the remaining events go to an empty
     * onTouchEvent.
     */
    public class TapTouchListener implements RecyclerView.OnItemTouchListener {
        private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Uses the rectangles stored by the last onDrawOver.
                StickyHeaderDecoration decoration = getStickyDecoration();
                int at = decoration.findHeaderAt((int) e.getX(), (int) e.getY());

                if (at != StickyHeaderDecoration.UNKNOWN) {
                    W w = getItemAt(at);
                    if (w != null) {
                        // Navigation happens only for a whisper pointing to a non-empty place
                        // other than the current feed, and only for the types "tribe" and
                        // "school".
                        if (!TextUtils.isEmpty(w.toPlaceId) && !feed.getFeedKey().equals(w.toPlaceId)) {
                            if (w.toPlaceType.equals("tribe") ||
                                w.toPlaceType.equals("school")) {
                                Bundle b = new Bundle();
                                WFeed tribeFeed = new WFeed(W.WType.WPoi, w.toPlaceId, w.toPlaceType,
                                        w.toPlaceSubtype, w.toPlaceDisplayName);
                                // The new feed is marked loading before being handed to the event
                                // bus.
                                tribeFeed.setLoading(true);
                                b.putParcelable("wfeed_key", tribeFeed);
                                b.putString("source", "feed");
                                b.putString("source_wid", w.wid);
                                EventBus.dispatchEvent("add_qr_feed_fragment", null, b);
                            }
                        }
                    }
                    // A tap on any header is consumed, even when it dispatched nothing.
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }
        }

        private TapTouchListener() {
            // Built on the application context so the listener holds no reference to an activity.
            gestureDetector = new GestureDetector(Whisper.getAppContext(), new TapGestureListener());
        }

        private final GestureDetector gestureDetector;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return gestureDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
    }
}
