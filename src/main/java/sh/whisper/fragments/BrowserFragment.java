/*
 * Shows one whisper at a time in a collapsing header with an image pager, and below it a grid of
 * that whisper's replies in a RecyclerView. A page change in the header calls showWhisper, which
 * rebinds the meta and menu views and runs refreshLayout. refreshLayout fills the grid with
 * placeholder items, builds a new replies feed and starts a remote fetch; the result comes back
 * through onComplete and is either appended or reloaded from local storage. App bar offset changes
 * drive the shadow alpha, the image scaling and whether the pager or the grid may play video.
 * Event bus messages, all dropped in onStop, refresh data, show a join-group tooltip and open the
 * options menu.
 */
package sh.whisper.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.ads.InterstitialAdManager;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.RemoteApi;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.tracking.TrackingManager;
import sh.whisper.ui.BrowserMetaView;
import sh.whisper.ui.ExoPlayerVideoRecyclerView;
import sh.whisper.ui.InStoriesContainer;
import sh.whisper.ui.InterceptScrollDownParentLayout;
import sh.whisper.ui.RoundedImageView;
import sh.whisper.ui.SquareWhisperWithMetaOverlay;
import sh.whisper.ui.WBrowserOptionsPopupMenu;
import sh.whisper.ui.WCell;
import sh.whisper.ui.WGridRowViewGroup;
import sh.whisper.ui.WLinearLayoutManager;
import sh.whisper.ui.WOverflowPopupMenu;
import sh.whisper.ui.WTextView;
import sh.whisper.ui.WWhisperCell;
import sh.whisper.ui.WhisperImageViewPager;
import sh.whisper.ui.WhisperVideoPlayer;
import sh.whisper.util.LikeCounter;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * Acts as its own event subscriber, heart toggle listener, page change listener, remote request
 * listener and intercept child, so callbacks from each of these land in the methods below.
 */
public class BrowserFragment extends BaseFragment implements Subscriber,
        BrowserMetaView.HeartToggleListener, WhisperImageViewPager.PageChangedListener, WRequestListener, InterceptScrollDownParentLayout.InterceptChildLayout {

    public static final String TAG6 = "BrowserFragment";

    /**
     * Vertical spacing in pixels, used both as padding on the stories header row and as margins on
     * the replies label frame, so the two rows get the same spacing.
     */
    private static final int STORY_PADDING_TOP_PX = WUtil.dipToPixels(3);
    private static final int STORY_PADDING_BOTTOM_PX = WUtil.dipToPixels(13);
    /**
     * One key shared by the image pager, the replies grid and the clearKey calls in closeBrowser
     * and onPause, naming this screen's hold on the shared video player.
     */
    private static final String PLAYER_LOCK_KEY = "browser";
    private static final String ANALYTICS_SOURCE = "browser";

    /**
     * Argument keys read in onActivityCreated: a bitmap shown in loadingImage until the pager's
     * first image loads, the whisper to show first, and the header image height in pixels.
     */
    public static final String PRELOAD_IMAGE_KEY = "preload_whisper_image";
    public static final String FROM_FEED_KEY = "whisper_from_feed";
    private static final String HEADER_COLLAPSED_KEY = "header_collapsed";
    private static final String FEED_INSTANCE_KEY = "feed_instance";
    public static final String IMAGE_DIMEN_KEY = "image_dimen";

    /**
     * More replies are requested once the last visible adapter position comes within this many of
     * the reply row count; see the scroll listener in setupRecycler.
     */
    private static final int PREFETCH_THRESHOLD = 5;
    /**
     * Fraction of the screen width used as the tooltip image height; a 1080 pixel wide screen
     * gives TOOLTIP_IMAGE_HEIGHT = round(1080 × 0.35925925) = 388, computed once at class load
     * from the app context's display.
     */
    private static final float HEADER_WIDTH_RATIO = 0.35925925f;
    /**
     * Width-to-height ratio for zoomed images: toggleZoom divides the screen width by it, so a
     * 1080 pixel wide screen gives (int)(1080 / 0.6956522) = 1552 pixels of height.
     */
    private static final float ZOOM_ASPECT_RATIO = (float) 16 / 23;
    /**
     * Collapse fraction at which the shadow under the meta bar starts to fade in; below it the
     * shadow stays fully transparent.
     */
    private static final float SCRIM_THRESHOLD = 0.5f;
    private static final int TOOLTIP_IMAGE_HEIGHT =
            Math.round(Whisper.getAppContext().getResources().getDisplayMetrics().widthPixels * HEADER_WIDTH_RATIO);

    /**
     * True whenever the app bar offset is anything but 0, so even a slight collapse counts; it is
     * saved across recreation and read by the toolbar tap, the scroll intercept and page changes.
     */
    private boolean headerCollapsed = false;

    private ReplyAdapter adapter;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBar;
    private WLinearLayoutManager layoutManager;
    private CollapsingToolbarLayout collapsingToolbar;
    private ExoPlayerVideoRecyclerView recyclerView;
    private BrowserMetaView metaView;
    private WhisperImageViewPager imagePager;
    private View metaShadow;
    private WBrowserOptionsPopupMenu optionsMenu;
    private View menuTriggerView;
    private WFeed feed;
    private W currentWhisper;

    private ValueAnimator zoomAnimator;
    private ImageView zoomButton;
    private boolean zoomedIn;
    private ImageView heartFlashView;
    private boolean heartFlashing = false;
    private ImageView loadingImage;
    private View replyBanner;
    private View statusBarBackground;

    /**
     * Tag for the current replies request; each new request first cancels requests made with the
     * old token and then swaps in a fresh object.
     */
    private Object requestToken = new Object();
    private WFeed repliesFeed = null;
    /**
     * Set before a fetch starts and cleared at the end of every WReplies result, success or
     * failure; in between it blocks both requestReplies and loadMoreReplies.
     */
    private boolean repliesLoading;
    private boolean tabletLayout;
    /**
     * Set when a reply has just been created; replaceItems then registers layoutListener, and the
     * flag is cleared only after the delayed scroll has run.
     */
    private boolean pendingScrollToReplies;

    private Bitmap preloadBitmap = null;
    /**
     * imageHeight is the normal header image height; thumbnailHeight, a quarter of it, is the
     * collapse distance at which video playback moves between the header and the grid.
     */
    private int imageHeight;
    private int thumbnailHeight;

    /**
     * True while the app bar is collapsed by less than thumbnailHeight; in that state the header
     * pager plays video and the grid does not.
     */
    private boolean headerHidden;
    private InStoriesContainer storiesContainer;
    private WTextView repliesHeader;
    private FrameLayout tooltipFrame;
    private WFeed tooltipFeed = null;
    private Bundle tooltipArgs = null;
    private View tooltipContainer;
    private View joinGroupTooltip;
    private RoundedImageView tooltipGroupImage;
    private View tooltipGroupImageOverlay;
    private View tooltipCheckmark;
    private WTextView tooltipHint;
    private WTextView tooltipGroupName;
    private WTextView tooltipJoinButton;
    private View tooltipMaybeLaterButton;
    /**
     * Last offset handled by the offset listener; starting at -1 makes sure the first callback,
     * usually at offset 0, is not skipped as unchanged.
     */
    private int headerOffset = -1;

    // sends a down/cancel pair to reset the coordinator's touch handling
    private Runnable touchCancelRunnable = new Runnable() {
        @Override
        public void run() {
            // Both events share one down time, so the coordinator sees a single gesture that
            // started and was cancelled at (0, 0); they are recycled after dispatch because
            // MotionEvent.obtain hands them out from a pool.
            if (coordinatorLayout != null) {
                long now = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(now, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0);
                coordinatorLayout.dispatchTouchEvent(down);
                MotionEvent cancel = MotionEvent.obtain(now, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                coordinatorLayout.dispatchTouchEvent(cancel);
                down.recycle();
                cancel.recycle();
            }
        }
    };

    /**
     * One-shot listener that replaceItems registers when a scroll to the replies is pending: after
     * the next layout pass it waits 500 ms and then scrolls to the first reply row.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            if (observer != null) {
                // Removing itself first means later layouts, including those caused by the scroll
                // itself, do not schedule another scroll.
                observer.removeOnGlobalLayoutListener(this);
            }

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getView() != null) {
                        scrollToReplies();
                        // The flag is cleared only after scrollToReplies, because that method does
                        // nothing unless the flag is still true; if the fragment was detached by
                        // then, the flag stays set.
                        pendingScrollToReplies = false;
                    }
                }
            }, 500);
        }
    };

    /**
     * Holder for the single-view positions, the stories header and the replies label frame, both
     * built in code rather than inflated.
     */
    private class PlaceholderHolder extends ExoPlayerVideoRecyclerView.CellViewHolder {
        private PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for one grid row of two cells on phones or three on tablets; the third lookup finds
     * nothing on phones because buildCellRow adds that cell only on tablets, so every method
     * null-checks each cell.
     */
    private class ReplyRowHolder extends ExoPlayerVideoRecyclerView.CellViewHolder {

        private ReplyRowHolder(View itemView) {
            super(itemView);
            leftCell = (WCell) itemView.findViewById(R.id.shared_first_whisper_cell);
            centerCell = (WCell) itemView.findViewById(R.id.shared_second_whisper_cell);
            rightCell = (WCell) itemView.findViewById(R.id.shared_third_whisper_cell);
        }

        /**
         * Tags each whisper with the replies feed before binding it. The center and right cells
         * are given null when their slot has no whisper, while the left cell keeps whatever it had
         * in that case; a row built from the items always has a first item.
         */
        public void bindCells(W w1, W w2, W w3) {
            if (leftCell != null) {
                leftCell.setwFeed(repliesFeed);
                if (w1 != null) {
                    w1.setFeedType(repliesFeed);
                    leftCell.setW(w1);
                }
            }

            if(centerCell != null) {
                centerCell.setwFeed(repliesFeed);
                if (w2 != null) {
                    w2.setFeedType(repliesFeed);
                }
                centerCell.setW(w2);
            }

            if(rightCell != null) {
                rightCell.setwFeed(repliesFeed);
                if(w3 != null) {
                    w3.setFeedType(repliesFeed);
                }
                rightCell.setW(w3);
            }
        }

        /**
         * Passes the recycle call on to each cell present in the row; the adapter calls this from
         * onViewRecycled before the row is reused.
         */
        public void recycleCells() {
            if (leftCell != null) {
                leftCell.recycle();
            }

            if (centerCell != null) {
                centerCell.recycle();
            }

            if (rightCell != null) {
                rightCell.recycle();
            }
        }
    }

    /**
     * Builds a row in code with side padding from resources, two whisper cells and a third on
     * tablet layouts, each with the id that ReplyRowHolder looks up. The cell count must match the
     * per-row count the adapter derives from the same tabletLayout flag.
     */
    private View buildCellRow(Context context) {
        WGridRowViewGroup row = new WGridRowViewGroup(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.browser_list_side_margin);
        row.setPadding(padding, 0, padding, 0);

        View child1 = new WWhisperCell(context, null);
        child1.setId(R.id.shared_first_whisper_cell);
        row.addView(child1);

        View child2 = new WWhisperCell(context, null);
        child2.setId(R.id.shared_second_whisper_cell);
        row.addView(child2);

        if(tabletLayout) {
            View child3 = new WWhisperCell(context, null);
            child3.setId(R.id.shared_third_whisper_cell);
            row.addView(child3);
        }

        return row;
    }

    /**
     * Maps a flat list of reply whispers onto rows. Adapter positions run: an optional stories or
     * group header, then the replies label, then one row per two items on phones or three on
     * tablets. With a header on a phone and 5 items, the header is at 0, the label at 1 and the
     * rows at 2 to 4.
     */
    private class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_LOADING = 1;
        private static final int TYPE_ROW = 2;

        private ArrayList<W> items = new ArrayList<>();
        /**
         * Set by refreshLayout before it replaces the items, so the counts and view types already
         * include the header when the change is announced.
         */
        private Boolean hasHeader = false;

        /**
         * Positions in front of the first reply row: the label, plus the header when present. Used
         * to turn adapter positions into row indexes and as the target of scrollToReplies.
         */
        private int getLeadingRowCount() {
            return hasHeader ? 2 : 1;
        }

        /**
         * Counts reply rows only, without the leading rows; the scroll listener compares this with
         * adapter positions.
         */
        private int getRowCount() {
            return rowsForItems(items.size());
        }

        /**
         * Rounds up so a partial last row still counts: 5 items on a phone give ceil(5 / 2) = 3
         * rows, 7 on a tablet give ceil(7 / 3) = 3.
         */
        private int rowsForItems(int itemCount) {
            int cellsPerRow = tabletLayout ? 3 : 2;
            return (int) Math.ceil((float) itemCount / (float) cellsPerRow);
        }

        private void appendItems(ArrayList<W> appendedItems) {
            // A null list changes nothing and sends no notification.
            if (appendedItems != null) {
                // The existing row count, taken before the new items are added, which is also the
                // index of the first new row among the reply rows.
                int firstIdx = rowsForItems(items.size());
                // Row position where appended rows begin, right after the leading rows and the
                // existing rows. Example on a phone with a header: 4 items make 2 rows, so
                // insertion starts at 2 + 2 = 4.
                int insertStartPos = getLeadingRowCount() + firstIdx;
                boolean lastRowPartial = items.size() % (tabletLayout ? 3 : 2) != 0;
                items.addAll(appendedItems);
                // With no existing rows the whole list is refreshed instead of announcing a ranged
                // insert.
                if (firstIdx == 0) {
                    notifyDataSetChanged();
                } else {
                    // A partly filled last row takes the first appended items, so it changes and
                    // only the rows past it are new. Example with 2 per row: 3 existing plus 3
                    // appended items change the last row and add 1 new row.
                    if (lastRowPartial) {
                        notifyItemChanged(insertStartPos - 1);
                    }
                    // New rows are the row count after adding minus the count before. On a tablet,
                    // 6 items (2 full rows) plus 4 appended make 10 items in 4 rows, so 2 rows are
                    // inserted and no row is changed.
                    int insertColumns = getRowCount() - firstIdx;
                    notifyItemRangeInserted(insertStartPos, insertColumns);
                }
            }
        }

        /**
         * Takes the caller's list itself as the new backing list and treats null as empty. When a
         * scroll to the replies is pending it registers layoutListener before notifying, so the
         * scroll waits for the layout this change causes.
         */
        private void replaceItems(ArrayList<W> replacementItems) {
            if (replacementItems != null) {
                this.items = replacementItems;
            } else {
                this.items = new ArrayList<>();
            }

            if (pendingScrollToReplies) {
                ViewTreeObserver observer = recyclerView.getViewTreeObserver();
                if (observer != null) {
                    observer.addOnGlobalLayoutListener(layoutListener);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: a phone with a header and 5 items gives 3 rows + 1 header + 1 label = 5
            // positions; with no items and no header the count is 1, the label alone.
            int columnCount = items == null ? 0 : rowsForItems(items.size());
            if (hasHeader) {
                columnCount += 1;
            }

            // the replies header row is always shown
            columnCount += 1;

            return columnCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position from 2 on is a reply row. Position 0 is the header when there is one
            // and the label otherwise; position 1 is the label with a header and the first reply
            // row without one.
            if (position >= 2)
                return TYPE_ROW;

            if (position == 0) {
                return hasHeader ? TYPE_HEADER : TYPE_LOADING;
            }

            if (position == 1 && hasHeader) {
                return TYPE_LOADING;
            }

            return TYPE_ROW;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header position needs no binding here; for the label only its text is refreshed
            // from the current reply count.
            switch (holder.getItemViewType()) {
                case TYPE_HEADER:
                    break;
                case TYPE_LOADING:
                    updateRepliesHeader();
                    break;
                case TYPE_ROW:
                    // Turns the adapter position into a row index and then an item index: on a
                    // phone with a header, position 3 is row 1, items 2 and 3. Slots past the end
                    // of the list get null, which can happen only in the last row.
                    int rowPos = position - getLeadingRowCount();
                    W w1 = null;
                    W w2 = null;
                    W w3 = null;

                    if (tabletLayout) {
                        int firstIdx = rowPos * 3;
                        w1 = firstIdx < items.size() ? items.get(firstIdx) : null;
                        w2 = firstIdx + 1 < items.size() ? items.get(firstIdx + 1) : null;
                        w3 = firstIdx + 2 < items.size() ? items.get(firstIdx + 2) : null;
                    } else {
                        int firstIdx = rowPos * 2;
                        w1 = firstIdx < items.size() ? items.get(firstIdx) : null;
                        w2 = firstIdx + 1 < items.size() ? items.get(firstIdx + 1) : null;
                    }

                    ((ReplyRowHolder) holder).bindCells(w1, w2, w3);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header and label types return the one stories container and the one label frame
            // built in setupStories instead of new views; the row type builds a new row each time.
            switch (viewType) {
                case TYPE_HEADER:
                    return new PlaceholderHolder(storiesContainer);
                case TYPE_LOADING:
                    return new PlaceholderHolder(tooltipFrame);
                case TYPE_ROW:
                    return new ReplyRowHolder(buildCellRow(parent.getContext()));
                default:
                    return new PlaceholderHolder(null);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Resets the row's cells when RecyclerView recycles the holder, before it may be bound
            // to another position.
            super.onViewRecycled(holder);
            if (holder instanceof ReplyRowHolder) {
                ((ReplyRowHolder) holder).recycleCells();
            }
        }
    }

    /**
     * Starts a fresh fetch of the current replies feed unless one is already running, cancelling
     * requests tied to the previous token before making a new one. It passes true where
     * loadMoreReplies passes false; the result arrives in onComplete, which branches on a reset
     * flag in the response.
     */
    private synchronized void requestReplies() {
        if (!repliesLoading) {
            repliesLoading = true;
            RemoteApi.cancelRequests(requestToken);
            requestToken = new Object();
            WhisperRemoteClient.fetchWithReset(repliesFeed.getPath(), repliesFeed.getQueryParams(),
                    true, repliesFeed.getFeedKind(), this, requestToken);
        }
    }

    /**
     * The argument bundle is read in onActivityCreated for the feed, the source whisper, the image
     * height and the preload bitmap.
     */
    public static BrowserFragment newInstance(Bundle args) {
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the next page only when no fetch is running, the browsed feed is marked ready
     * (onComplete sets that after a non-empty result) and the replies feed reports more pages.
     * Called from the scroll listener near the end of the grid.
     */
    private void loadMoreReplies() {
        if (!repliesLoading && feed != null && feed.isReady() &&
                (repliesFeed != null && repliesFeed.hasMorePages())) {
            RemoteApi.cancelRequests(requestToken);
            repliesLoading = true;
            requestToken = new Object();
            WhisperRemoteClient.fetchWithReset(repliesFeed.getPath(), repliesFeed.getQueryParams(),
                    false, repliesFeed.getFeedKind(), this, requestToken);
        }
    }

    /**
     * Gives up this screen's key on the video player, asks for the sliding tabs back, then leaves
     * through the base class. Calling super rather than this class's dispatchBackPressed avoids
     * that override, which itself calls closeBrowser.
     */
    private void closeBrowser() {
        if (WhisperVideoPlayer.isActive()) {
            WhisperVideoPlayer.getInstance().clearKey(PLAYER_LOCK_KEY);
        }
        EventBus.publishEvent("show_sliding_tabs");
        super.dispatchBackPressed();
    }

    /**
     * Reads the replies feed's stored whispers on a background thread and swaps them into the
     * adapter on the main thread. The result is dropped if the fragment was detached or lost its
     * view in the meantime.
     */
    private void loadReplyList() {
        new AsyncTask<Void, Void, ArrayList<W>>() {
            @Override
            protected ArrayList<W> doInBackground(Void... params) {
                return WhisperDataAccess.getFeedWhispers(Whisper.getAppContext(), repliesFeed, false);
            }

            @Override
            protected void onPostExecute(ArrayList<W> feedWhispers) {
                super.onPostExecute(feedWhispers);
                if (isAdded() && getView() != null) {
                    adapter.replaceItems(feedWhispers);
                }
            }
        }.execute();
    }

    /**
     * Collapses the app bar with animation and scrolls the grid to the first reply row, position 1
     * without a header or 2 with one. Does nothing unless a new reply set the pending flag.
     */
    private void scrollToReplies() {
        if (pendingScrollToReplies) {
            appBar.setExpanded(false, true);
            layoutManager.scrollToPosition(adapter.getLeadingRowCount());
        }
    }

    /**
     * With replies, shows the plural replies text with the count and a caret on each side; with
     * zero replies or no current whisper, shows the no-replies text and removes the drawables.
     */
    private void updateRepliesHeader() {
        if (currentWhisper != null && currentWhisper.replies > 0) {
            repliesHeader.setText(getResources().getQuantityString(
                    R.plurals.replies_header,
                    currentWhisper.replies,
                    currentWhisper.replies));
            repliesHeader.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), R.drawable.swipe_up_carot),
                    null,
                    ContextCompat.getDrawable(getContext(), R.drawable.swipe_up_carot),
                    null);
            repliesHeader.setCompoundDrawablePadding(WUtil.dipToPixels(8));
        } else {
            repliesHeader.setText(getResources().getString(R.string.no_whisper_replies_header));
            repliesHeader.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Rebuilds everything that depends on the current whisper. The reply banner and its status bar
     * strip show only when the whisper has a parent and the browsed feed is a user stream, and
     * then the app bar moves down by the banner height so it sits below them.
     */
    private synchronized void refreshLayout() {
        Boolean isReplying = currentWhisper != null && currentWhisper.hasParent() && feed != null && feed.isUserStream();
        replyBanner.setVisibility(isReplying ? View.VISIBLE : View.GONE);
        statusBarBackground.setVisibility(isReplying ? View.VISIBLE : View.GONE);
        CoordinatorLayout.LayoutParams appBarParams =
                (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        appBarParams.setMargins(0, isReplying ? getResources().getDimensionPixelSize(R.dimen.view_pre_whisper_banner_height) : 0, 0, 0);
        appBar.setLayoutParams(appBarParams);

        // The header row is needed when the whisper has in-stories or was posted to a tribe place
        // other than the feed being browsed; each part is passed as null when absent.
        Boolean hasStories = currentWhisper.getInStories().size() > 0;
        Boolean hasExternalGroup = "tribe".equalsIgnoreCase(currentWhisper.toPlaceType)
                && !feed.getFeedKey().equals(currentWhisper.toPlaceId);
        storiesContainer.bind(
                hasStories ? currentWhisper.getInStories() : null,
                hasExternalGroup ? currentWhisper.toPoiFeed(): null,
                true);

        updateRepliesHeader();
        // hasHeader must be set before replaceItems so the new counts and view types include the
        // header row.
        adapter.hasHeader = hasStories || hasExternalGroup;

        // Placeholder items, one per reply up to 20 on phones or 21 on tablets, hold rows until
        // real replies load; both caps fill whole rows, 10 rows of 2 or 7 rows of 3. A whisper
        // with 5 replies on a phone gets 5 placeholders in 3 rows.
        ArrayList<W> items = new ArrayList<>();
        int maxWhispers = tabletLayout ? 21 : 20;
        for (int i = 0; i < currentWhisper.replies && i < maxWhispers; i++) {
            items.add(new W());
        }
        adapter.replaceItems(items);

        // Scroll flags depend on hasHeader and the reply count, both just updated.
        updateAppBarScroll();

        WhisperVideoPlayer.releasePlayer();

        // A new replies feed is built for each whisper, which is what lets onComplete discard
        // responses meant for an earlier whisper by comparing wids. Resetting the loading flag
        // keeps a request still pending for the old whisper from blocking the new one.
        repliesFeed = new WFeed(W.WType.WReplies);
        repliesFeed.setWid(currentWhisper.wid);
        repliesLoading = false;
        // Listens for a refresh of this particular replies feed, which the event handler answers
        // by reloading the list from local storage; a fetch is only started when there are replies
        // to fetch.
        EventBus.subscribe("refresh_feed" + repliesFeed.getCacheKey(), this);
        if (currentWhisper.replies > 0) {
            requestReplies();
        }
    }

    /**
     * Lets the collapsing header scroll away, stopping at its collapsed height, when zoomed in,
     * when the whisper has replies or when the header row is shown; otherwise clearing the flags
     * keeps it fully expanded.
     */
    private void updateAppBarScroll() {
        AppBarLayout.LayoutParams collapsingToolbarParams =
                (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        if (zoomedIn ||
                (currentWhisper != null && currentWhisper.replies > 0) ||
                adapter.hasHeader) {
            collapsingToolbarParams.setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                            AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        } else {
            collapsingToolbarParams.setScrollFlags(0);
        }
        collapsingToolbar.setLayoutParams(collapsingToolbarParams);
    }

    /**
     * Finds and wires the header views: reply banner, image pager, meta bar, options menu,
     * toolbar, zoom button, app bar and loading image. Their sizes come from imageHeight and
     * statusBarHeight, so imageHeight must be set before this runs.
     */
    private void setupHeader(View parent) {
        replyBanner = parent.findViewById(R.id.view_pre_whisper);
        ((ViewGroup.MarginLayoutParams) replyBanner.getLayoutParams()).topMargin = statusBarHeight;
        // Tapping the banner opens the parent whisper in another browser, passing a single-whisper
        // feed built from the parent wid.
        replyBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentWhisper != null) {
                    WhisperAnalytics.trackEvent2("Browser View Original Whisper Banner Tapped",
                            new Pair<>("parent_wid", currentWhisper.parentWid));

                    Bundle pageArgs = new Bundle();
                    WFeed parentFeed = new WFeed(W.WType.WWid);
                    parentFeed.setWid(currentWhisper.parentWid);
                    parentFeed.setTitleText("Original Whisper");
                    pageArgs.putParcelable("wfeed_key", parentFeed);
                    EventBus.dispatchEvent("add_browser_fragment", null, pageArgs);
                }
            }
        });

        coordinatorLayout = (CoordinatorLayout) parent.findViewById(R.id.browser_fragment_view);

        imagePager = (WhisperImageViewPager) parent.findViewById(R.id.wviewpager);
        imagePager.setVideoPlayerLock(PLAYER_LOCK_KEY);
        imagePager.setFirstImageLoadListener(new WhisperImageViewPager.FirstImageLoadListener() {
            @Override
            public void onFirstImageLoaded() {
                // Hides the loading image, which holds the preload bitmap, 100 ms after the
                // pager's first image loads; the check skips this if the view is gone by then.
                imagePager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && getView() != null) {
                            loadingImage.setImageDrawable(null);
                            loadingImage.setVisibility(View.GONE);
                        }
                    }
                }, 100);
            }
        });

        imagePager.setPageChangeListener(this);
        imagePager.setLayoutParams(
                new CollapsingToolbarLayout.LayoutParams(
                        CollapsingToolbarLayout.LayoutParams.MATCH_PARENT,
                        imageHeight));
        // Returns false so the pager still gets every event for swiping while the gesture detector
        // only watches the stream. On finger up it posts touchCancelRunnable to reset the
        // coordinator after the gesture.
        imagePager.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector =
                    new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                        // Double tap toggles the heart; a single tap, once confirmed as not the
                        // start of a double tap, plays or pauses the video.
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            toggleHeart();
                            return super.onDoubleTap(e);
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            imagePager.playOrPauseVideo();
                            return true;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    coordinatorLayout.post(touchCancelRunnable);
                }

                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        heartFlashView = (ImageView) parent.findViewById(R.id.browser_heart_flash);

        metaView = (BrowserMetaView) parent.findViewById(R.id.browser_meta_view);
        metaView.setHeartToggleListener(this);
        metaView.setLayoutParams(new AppBarLayout.LayoutParams(
                AppBarLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.top_bar_height)
        ));
        metaShadow = parent.findViewById(R.id.meta_shadow);

        // menuTriggerView is shown while the menu is open and dismisses it when tapped; closing
        // the menu by any path hides it again.
        optionsMenu = (WBrowserOptionsPopupMenu) parent.findViewById(R.id.overflow_popup_menu);
        optionsMenu.setMenuCloseListener(new WOverflowPopupMenu.MenuCloseListener() {
            @Override
            public void onMenuClosed() {
                menuTriggerView.setVisibility(View.GONE);
            }
        });

        menuTriggerView = parent.findViewById(R.id.turn_off_popup_menu_trigger);
        menuTriggerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsMenu.dismiss();
            }
        });

        Toolbar toolbar = (Toolbar) parent.findViewById(R.id.browser_toolbar);
        // The toolbar grows by the status bar height so its content sits below the status bar; the
        // inner strip fills that extra height and the gradient covers the original height. A 168
        // pixel toolbar with a 72 pixel status bar becomes 240, with a 168 pixel gradient.
        int toolbarHeight = toolbar.getLayoutParams().height + statusBarHeight;
        toolbar.getLayoutParams().height = toolbarHeight;
        toolbar.setMinimumHeight(toolbarHeight);
        toolbar.findViewById(R.id.status_bar_background).getLayoutParams().height = statusBarHeight;
        toolbar.findViewById(R.id.gradient_background).getLayoutParams().height = toolbarHeight - statusBarHeight;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.publishEvent("on_back_pressed");
            }
        });
        // Tapping the toolbar while collapsed publishes the return-to-top event, which this
        // fragment handles itself by scrolling the grid up and expanding the app bar.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerCollapsed) {
                    EventBus.publishEvent("browser_container_return_to_top");
                }
            }
        });
        toolbar.findViewById(R.id.browser_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBrowser();
            }
        });
        zoomButton = (ImageView) parent.findViewById(R.id.browser_zoom);
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleZoom();
            }
        });


        collapsingToolbar = (CollapsingToolbarLayout) parent.findViewById(R.id.browser_collapsing_toolbar);
        // Applies the scrim state restored with headerCollapsed, without animation.
        collapsingToolbar.setScrimsShown(headerCollapsed, false);

        appBar = (AppBarLayout) parent.findViewById(R.id.browser_app_bar_layout);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
                // Repeated offsets are skipped; any nonzero offset counts as collapsed.
                if (headerOffset != verticalOffset) {
                    headerOffset = verticalOffset;
                    headerCollapsed = verticalOffset != 0;
                    // Comparison binds tighter than inequality, so this asks whether the new state
                    // differs from the stored one. With thumbnailHeight 270, offset -100 gives 100
                    // < 270 and the pager plays video; offset -400 moves playback to the grid's
                    // centered video. The player is paused and its key cleared before each
                    // hand-over.
                    if (headerHidden != -verticalOffset < thumbnailHeight) {
                        headerHidden = -verticalOffset < thumbnailHeight;
                        WhisperVideoPlayer.getInstance().pause();
                        WhisperVideoPlayer.getInstance().currentKey = null;
                        if (headerHidden) {
                            imagePager.setShouldPlayVideo(true);
                            recyclerView.setShouldPlayVideos(false);
                            imagePager.playCurrentVideo(false);
                        } else {
                            imagePager.setShouldPlayVideo(false);
                            recyclerView.setShouldPlayVideos(true);
                            recyclerView.playCenteredVideo();
                        }
                    }

                    // The player hand-over above runs even when detached; the view work below
                    // needs the view.
                    if (getView() == null || !isAdded()) {
                        return;
                    }
                    // Collapse fraction of the total scroll range. A range of 0 yields NaN or
                    // infinity, which fails the range check and leaves the shadow hidden.
                    float percentage = (float) Math.abs(verticalOffset) / appBar.getTotalScrollRange();
                    if (percentage >= 0f && percentage <= 1f) {
                        if (percentage >= SCRIM_THRESHOLD) {
                            // Maps the upper half of the range onto 0 to 1: at 0.75 collapsed the
                            // shadow alpha is (0.75 - 0.5) × 2 = 0.5. The shadow only shows when
                            // the whisper has replies.
                            float alpha = (percentage - SCRIM_THRESHOLD) * (1f / SCRIM_THRESHOLD);
                            if (currentWhisper != null && currentWhisper.replies > 0) {
                                metaShadow.setAlpha(alpha);
                            } else {
                                metaShadow.setAlpha(0f);
                            }
                        } else {
                            metaShadow.setAlpha(0f);
                        }

                        // The current page's meta overlay fades out as the header collapses, and
                        // its image scale follows the collapse fraction.
                        SquareWhisperWithMetaOverlay slot =
                                (SquareWhisperWithMetaOverlay) imagePager.getCurrentView();
                        if (slot != null) {
                            slot.setMetaAlpha(1f - percentage);
                            slot.setImageScale(percentage);
                        }
                    } else {
                        metaShadow.setAlpha(0f);
                    }
                }
            }
        });

        // A state list animator with one entry for the empty state set matches every state and
        // always animates elevation to 0, so the app bar stays flat.
        StateListAnimator shadowAnimator = new StateListAnimator();
        shadowAnimator.addState(new int[] {}, ObjectAnimator.ofFloat(appBar, "elevation", 0));

        appBar.setStateListAnimator(shadowAnimator);
        appBar.setElevation(0);

        loadingImage = (ImageView) parent.findViewById(R.id.loading_image);
        // Returns true so the loading image takes every touch while shown; double tap still
        // toggles the heart.
        loadingImage.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    toggleHeart();
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Same height as the pager, so the preload bitmap covers the area the first image will
        // fill.
        loadingImage.getLayoutParams().height = imageHeight;

        if (preloadBitmap != null) {
            loadingImage.setImageDrawable(new BitmapDrawable(getResources(), preloadBitmap));
        }

        // The bitmap is dropped once handed to the drawable, so the fragment no longer references
        // it.
        preloadBitmap = null;
    }

    /**
     * Creates the adapter and the grid. With the item animator removed, the changes and inserts
     * announced by appendItems apply without animation. Video playback starts off and is switched
     * on by the app bar offset listener.
     */
    private void setupRecycler(View parent) {
        adapter = new ReplyAdapter();

        recyclerView = (ExoPlayerVideoRecyclerView) parent.findViewById(R.id.browser_recyclerview);
        recyclerView.setVideoPlayerLock(PLAYER_LOCK_KEY);

        layoutManager = new WLinearLayoutManager(getContext());
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setShouldPlayVideos(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean scrolledDown = true;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrolledDown = dy >= 0;

                // lastVisible counts adapter positions, including the leading rows, while
                // totalRows counts reply rows only. Example: 10 rows, first visible 3 and 4
                // children give 7 >= 10 - 5, so the next page is asked for. This runs on every
                // scroll callback; the loading checks keep it to one request at a time.
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible =
                        firstVisible + layoutManager.getChildCount();
                int totalRows = adapter.getRowCount();
                boolean atBottom = lastVisible >= totalRows - PREFETCH_THRESHOLD;
                boolean loadMore =
                        !repliesLoading && (atBottom);

                if (loadMore) {
                    loadMoreReplies();
                }
            }
        });
    }

    /**
     * Builds in code the two single-view rows the adapter uses: the stories container and a frame
     * holding the replies label. Must run before the adapter creates its first holder.
     */
    private void setupStories() {
        storiesContainer = new InStoriesContainer(getContext());
        storiesContainer.setPadding(0, STORY_PADDING_TOP_PX, 0, STORY_PADDING_BOTTOM_PX);

        tooltipFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams loadingLayout =
                new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        loadingLayout.setMargins(0, STORY_PADDING_TOP_PX, 0, STORY_PADDING_BOTTOM_PX);
        tooltipFrame.setLayoutParams(loadingLayout);

        repliesHeader = new WTextView(getContext());
        FrameLayout.LayoutParams repliesLayout =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        repliesLayout.gravity = Gravity.CENTER;
        repliesHeader.setLayoutParams(repliesLayout);
        repliesHeader.setStyle(WTextView.FontStyle.MEDIUM);
        repliesHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        repliesHeader.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
        repliesHeader.setGravity(Gravity.CENTER);
        tooltipFrame.addView(repliesHeader);

    }

    /**
     * One click listener serves every tooltip view and dispatches on view id. The join button's
     * tag marks its state: with no tag a tap joins the group and waits for the status event; once
     * the event handler tags it, a tap opens the group instead.
     */
    private void setupTooltip(View parent) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trigger = null;
                switch (v.getId()) {
                    case R.id.tooltip_group_image:
                    case R.id.tooltip_group_name:
                        tooltipContainer.setVisibility(View.GONE);
                        EventBus.dispatchEvent("swap_qr_feed_fragment", null, tooltipArgs);
                        trigger = "view_group";
                        break;
                    case R.id.tooltip_join_button:
                        if (tooltipJoinButton.getTag() == null) {
                            // The subscription is made before subscribeFeed is called, so the
                            // listener for the status change, keyed by the tooltip feed's cache
                            // key, is in place before the request starts.
                            EventBus.subscribe(
                                    "feed_subscription_status_changed"
                                            + tooltipFeed.getCacheKey(),
                                    BrowserFragment.this);
                            WhisperRemoteClient.getInstance().subscribeFeed(
                                    tooltipFeed,
                                    "none",
                                    "reply_to_group_popup",
                                    tooltipFeed.getFeedType().toLowerCase());
                            trigger = "join_group";
                        } else {
                            tooltipContainer.setVisibility(View.GONE);
                            EventBus.dispatchEvent("swap_qr_feed_fragment", null, tooltipArgs);
                        }
                        break;
                    case R.id.tooltip_maybe_later_button:
                        tooltipContainer.setVisibility(View.GONE);
                        trigger = "dismiss";
                        break;
                }

                // Clicks on the container itself match no case, so they do nothing and send
                // nothing.
                if (trigger != null) {
                    WhisperAnalytics.trackEvent2("Reply to Group Popup Tapped",
                            new Pair<>("trigger", trigger),
                            new Pair<>("source_feed_name", feed.getTitle()),
                            new Pair<>("source_feed_id", feed.getFeedKey()),
                            new Pair<>("target_feed_name", tooltipFeed.getTitle()),
                            new Pair<>("target_feed_id", tooltipFeed.getFeedKey()));
                }
            }
        };

        // The group image and its overlay get the same fixed height derived from the screen width.
        tooltipContainer = parent.findViewById(R.id.browser_tooltip_container);
        tooltipContainer.setOnClickListener(onClickListener);
        joinGroupTooltip = parent.findViewById(R.id.reply_to_join_group_tooltip);
        tooltipGroupImage = (RoundedImageView) parent.findViewById(R.id.tooltip_group_image);
        tooltipGroupImage.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        TOOLTIP_IMAGE_HEIGHT));
        tooltipGroupImage.setOnClickListener(onClickListener);
        tooltipGroupImageOverlay = parent.findViewById(R.id.tooltip_group_image_overlay);
        tooltipGroupImageOverlay.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        TOOLTIP_IMAGE_HEIGHT));
        tooltipCheckmark = parent.findViewById(R.id.tooltip_checkmark);
        tooltipHint = (WTextView) parent.findViewById(R.id.tooltip_hint);
        tooltipGroupName = (WTextView) parent.findViewById(R.id.tooltip_group_name);
        tooltipGroupName.setOnClickListener(onClickListener);
        tooltipJoinButton = (WTextView) parent.findViewById(R.id.tooltip_join_button);
        tooltipJoinButton.setOnClickListener(onClickListener);
        tooltipMaybeLaterButton = parent.findViewById(R.id.tooltip_maybe_later_button);
        tooltipMaybeLaterButton.setOnClickListener(onClickListener);
    }

    /**
     * Switches the header to another whisper. Null or the very same object, compared by reference,
     * is ignored, so a repeat callback for the current whisper causes no rebuild. Ads hide the
     * replies grid.
     */
    private void showWhisper(W w) {
        if (w != null && currentWhisper != w) {
            if (w.ad) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Only a move to a different wid hides the loading image and counts as a swipe; the
            // first whisper shown, or a reloaded copy with the same wid, does neither.
            if (currentWhisper != null && !currentWhisper.wid.equals(w.wid)) {
                loadingImage.setImageDrawable(null);
                loadingImage.setVisibility(View.GONE);
                WhisperAnalytics.trackEvent2("Browser Swiped");
            }
            currentWhisper = w;
            currentWhisper.setFeedType(feed);
            optionsMenu.setW(currentWhisper);
            metaView.setW(currentWhisper);

            // The meta bar starts transparent when no source whisper was passed in; the first
            // whisper shown fades it in over 200 ms.
            if (metaView.getAlpha() == 0) {
                metaView.animate().alpha(1).setDuration(200).start();
            }

            refreshLayout();
        }
    }

    /**
     * Animates the pager between its normal height and a taller zoomed height over 150 ms,
     * starting from its current measured height so a toggle during a running animation continues
     * from there. The label is taken before zoomedIn flips, so it names the action being taken.
     */
    private void toggleZoom() {
        String zoomLabel = zoomedIn ? "zoom out" : "zoom in";
        WhisperAnalytics.trackEvent2("Zoom Button Tapped",
                new Pair<>("extra", zoomLabel),
                new Pair<>("function", zoomLabel));
        if (headerCollapsed) {
            EventBus.publishEvent("browser_container_return_to_top");
        }

        int startHeight = imagePager.getMeasuredHeight();
        int endHeight;

        if (zoomedIn) {
            endHeight = imageHeight;
        } else {
            endHeight = (int) (getResources().getDisplayMetrics().widthPixels / ZOOM_ASPECT_RATIO);
        }

        // A running zoom is cancelled so only the new animator drives the height.
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }

        zoomAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animHeight = (Integer) animation.getAnimatedValue();

                ViewGroup.LayoutParams params = imagePager.getLayoutParams();
                params.height = animHeight;
                imagePager.setLayoutParams(params);

                // The loading image follows the new height only while it is still shown.
                if (loadingImage.getVisibility() == View.VISIBLE) {
                    params = loadingImage.getLayoutParams();
                    params.height = animHeight;
                    loadingImage.setLayoutParams(params);
                }

                // For video, the player is remeasured on the pager's queue, after the height
                // change has been applied.
                if (currentWhisper != null && currentWhisper.video) {
                    imagePager.post(new Runnable() {
                        @Override
                        public void run() {
                            WhisperVideoPlayer.getInstance().remeasure();
                        }
                    });
                }
            }
        });
        zoomAnimator.setDuration(150);
        zoomAnimator.start();

        // Flipped before updateAppBarScroll, which reads it to decide whether the header may
        // scroll.
        zoomedIn = !zoomedIn;

        updateAppBarScroll();

        int zoomIcon;
        if (zoomedIn) {
            zoomIcon = R.drawable.shrink_whisper_white;
        } else {
            zoomIcon = R.drawable.expand_whisper_white;
        }
        zoomButton.setImageDrawable(ContextCompat.getDrawable(getContext(), zoomIcon));
    }

    /**
     * True only when the arguments hold a feed whose wid equals this browser's saved wid; false
     * when either side is missing or the wid is empty.
     */
    public boolean isSameFeed(Bundle args) {
        if (feed != null && args != null) {
            WFeed feed2 = args.getParcelable("wfeed_key");
            if (feed2 != null) {
                String wid = feed2.getWid();

                if (!TextUtils.isEmpty(wid)) {
                    return wid.equals(feed.getSavedWid());
                }
            }
        }

        return false;
    }

    @Override
    public void dispatchBackPressed() {
        // Back first closes the options menu if it is showing; otherwise it leaves the browser.
        if (optionsMenu != null && optionsMenu.isShowing()) {
            optionsMenu.dismiss();
        } else {
            closeBrowser();
        }
    }

    @Override
    public void event(String event, final String key, Bundle bundle) {
        if ("refresh_browser_whisper_data".equals(event)) {
            // Reloads the current whisper by wid from local storage on the main thread and shows
            // it with the current feed type kept; nothing changes if it is not found.
            if (currentWhisper != null && currentWhisper.wid.equals(key)) {
                Activity activity = (Activity) getContext();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            W result = WhisperDataAccess.getWhisperByWid(getContext(), key);
                            if (result != null) {
                                result.feedType = currentWhisper == null ? null : currentWhisper.feedType;
                                showWhisper(result);
                            }
                        }
                    });
                }
            }
        } else if("reply_created".equals(event) && bundle != null) {
            // A reply to the current whisper: take the parent's new reply count, then on the main
            // thread flag a pending scroll and rebuild. refreshLayout calls replaceItems, which
            // sees the flag and schedules the scroll to the replies after layout.
            if(currentWhisper != null && currentWhisper.wid.equals(key)) {
                final W parent = bundle.getParcelable("parent");
                final Activity activity = (Activity) getContext();
                if(parent != null && activity != null) {
                    currentWhisper.replies = parent.replies;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingScrollToReplies = true;
                            refreshLayout();
                        }
                    });
                }
            }
        } else if ("browser_container_return_to_top".equals(event)) {
            // Acts only when collapsed, scrolling the grid back to its first row and expanding the
            // app bar.
            if (headerCollapsed) {
                recyclerView.smoothScrollToPosition(0);
                appBar.setExpanded(true);
            }
        } else if("open_browser_overflow_popup_menu".equals(event) && key != null && key.equals(feed.getCacheKey())) {
            optionsMenu.show();
            menuTriggerView.setVisibility(View.VISIBLE);
        } else if("show_reply_to_join_group_tooltip".equals(event)) {
            // Only for the whisper being shown and while the view exists. Builds the arguments
            // later used to open the group, loads the group image and, after 500 ms, slides the
            // tooltip up if the fragment is still attached.
            if(currentWhisper.wid.equals(key) && bundle != null && bundle.containsKey("wfeed_key") && getView() != null) {
                tooltipFeed = bundle.getParcelable("wfeed_key");
                tooltipFeed.setLoading(true);
                tooltipArgs = new Bundle();
                tooltipArgs.putParcelable("wfeed_key", tooltipFeed);
                tooltipArgs.putString("source", "reply_to_group_popup");
                tooltipArgs.putString("source_wid", currentWhisper.wid);

                tooltipGroupName.setText(tooltipFeed.getTitle());
                if(!TextUtils.isEmpty(tooltipFeed.getHomeImageUrl())) {
                    Rect bounds = tooltipFeed.getBounds();
                    // Bounds with a non-negative top-left corner and a nonzero right or bottom
                    // edge load the image without the memory cache; otherwise it loads with a
                    // solid placeholder and error image, fitted to the view.
                    if (bounds.left >= 0 && bounds.top >= 0 && (bounds.right != 0 || bounds.bottom != 0)) {
                        Point size = new Point();
                        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay()
                                .getSize(size);

                        Whisper.picasso
                                .load(tooltipFeed.getHomeImageUrl())
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(tooltipGroupImage);
                    } else {
                        Whisper.picasso
                                .load(tooltipFeed.getHomeImageUrl())
                                .placeholder(R.drawable.feed_header_solid_bg)
                                .error(R.drawable.feed_header_solid_bg)
                                .fit()
                                .into(tooltipGroupImage);
                    }
                } else {
                    tooltipGroupImage.setImageDrawable(getResources().getDrawable(R.drawable.feed_header_solid_bg));
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && getView() != null) {
                            tooltipContainer.setVisibility(View.VISIBLE);
                            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
                            joinGroupTooltip.startAnimation(slideUp);
                        }
                    }
                }, 500);
            }
        } else if(tooltipFeed != null && ("feed_subscription_status_changed" + tooltipFeed.getCacheKey()).equals(event)) {
            // One-shot: unsubscribes at once, then switches the tooltip to its joined state. The
            // tag set here is what makes the next join-button tap open the group.
            EventBus.unsubscribe("feed_subscription_status_changed" + tooltipFeed.getCacheKey(), this);

            if(isAdded() && getView() != null) {
                tooltipCheckmark.setVisibility(View.VISIBLE);
                tooltipHint.setText(getResources().getString(R.string.tooltip_you_have_joined));
                tooltipJoinButton.setTag("joined");
                tooltipJoinButton.setText(getResources().getString(R.string.view_the_group_button));
                tooltipJoinButton.setStyle(WTextView.FontStyle.MEDIUM);
                tooltipJoinButton.setTextColor(getResources().getColor(R.color.WPurple_v5));
                tooltipJoinButton.setBackground(getResources().getDrawable(R.drawable.rounded_white_with_purple_borders_with_padding));
                // Pins the button height to its current measured height, so the new text, style
                // and background do not change its size.
                tooltipJoinButton.getLayoutParams().height = tooltipJoinButton.getMeasuredHeight();
            }
        } else if (("refresh_feed" + repliesFeed.getCacheKey()).equals(event)) {
            // Answers the per-feed subscription made in refreshLayout by reloading the list from
            // local storage.
            loadReplyList();
        }
    }

    /**
     * Called when the parent layout takes over a downward scroll; shouldScrollBeIntercepted allows
     * that only while the header is fully expanded, so pulling down from the top closes the
     * browser.
     */
    @Override
    public void executeInterceptedScrollEvent() {
        closeBrowser();
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    /**
     * Reads the arguments, sizes the header, builds all views, then picks the feed and the first
     * whisper. A missing or negative image height falls back to the screen width, so a 1080 pixel
     * wide screen gets a 1080 pixel header and a thumbnailHeight of 270.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle intentArgs = getArguments();
        W sourceWhisper = null;
        if (intentArgs != null) {
            sourceWhisper = intentArgs.getParcelable(FROM_FEED_KEY);
        }
        if (intentArgs != null) {
            imageHeight = intentArgs.getInt(IMAGE_DIMEN_KEY, -1);
            preloadBitmap = intentArgs.getParcelable(PRELOAD_IMAGE_KEY);
        }
        if (imageHeight < 0) {
            imageHeight = getResources().getDisplayMetrics().widthPixels;
        }
        thumbnailHeight = imageHeight / 4;
        // Pauses and releases the shared video player before this screen sets up its own pager and
        // grid.
        if (WhisperVideoPlayer.isActive()) {
            WhisperVideoPlayer.getInstance().pause();
        }
        WhisperVideoPlayer.releasePlayer();

        // setupHeader consumes imageHeight and preloadBitmap, so it runs after they are read; the
        // stories views must exist before the adapter creates holders.
        setupHeader(getView());
        setupStories();
        setupRecycler(getView());
        setupTooltip(getView());

        // Large and extra-large screens use three cells per row. The adapter reads this flag on
        // each call, and it is set before showWhisper builds the first rows.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        tabletLayout = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;

        WFeed root = null;
        // Saved state takes precedence over the arguments; a feed from the arguments is reset
        // first, while a saved one keeps its state.
        if (savedInstanceState != null) {
            root = savedInstanceState.getParcelable(FEED_INSTANCE_KEY);
        } else if (intentArgs != null && intentArgs.containsKey("wfeed_key")) {
            root = intentArgs.getParcelable("wfeed_key");
            if (root != null) {
                root.reset();
            }
        }

        if (root != null) {
            feed = root;
            optionsMenu.setWFeed(root);
            metaView.setWFeed(root);
            // With no source whisper the meta bar stays hidden until the first page change shows
            // one.
            if (sourceWhisper != null) {
                showWhisper(sourceWhisper);
            } else {
                metaView.setAlpha(0f);
            }
        }

        if (root != null) {
            final WFeed initialFeed = root;
            // The pager gets the feed only after the browser transition duration has passed, and
            // only if the fragment is still attached.
            Runnable finisher = new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        imagePager.setWFeed(initialFeed);
                    }
                }
            };
            recyclerView.postDelayed(finisher,
                    getResources().getInteger(R.integer.browser_transition_duration_millis));
        }

        // Empties the argument bundle once read; a later pass through this method would find none
        // of these values, so imageHeight would fall back to the screen width.
        intentArgs.clear();
    }

    /**
     * The type is an index into W.WType and only WReplies is handled. Responses whose wid no
     * longer matches the current replies feed are skipped, since refreshLayout builds a new feed
     * for each whisper. A reset response reloads the list from storage and any other is appended.
     * The loading flag is cleared on every path: stale, failed or applied.
     */
    @Override
    public void onComplete(int type, boolean success, Bundle bundle) {
        if(type < W.WType.values().length) {
            switch (W.WType.values()[type]) {
                case WReplies:
                    if (success) {
                        if (repliesFeed != null && repliesFeed.getWid() != null
                                && repliesFeed.getWid().equals(bundle.get("wid"))) {
                            ArrayList<W> results = repliesFeed.parseResponse(bundle);

                            if (bundle.containsKey("reset") && bundle.getBoolean("reset")) {
                                loadReplyList();
                            } else {
                                adapter.appendItems(results);
                            }
                            // A non-empty page marks the browsed feed ready, which loadMoreReplies
                            // requires; an empty page clears it and so stops further paging.
                            if (results != null && !results.isEmpty()) {
                                feed.setReady(true);

                                // A whisper that reported 0 replies but got results takes the
                                // result count, which lets the header scroll.
                                if (currentWhisper.replies == 0) {
                                    currentWhisper.replies = results.size();
                                    updateAppBarScroll();
                                }
                            } else {
                                feed.setReady(false);
                            }
                        } else {
                            Logger2.debug(TAG6, "Skipping processing replies because response is stale");
                        }

                    } else {
                        WhisperAnalytics.trackEvent2("failed to load replies");
                        Logger2.error(TAG6, "onComplete - REPLIES failed");
                    }
                    repliesLoading = false;
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks the interstitial ad manager to show its browser ad on every creation, recreation
        // included.
        InterstitialAdManager.getInstance().showAd("browser");
        // Restores the feed and the collapsed state; onActivityCreated reads the feed from the
        // same saved bundle again.
        if (savedInstanceState != null) {
            feed = savedInstanceState.getParcelable(FEED_INSTANCE_KEY);
            headerCollapsed = savedInstanceState.getBoolean(HEADER_COLLAPSED_KEY, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View myFragmentView = inflater.inflate(R.layout.fragment_browser, container, false);
        // The view carries the fragment tag plus two flags keyed by resource ids, both set false
        // here.
        myFragmentView.setTag(TAG6);
        myFragmentView.setTag(R.id.key_fit_system_window, false);
        myFragmentView.setTag(R.id.key_show_light_status_bar, false);

        statusBarBackground = myFragmentView.findViewById(R.id.status_bar_background_2);
        // The second status bar strip, shown with the reply banner, is sized to the status bar
        // height.
        statusBarBackground.getLayoutParams().height = statusBarHeight;

        return myFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops references to the popup and tooltip views along with the view, then releases the
        // shared player.
        optionsMenu = null;
        metaView = null;
        menuTriggerView = null;
        tooltipContainer = null;
        joinGroupTooltip = null;
        tooltipGroupImage = null;
        tooltipGroupImageOverlay = null;
        tooltipCheckmark = null;
        tooltipHint = null;
        tooltipGroupName = null;
        tooltipJoinButton = null;
        tooltipMaybeLaterButton = null;

        WhisperVideoPlayer.releasePlayer();
    }

    @Override
    public void onPageChanged(W newPost) {
        // A page change in the header shows the new whisper and, if the header was collapsed,
        // scrolls the grid back and expands it.
        if (isAdded() && getView() != null) {
            showWhisper(newPost);
            if (headerCollapsed) {
                recyclerView.smoothScrollToPosition(0);
                appBar.setExpanded(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Gives up this screen's key on the shared player while paused.
        if (WhisperVideoPlayer.isActive()) {
            WhisperVideoPlayer.getInstance().clearKey(PLAYER_LOCK_KEY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes to the five screen-wide events each time the fragment resumes; onStop removes
        // them again.
        EventBus.subscribe("refresh_browser_whisper_data", this);
        EventBus.subscribe("reply_created", this);
        EventBus.subscribe("browser_container_return_to_top", this);
        EventBus.subscribe("open_browser_overflow_popup_menu", this);
        EventBus.subscribe("show_reply_to_join_group_tooltip", this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(HEADER_COLLAPSED_KEY, headerCollapsed);
        outState.putParcelable(FEED_INSTANCE_KEY, feed);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing every subscription here also drops the per-feed refresh subscription made in
        // refreshLayout and any join-status subscription still waiting. Pending tracking data is
        // flushed as the screen stops.
        EventBus.unsubscribeFromAll(this);
        TrackingManager.getInstance().requestFlush();
    }

    @Override
    public Boolean shouldScrollBeIntercepted() {
        return !headerCollapsed;
    }

    /**
     * Toggles the heart on the current whisper: updates its count, tells the server, adjusts the
     * in-memory and stored counters, updates the meta bar and logs analytics. Portrait whispers
     * are logged as grid, all others as list.
     */
    @Override
    public void toggleHeart() {
        if(currentWhisper != null) {
            String whisperFormat = "portrait".equals(currentWhisper.displayFormat)
                    ? "grid" : "list";
            String feedTitle = null;
            String feedId = null;

            if (feed != null) {
                feedTitle = feed.getTitle();
                feedId = feed.getFeedId();
            }

            if (currentWhisper.hearted) {
                currentWhisper.decrementHearts();
                WhisperRemoteClient.getInstance().markWhisperMe2Map(currentWhisper);
                LikeCounter.count--;
                WhisperPreferences.decrementHearts();
                WhisperPreferences.decrementHeartPrompts();
                metaView.updateHeart(false, String.valueOf(currentWhisper.hearts));
                WhisperAnalytics.trackHeartToggle(false, ANALYTICS_SOURCE,
                        whisperFormat, currentWhisper, feedTitle, feedId);
            } else {
                currentWhisper.incrementHearts();
                WhisperRemoteClient.getInstance().markWhisperMe2(currentWhisper);
                LikeCounter.count++;
                WhisperPreferences.incrementHearts();
                WhisperPreferences.incrementHeartPrompts();

                // The rating prompt fires only when the stored heart-prompt count reaches exactly
                // 10, not at every count above it; unhearting lowers the count, so 10 can be
                // reached again.
                if (WhisperPreferences.getHeartPrompts() == 10) {
                    Bundle ratingBundle = new Bundle();
                    ratingBundle.putString("trigger", "hearts");
                    EventBus.send("rate_the_app_triggered", null, ratingBundle);
                }

                metaView.updateHeart(true, String.valueOf(currentWhisper.hearts));
                WhisperAnalytics.trackHeartToggle(true, ANALYTICS_SOURCE,
                        whisperFormat, currentWhisper, feedTitle, feedId);

                // Only hearting flashes the large heart.
                shouldFlashHeart();
            }
        }
    }

    /**
     * Two-phase flash: the heart grows and fades in to 0.8 alpha over 350 ms, then fades out over
     * 200 ms and resets to invisible at scale 0 for the next flash. heartFlashing blocks a new
     * flash while one runs and is cleared on both end and cancel. Each phase removes the listeners
     * from its animator once it ends or is cancelled.
     */
    private void shouldFlashHeart() {
        if (heartFlashView != null && !heartFlashing) {
            heartFlashView.animate().alpha(0.8f).scaleX(1f).scaleY(1f).setDuration(350).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    heartFlashView.setVisibility(View.VISIBLE);
                    heartFlashing = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();

                    heartFlashView.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.removeAllListeners();
                            heartFlashView.setVisibility(View.INVISIBLE);
                            heartFlashView.setScaleX(0);
                            heartFlashView.setScaleY(0);
                            heartFlashing = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            animation.removeAllListeners();
                            heartFlashView.setVisibility(View.INVISIBLE);
                            heartFlashing = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animation.removeAllListeners();
                    heartFlashView.setVisibility(View.INVISIBLE);
                    heartFlashing = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

}
